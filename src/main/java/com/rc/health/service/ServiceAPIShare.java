/*
 * Client side of the share endpoint: every method builds a JSON body whose method field names a
 * server action, such as listing, commenting, collecting, ranking or blacklisting, and posts it to
 * the same share URL through the inherited postRequest. Paging arguments are passed through as
 * strings, usually under page and size, and list-valued arguments travel as JSON arrays. Results
 * reach the caller only through the supplied ResponseHandler; an exception while building or
 * posting is reported there with status 0 and a null body. The last four methods report such
 * exceptions without logging them, while the rest log first.
 */
package com.rc.health.service;

import com.loopj.android.http.AsyncHttpClient;
import com.rc.health.lib.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceAPIShare extends ServiceBase {
	//////////////////////////////////////////////////////////////////////////
	public ServiceAPIShare(AsyncHttpClient aAsyncHttpClient) {
		super(aAsyncHttpClient);
	}

	//////////////////////////////////////////////////////////////////////////
	public void queryHotKey(ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "query_hot_key");

			// All share actions use this one URL; the method field alone selects what the server
			// does, so each action string must match the server's name exactly.
			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			// The handler may be null, in which case the failure is only logged.
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * user_id is sent as customerid and customer_id as userid. title goes under searchkey, and
	 * count goes under size, so title "tea", page "1" and count "10" produce searchkey "tea", page
	 * "1" and size "10".
	 */
	public void queryShareList(String user_id, String customer_id, String userlevel, String title
							   , String page, String count, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "query_share_list");
			json.put("customerid", user_id);
			json.put("userid", customer_id);
			json.put("userlevel", userlevel);
			json.put("searchkey", title);
			json.put("page", page);
			json.put("size", count);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * The share id is sent under the key userid, with count under size.
	 */
	public void queryCommentList(String share_id, String page, String count, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "query_comment_list");
			json.put("userid", share_id);
			json.put("page", page);
			json.put("size", count);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * Fetches one share by id under the key shareid; no user id is sent.
	 */
	public void queryShareInfo(String share_id, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "query_share_info");
			json.put("shareid", share_id);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * Unlike queryCommentList, this method keys the share id as shareid, with page and size for
	 * paging.
	 */
	public void queryShareCommentList(String share_id, String page, String count, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "query_share_comment_list");
			json.put("shareid", share_id);
			json.put("page", page);
			json.put("size", count);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * Pages through the customer's collect list; count is sent as size, the same paging pair most
	 * list calls here use.
	 */
	public void queryCollectList(String customer_id, String page, String count, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "query_collect_list");
			json.put("userid", customer_id);
			json.put("page", page);
			json.put("size", count);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * Two ids are sent: customer_id under userid and concernCustomerId under customerid, with
	 * count under size.
	 */
	public void queryConcernList(String customer_id, String page, String count, String concernCustomerId, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "query_concern_list");
			json.put("userid", customer_id);
			json.put("page", page);
			json.put("size", count);
			json.put("customerid", concernCustomerId);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * Same body shape as queryConcernList, with fanscustomerId under customerid.
	 */
	public void queryFansList(String customer_id, String page, String count, String fanscustomerId, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "query_fans_list");
			json.put("userid", customer_id);
			json.put("page", page);
			json.put("size", count);
			json.put("customerid", fanscustomerId);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * share_id is sent as userid, title as sharetitle, and content as the sharesubject array.
	 */
	public void makeShare(String share_id, String user_level, String title, JSONArray content
								, JSONArray images, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "make_share");
			json.put("userid", share_id);
			json.put("userlevel", user_level);
			json.put("sharetitle", title);
			json.put("sharesubject", content);
			// A null images array drops the imageurls key, because JSONObject.put removes the
			// mapping for a null value.
			json.put("imageurls", images);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * comment_id is sent under shareid and the text under commentbody.
	 */
	public void makeComment(String user_id, String comment_id, String body, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "make_comment");
			json.put("userid", user_id);
			json.put("shareid", comment_id);
			json.put("commentbody", body);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * Sends the share author's id under authorid, alongside the acting user and the share.
	 */
	public void doAgree(String user_id, String share_id, String share_user_id, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "do_agree");
			json.put("userid", user_id);
			json.put("shareid", share_id);
			json.put("authorid", share_user_id);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * Acts on several shares in one request: the id array goes under shareids (for example
	 * ["s1","s2"] covers two shares), and doop goes under operate without any local check of its
	 * value.
	 */
	public void doCollect(String user_id, JSONArray share_id, String doop, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "do_collect");
			json.put("userid", user_id);
			json.put("shareids", share_id);
			json.put("operate", doop);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * Same pattern as doCollect, with the id array under concernids and doop under operate.
	 */
	public void doConcern(String customer_id, JSONArray concern_id, String doop, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "do_concern");
			json.put("userid", customer_id);
			json.put("concernids", concern_id);
			json.put("operate", doop);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * The score is sent as the given string, with no local parsing or range check.
	 */
	public void doScore(String customer_id, String share_id, String score, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "do_score");
			json.put("userid", customer_id);
			json.put("shareid", share_id);
			json.put("score", score);
			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * Sends the same three keys as doAgree, with book_id under authorid.
	 */
	public void addReadCount(String customer_id, String share_id, String book_id, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "add_read_count");
			json.put("userid", customer_id);
			json.put("shareid", share_id);
			json.put("authorid", book_id);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * Like addReadCount, with the size argument sent under the key type.
	 */
	public void addShareCount(String customer_id, String share_id, String size, String book_id, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "add_share_count");
			json.put("userid", customer_id);
			json.put("shareid", share_id);
			json.put("authorid", book_id);
			json.put("type", size);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * Arguments are written in order under userid, type, week, page and size, so week goes out as
	 * userid and user_id goes out as week.
	 */
	public void queryUserRanking(String week, String type, String user_id, String page, String size, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "query_user_ranking");
			json.put("userid", week);
			json.put("type", type);
			json.put("week", user_id);
			json.put("page", page);
			json.put("size", size);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * The four values go out in argument order as type, week, page and size, and no user id is
	 * included.
	 */
	public void queryShareRanking(String week, String type, String share_id, String page, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "query_share_ranking");
			json.put("type", week);
			json.put("week", type);
			json.put("page", share_id);
			json.put("size", page);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * Sends the customer, share and author ids together under userid, shareid and authorid.
	 */
	public void queryUserShare(String customer_id, String share_id, String author_id, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "query_user_share");
			json.put("userid", customer_id);
			json.put("shareid", share_id);
			json.put("authorid", author_id);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * share_id is sent under userid, with size as the page length.
	 */
	public void querySourceList(String share_id, String page, String size, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "query_source_list");
			json.put("userid", share_id);
			json.put("page", page);
			json.put("size", size);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * type is sent under operate, and the array of target ids goes under blackedids.
	 */
	public void doBlack(String customer_id, String type, JSONArray concern_id, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "do_black");
			json.put("userid", customer_id);
			json.put("operate", type);
			json.put("blackedids", concern_id);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * Paged like the other lists, with count sent under size.
	 */
	public void queryBlackList(String customer_id, String page, String count, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "query_black_list");
			json.put("userid", customer_id);
			json.put("page", page);
			json.put("size", count);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * The id goes under resid, and the action name is spelled query_res_priture_list, which the
	 * server must match character for character.
	 */
	public void queryResPictureList(String customer_id, String page, String count, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "query_res_priture_list");
			json.put("resid", customer_id);
			json.put("page", page);
			json.put("size", count);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * Removes several entries at once: the id array goes under integralids and the owning user
	 * under userid.
	 */
	public void removeIntegralList(String customer_id, JSONArray integral_id, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "remove_integral_list");
			json.put("userid", customer_id);
			json.put("integralids", integral_id);

			postRequest("http://api.example:8081/app-api/rest/share/share", json, aResponseHandler);
		} catch (Exception e) {
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}
}
