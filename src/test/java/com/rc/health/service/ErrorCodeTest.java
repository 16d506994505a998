/*
 * Checks ErrorCode.getErrorMessage on string codes: listed codes give their own text, a numeric
 * code with no entry gives the unknown-error text, and a code that is not a number gives the
 * failure text.
 */
package com.rc.health.service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ErrorCodeTest {

    @Test
    public void knownCodesHaveTheirMessages() {
        assertEquals("成功", ErrorCode.getErrorMessage("1000"));
        assertEquals("登录超时，请重新登录", ErrorCode.getErrorMessage("1002"));
        assertEquals("系统错误", ErrorCode.getErrorMessage("9999"));
    }

    @Test
    public void unknownCodesAnswerUnknownAndUnparsableOnesFailure() {
        assertEquals("未知错误", ErrorCode.getErrorMessage("4242"));
        assertEquals("失败", ErrorCode.getErrorMessage("abc"));
    }
}
