/*
 * Turns a service result code, given as a string, into a Chinese message for display; the
 * constants name the known codes, and getErrorMessage parses the string and switches on the
 * resulting number.
 */
package com.rc.health.service;

import com.rc.health.lib.utils.DataUtils;

public class ErrorCode {
	public static final int SUCCESS = 1000;		// 成功
	public static final int FAILURE = 1001;		// 失败
	public static final int LOGIN_TIMEOUT = 1002;	// 登录超时
	public static final int INVALID_PARAMS = 1003;	// 无效参数
	public static final int INVALID_REQUEST = 1004;	// 无效的请求
	public static final int RESERVED_CODE = 1016;
	public static final int SYSTEM_ERROR = 9999;	// 系统错误

	public static String getErrorMessage(String service_code) {
		String errMsg;

		// unparsable codes are treated as a failure
		int intCode = DataUtils.toInt(service_code, FAILURE);

		switch (intCode) {
		case SUCCESS:
			errMsg = "成功";
			break;
		case FAILURE:
			errMsg = "失败";
			break;
		case LOGIN_TIMEOUT:
			errMsg = "登录超时，请重新登录";
			break;
		case INVALID_PARAMS:
			errMsg = "请求参数错误";
			break;
		case INVALID_REQUEST:
			errMsg = "无效的请求";
			break;
		case SYSTEM_ERROR:
			errMsg = "系统错误";
			break;
		// Any code without its own case lands here, including RESERVED_CODE, so "1016" yields the
		// unknown-error text.
		default:
			errMsg = "未知错误";
			break;
		}
		return errMsg;
	}
}
