/*
 * Wraps common customer actions (captcha, messages, sign-in, points, version check and feedback)
 * as JSON bodies posted to one customer endpoint through the inherited postRequest. Each method
 * sets a method field naming the server action, copies its arguments under the server's key names,
 * and leaves the response to the given handler. Exceptions raised while building or posting are
 * logged and passed to the handler as status 0 with a null body.
 */
package com.rc.health.service;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.rc.health.lib.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceAPICommon extends ServiceBase {
	//////////////////////////////////////////////////////////////////////////
	public ServiceAPICommon(AsyncHttpClient aAsyncHttpClient) {
		super(aAsyncHttpClient);
	}

	//////////////////////////////////////////////////////////////////////////
	public void getCaptcha(String phone, ResponseHandler aResponseHandler) {
		// The phone is not validated locally, and a null phone simply drops the phone key, because
		// JSONObject.put removes the mapping for a null value.
		try {
			JSONObject json = new JSONObject();
			json.put("method", "get_captcha");
			json.put("phone", phone);

			postRequest("http://api.example:8081/app-api/rest/customer/customer", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * The count argument travels under the key size, and the user and message ids travel under
	 * userid and msgid.
	 */
	public void queryMessage(String user_id, String msg_id, String page, String count, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "query_message");
			json.put("userid", user_id);
			json.put("msgid", msg_id);
			json.put("page", page);
			json.put("size", count);

			postRequest("http://api.example:8081/app-api/rest/customer/customer", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * The customer id is sent under the key userid.
	 */
	public void doSignin(String customer_id, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "do_signin");
			json.put("userid", customer_id);

			postRequest("http://api.example:8081/app-api/rest/customer/customer", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	public void addIntegral(String user_id, String type, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "add_integral");
			json.put("userid", user_id);
			json.put("type", type);

			postRequest("http://api.example:8081/app-api/rest/customer/customer", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * Sends only the platform name; whatever the server returns is handed to the handler without
	 * being inspected here.
	 */
	public void queryVersion(String platform, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "query_version");
			json.put("platform", platform);

			postRequest("http://api.example:8081/app-api/rest/customer/customer", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * The mobile and email arguments are sent under the keys style and orderId, feedback_type goes
	 * under type, and the text goes under body. imageurls is added only when it holds at least one
	 * entry, so a null or empty array leaves the key out.
	 */
	public void doFeedback(String user_id, String feedback_type, String feedback, JSONArray imageurls, String mobile
						   , String email, ResponseHandler aResponseHandler) {
		RequestParams params = new RequestParams();
		///////////////////////////////////////
		try {
			JSONObject json = new JSONObject();
			json.put("method", "do_feedback");
			json.put("userid", user_id);
			json.put("type", feedback_type);
			json.put("body", feedback);
			json.put("style", mobile);
			json.put("orderId", email);
			if (imageurls != null && imageurls.length() > 0) {
				json.put("imageurls", imageurls);
			}

			postRequest("http://api.example:8081/app-api/rest/customer/customer", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}
}
