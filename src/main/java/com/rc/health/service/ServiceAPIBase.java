/*
 * Builds requests for file uploads, an APK download and the all-share list, all sent through the
 * HTTP client and helpers inherited from ServiceBase. Upload and query methods assemble parameters
 * locally, then hand them to the inherited upload or post call, which delivers the outcome to the
 * caller's ResponseHandler. An exception while building or sending is logged and reported to that
 * handler with status 0 and a null body; nothing is thrown to the caller.
 */
package com.rc.health.service;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rc.health.LMEvent;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.lib.utils.DataUtils;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.PathUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ServiceAPIBase extends ServiceBase {
	//////////////////////////////////////////////////////////////////////////
	public ServiceAPIBase(AsyncHttpClient aAsyncHttpClient) {
		super(aAsyncHttpClient);
	}

	//////////////////////////////////////////////////////////////////////////
	public void uploadFile(String url, String filePath, ResponseHandler aResponseHandler) {
		RequestParams params = new RequestParams();
		if (url != null && url.length() > 0) {
			params.put("url", url);
		}
		///////////////////////////////////////
		File localFile = new File(filePath);
		String fileName = DataUtils.getFileName(filePath);
		String fileExt = DataUtils.getFileExtension(fileName);
		try {
			params.put("file", localFile, "image/" + fileExt, fileName);
			uploadFile("http://api.example:8081/app-api/rest/fileupload/upload_file", params, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * Each path becomes its own part keyed by its list index, so two paths give file0 and file1.
	 * An empty list still sends a request with no parts. One missing file aborts the whole batch
	 * before anything is sent.
	 */
	public void uploadFiles(List<String> filePaths, ResponseHandler aResponseHandler) {
		RequestParams params = new RequestParams();
		///////////////////////////////////////
		try {
			for (int i=0; i<filePaths.size(); i++) {
				String filePath = filePaths.get(i);
				///////////////////////////////////////
				File localFile = new File(filePath);
				String fileName = DataUtils.getFileName(filePath);
				String fileExt = DataUtils.getFileExtension(fileName);
				params.put(("file" + i), localFile, "image/" + fileExt, fileName);
			}

			uploadFile("http://api.example:8081/app-api/rest/fileupload/upload_file", params, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}

	/**
	 * The client saves the body to a temporary file. On success that file is moved into the
	 * download directory as the given name plus .apk, and event 1000006 is posted with the new
	 * path. The failure callback is empty, so no event is posted when the download fails.
	 */
	public void downloadApk(final String apk_name, String download_url) {
		client.get(download_url, new FileAsyncHttpResponseHandler(ViewUtil.getContext()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File response) {
				String file_name = PathUtils.getDownloadDir() + apk_name + ".apk";
				PathUtils.moveFile(response.getAbsolutePath(), file_name);
				EventBus.getDefault().post(new LMEvent(1000006, file_name));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File errorResponse) {
			}
		});
	}

	//////////////////////////////////////////////////////////////////////////
	public void queryAllShareList(String title, String page, String count, ResponseHandler aResponseHandler) {
		try {
			JSONObject json = new JSONObject();
			json.put("method", "allsharelist");
			json.put("title", title);
			json.put("page", page);
			json.put("count", count);

			postRequest("http://api.example:8081/app-api/rest/customer/customer", json, aResponseHandler);
		} catch (Exception e) {
			LogUtils.error("ApiService", e);
			if (aResponseHandler != null) {
				aResponseHandler.onResponse(0, e.getMessage(), null);
			}
		}
	}
}
