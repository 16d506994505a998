/*
 * Single callback through which each request method reports its status, message and JSON body.
 */
package com.rc.health.service;

import org.json.JSONObject;

public interface ResponseHandler {
	void onResponse(int statusCode, String errMsg, JSONObject jsonObject);
}
