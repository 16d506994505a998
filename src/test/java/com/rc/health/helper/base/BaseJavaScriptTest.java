/*
 * Checks that JavaScriptObject.handleUrl accepts a closePage call both with an empty JSON fragment
 * and with none, by collecting the codes posted on the default EventBus.
 */
package com.rc.health.helper.base;

import com.rc.health.JavaScriptObject;
import com.rc.health.TestSupport;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The page's calls into the app: phonegap://<method>#<json>, the parameters optional. */
@RunWith(RobolectricTestRunner.class)
public class BaseJavaScriptTest {

    @Test
    public void aCallWithOrWithoutParametersReachesItsMethod() {
        TestSupport.Events events = new TestSupport.Events();
        // The collector is registered before the calls and unregistered in finally. Only events
        // posted during this test reach it, and the shared bus keeps no subscriber afterwards.
        EventBus.getDefault().register(events);
        try {
            assertTrue(new JavaScriptObject().handleUrl(null, "phonegap://closePage#{}"));
            assertTrue(new JavaScriptObject().handleUrl(null, "phonegap://closePage"));
            // Two calls leave exactly two equal codes, so both URL forms reach the same method
            // once each.
            assertEquals(Arrays.asList(1000016, 1000016), events.codes);
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}
