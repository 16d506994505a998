/*
 * Hosts the ranking screen: a tabbed ViewPager with one fragment per category, plus a grid dialog
 * for jumping straight to a category. The R.array.rank string array supplies the tab titles, the
 * toolbar title and the grid names. rankIcons holds the matching icons in the same order. Grid
 * positions, pager positions and array indices are used interchangeably, so all three must stay
 * aligned. Swiping to a page and picking a grid cell both update the title through resetTitle.
 */
package com.rc.health.home.activity;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.home.fragment.rank.RankFragmentFactory;
import com.rc.health.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RankMainActivity extends BaseActivity {
    /**
     * Category keys mapped to their display names. LinkedHashMap keeps insertion order, so
     * showShareDialog lists the names in the same order as the pager pages; filled in initData.
     */
    private Map<String, String> rankDatas = new LinkedHashMap<>();
    /**
     * One icon per category, indexed by the same position as the rankDatas entries and the pager
     * pages; MyAdapter reads it by grid position.
     */
    private List<Integer> rankIcons = new ArrayList<>();
    ViewPager mPager;
    private RankMainAdapter adapter;
    private TabLayout mTabs;


    private TextView title, menu;
    private LinearLayout ll_back, ll_menu;
    private ImageView backText;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_main_rank;
    }

    @Override
    protected void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        backText = (ImageView) findViewById(R.id.backtext);
        title = (TextView) findViewById(R.id.text);
        menu = (TextView) findViewById(R.id.menutext);
        ll_menu = (LinearLayout) findViewById(R.id.ll_menu);

        // Starting title only; resetTitle replaces it with the array entry of whichever page
        // becomes selected.
        title.setText("积分榜");
        menu.setText("更多");


        //设置图标
        backText.setImageResource(R.mipmap.ic_back);

        title.setTextColor(ViewUtil.getColor(R.color.red_main));
        menu.setTextColor(ViewUtil.getColor(R.color.red_main));

        mTabs = (TabLayout) findViewById(R.id.sliding_tabs);
        mPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void initEvent() {
        setSwipeBackEnable(false);
        adapter = new RankMainAdapter(getSupportFragmentManager());
        mPager.setAdapter(adapter);
        // Keeps one page on each side of the current one attached; FragmentStatePagerAdapter
        // destroys fragments further away and saves their state for later.
        mPager.setOffscreenPageLimit(1);
        // Tabs are built from the adapter, take their labels from getPageTitle, and follow pager
        // swipes.
        mTabs.setupWithViewPager(mPager);

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ll_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareDialog();
            }
        });
        LogUtils.debug("RedCherry", "initEvent");
        // Keeps the title in step with the visible page, whether the page changed by swipe, tab
        // tap or the grid dialog.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                resetTitle(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void initData() {
        // The array needs at least eight entries, or the lookups below throw
        // ArrayIndexOutOfBoundsException. Entry i goes under the i-th key, so map iteration order
        // matches the array index.
        String[] info = getResources().getStringArray(R.array.rank);
        rankDatas.put("integral", info[0]);
        rankDatas.put("collect", info[1]);
        rankDatas.put("exchange", info[2]);
        rankDatas.put("share", info[3]);
        rankDatas.put("read", info[4]);
        rankDatas.put("concern", info[5]);
        rankDatas.put("agree", info[6]);
        rankDatas.put("write", info[7]);

        // Added in the same order as the keys above, so icon i pairs with name i and with pager
        // page i.
        rankIcons.add(R.mipmap.ic_rank_integral);
        rankIcons.add(R.mipmap.ic_rank_collect);
        rankIcons.add(R.mipmap.ic_rank_convert);
        rankIcons.add(R.mipmap.ic_rank_share);
        rankIcons.add(R.mipmap.ic_rank_scan);
        rankIcons.add(R.mipmap.ic_rank_focus);
        rankIcons.add(R.mipmap.ic_rank_hailed);
        rankIcons.add(R.mipmap.ic_rank_contribute);
    }

    @Override
    protected void initComplete() {

    }

    /**
     * Builds and shows a new dialog on each call. The grid is filled from rankDatas, so if that
     * map is still empty the grid has no cells.
     */
    final void showShareDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_rank, null);
        final Dialog dialog = new Dialog(RankMainActivity.this, R.style.common_dialog);
        dialog.setContentView(view);
        dialog.show();

        GridView gv_item = (GridView) view.findViewById(R.id.gv_item);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);

        // Walking the keys in insertion order makes names[i] equal array entry i, so a tapped grid
        // position can be used directly as a pager position.
        Set<String> strings = rankDatas.keySet();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        for(String key : strings) {
            names.add(rankDatas.get(key));
            keys.add(key);
        }

        MyAdapter adapter = new MyAdapter(names);

        gv_item.setAdapter(adapter);

        gv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The title is set here directly rather than left to onPageSelected, which
                // ViewPager fires only when the page actually changes.
                resetTitle(position);
                mPager.setCurrentItem(position);
                dialog.dismiss();
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Applied after show(): the window fills the screen width with 20dp (via ViewUtil.dp2px)
        // of decor padding on each side and is centred, so the dialog spans the screen minus 20dp
        // per side.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(ViewUtil.dp2px(20), 0, ViewUtil.dp2px(20), 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }


    /**
     * Reads the array again on each call. position must be below the array length; for example,
     * position 3 shows entry 3.
     */
    final void resetTitle(int position) {
        String[] info = getResources().getStringArray(R.array.rank);
        title.setText(info[position]);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        RankFragmentFactory.clear();
        finish();
    }

    private class RankMainAdapter extends FragmentStatePagerAdapter {
        /**
         * Read once when the adapter is built. Its length fixes the page count and its entries are
         * the tab titles, so adding an array entry adds a page.
         */
        private String[] tab_names = getResources().getStringArray(R.array.rank);

        public RankMainAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tab_names[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Page fragments come from RankFragmentFactory by index. The state adapter may ask
            // again for a page it destroyed earlier.
            return RankFragmentFactory.createFragment(position);
        }

        @Override
        public int getCount() {
            return tab_names.length;
        }
    }

    /**
     * 排行榜分类选择网格
     */
    private class MyAdapter extends BaseAdapter {
        private ArrayList<String> titles;

        public MyAdapter(ArrayList<String> titles) {
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object getItem(int position) {
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Builds a new row on each call. The icon and the label both come from the same
            // position, so rankIcons needs at least as many entries as titles.
            View view = View.inflate(RankMainActivity.this, R.layout.dialog_rank_item, null);

            ImageView rank_icon = (ImageView) view.findViewById(R.id.rank_icon);
            TextView rank_name = (TextView) view.findViewById(R.id.rank_name);

            rank_icon.setImageResource(rankIcons.get(position));
            rank_name.setText(titles.get(position));

            return view;
        }
    }
}
