/*
 * Hands out one fragment per ranking page index from a static cache, creating it on first request
 * and keeping it until clear() empties the cache.
 */
package com.rc.health.home.fragment.rank;

import com.rc.health.helper.base.BaseFragment;

import java.util.HashMap;

public class RankFragmentFactory {
    private static BaseFragment fragment;
    /**
     * Shared by all callers in the process and keyed by page index.
     */
    private static HashMap<Integer,BaseFragment>mFragments=new HashMap<>();
    /**
     * Page indices 0 to 7 each map to one fragment class in createFragment.
     */
    private static final int INTEGRAL=0;
    private static final int COLLECT=1;
    private static final int EXCHANGE=2;
    private static final int SHARE=3;
    private static final int READ=4;
    private static final int CONCERN=5;
    private static final int AGREE=6;
    private static final int WRITE=7;

    public static BaseFragment createFragment(int currentPage) {
        fragment=mFragments.get(currentPage);
        // An index outside 0 to 7 leaves fragment null; that null is stored and returned, and
        // later calls for it go through the switch again and also return null.
        if(fragment==null){
            switch (currentPage) {
                case INTEGRAL:
                    fragment = new IntegralFragment();
                    break;
                case COLLECT:
                    fragment = new CollectFragment();
                    break;
                case EXCHANGE:
                    fragment = new ExchangeFragment();
                    break;
                case SHARE:
                    fragment = new ShareFragment();
                    break;
                case READ:
                    fragment = new ReadFragment();
                    break;
                case CONCERN:
                    fragment = new ConcernFragment();
                    break;
                case AGREE:
                    fragment = new AgreeFragment();
                    break;
                case WRITE:
                    fragment = new WriteFragment();
                    break;
                default:
                    break;
            }

            mFragments.put(currentPage,fragment);
        }
        return fragment;
    }
    /**
     * Drops every cached fragment so the next createFragment call builds new instances.
     */
    public static void clear(){
        if(mFragments.size()!=0)
            mFragments.clear();
    }

}
