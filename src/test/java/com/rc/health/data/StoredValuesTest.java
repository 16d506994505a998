/*
 * Writes values through one AccountInfo and one RunningInfo, then reads them through newly created
 * holders, so the test passes only if the setters persist values beyond the object that stored
 * them.
 */
package com.rc.health.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What one screen stores the next reads: each value is written through the accessor the storing
 * screen calls and read, from a new holder as after a restart, through the one the next screen calls.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredValuesTest {

    @Test
    public void storedValuesAreReadByTheNextScreen() {
        // The trailing comments name the screens that call each setter or getter.
        AccountInfo stored = new AccountInfo();
        stored.setBirthDate("1990-05-01");               // ModifyBirthDateActivity
        stored.setHeadImageUrl("http://api.example:8081/files/a.png"); // LoginActivity, PersonalDataActivity
        stored.setUserName("小红");                       // ModifyNameActivity
        RunningInfo running = new RunningInfo();
        running.setLogin(true);                           // LoginActivity
        running.setMsgId(42);                             // MessageActivity

        // This holder shares no fields with the one above, so every read must come from what was
        // persisted.
        AccountInfo read = new AccountInfo();
        assertEquals("1990-05-01", read.getBirthDate()); // PersonalDataActivity
        assertEquals("http://api.example:8081/files/a.png", read.getHeadImageUrl()); // LeftFragment
        assertEquals("小红", read.getUserName());         // LeftFragment, PersonalDataActivity
        assertTrue(new RunningInfo().isLogin());          // LeftFragment, SetuptheActivity
        // The message id is read back as the same int, 42, by a third RunningInfo.
        assertEquals(42, new RunningInfo().getMsgId());   // MessageActivity's next query
    }
}
