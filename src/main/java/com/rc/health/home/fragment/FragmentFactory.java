/*
 * Maps a tab position to a fragment and caches each one in a static map, so repeated calls for a
 * position return the same instance until clealFragment empties the cache.
 */
package com.rc.health.home.fragment;

import com.rc.health.helper.base.BaseFragment;
import com.rc.health.home.fragment.rank.IntegralFragment;
import com.rc.health.home.fragment.rank.ShopFragment;

import java.util.HashMap;

public class FragmentFactory {
    private static BaseFragment fragment;
    private static final int EVERYONE = 0;
    private static final int TARENTO = 1;
    private static final int PROFESSOR = 2;
    private static final int TOP = 3;

    private static final int SHOP = 4;
    private static HashMap<Integer, BaseFragment> mFragments = new HashMap<Integer, BaseFragment>();

    public static BaseFragment createFragment(int position) {

        // A position with no case leaves fragment null, caches that null and returns it; since
        // null fails the cache check, each later call runs the switch again.
        fragment = mFragments.get(position);//查缓存
        if (fragment == null) {
            switch (position) {
                case EVERYONE:
                    fragment = new EveryoneShareFragment();
                    break;
                case TARENTO:
                    fragment = new TarentoShareFragment();
                    break;
                case PROFESSOR:
                    fragment = new ProfessorFragment();
                    break;
                case SHOP:
                    fragment = new IntegralFragment();
                    break;
                case TOP:
                    fragment = new ShopFragment();
                    break;

            }
            mFragments.put(position, fragment);//放入缓存
        }

        return fragment;
    }

    public static void clealFragment() {
        if (mFragments != null) {
            // After clearing, the next call for any position builds a new fragment.
            mFragments.clear();
        }
    }
}
