/*
 * Runs add, find and remove through each DAO on the app's database, using the Robolectric
 * application context. Adding returns 1, and a lookup by the stored key finds exactly that row
 * with its field intact. Once the found object is deleted, the same lookup is empty.
 */
package com.rc.health.home.dao;

import android.content.Context;

import com.rc.health.home.bean.Collect;
import com.rc.health.home.bean.Concern;
import com.rc.health.home.bean.SearchHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** add, find and remove on the app's database (db/AppDataBaseHelper), through each DAO. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    /**
     * Robolectric's application for this test; each DAO opens the database through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void collectAddFindRemove() {
        CollectDao dao = new CollectDao(context);
        Collect collect = new Collect();
        collect.setShareid("12");
        collect.setUserid("3");
        collect.setBody("{\"shareid\":\"12\"}");
        // addCollect returns 1 for the single row added.
        assertEquals(1, dao.addCollect(collect));

        // listByshareId takes an int while the share id was set as the string "12"; the lookup by
        // 12 still finds it.
        List<Collect> found = dao.listByshareId(12);
        assertEquals(1, found.size());
        assertEquals("{\"shareid\":\"12\"}", found.get(0).body);

        // Removal uses the object read back from the database, not the one built above.
        dao.deleteCollect(found.get(0));
        assertTrue(dao.listByshareId(12).isEmpty());
    }

    @Test
    public void concernAddFindRemove() {
        ConcernDao dao = new ConcernDao(context);
        Concern concern = new Concern();
        concern.setUserid("5");
        concern.setUsername("小明");
        assertEquals(1, dao.addConcern(concern));

        List<Concern> found = dao.listByUserId(5);
        assertEquals(1, found.size());
        assertEquals("小明", found.get(0).getUsername());

        dao.deleteCocern(found.get(0));
        assertTrue(dao.listByUserId(5).isEmpty());
    }

    @Test
    public void searchHistoryAddFindRemove() {
        SearchHistoryDao dao = new SearchHistoryDao(context);
        assertEquals(1, dao.addSearchHistory(new SearchHistory("减肥")));

        List<SearchHistory> found = dao.listByword("减肥");
        assertEquals(1, found.size());
        // getWorld returns the word the history entry was built with.
        assertEquals("减肥", found.get(0).getWorld());

        dao.deleteSearchHistory(found.get(0));
        assertTrue(dao.listByword("减肥").isEmpty());
    }
}
