/*
 * Builds the home screen from a drawer, a ViewPager and its tabs, and joins them to EventBus.
 * initView fills the drawer with LeftFragment and creates pages from FragmentFactory, titled by
 * the home_tabs array. initEvent registers for events, wires the menu button to the drawer and
 * turns a reselected tab into an event. onEvent reacts to a finished login by asking for the daily
 * sign-in check again, and to a downloaded APK by starting the system installer.
 */
package com.rc.health;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.rc.health.fragment.LeftFragment;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.home.fragment.FragmentFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;

/**
 * 主页: 左侧滑出的菜单 (LeftFragment) 和 FragmentFactory 的五个首页页签。
 */
public class MainActivity extends BaseActivity {
    private DrawerLayout drawerLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Its methods read drawerLayout, which is only set in initView, so calling them before that
     * throws NullPointerException.
     */
    private SlidingMenu slidingMenu = new SlidingMenu();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // The menu fragment is put into menu_frame inside the drawer with replace, so a rebuilt
        // view does not stack a second copy.
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new LeftFragment()).commit();

        final String[] titles = getResources().getStringArray(R.array.home_tabs);
        // 五个页签都留在内存里, 各页只在第一次可见时加载 (lazyLoad)
        viewPager.setOffscreenPageLimit(titles.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when it holds no fragment for that
                // position yet, so FragmentFactory is asked once per page while the adapter keeps
                // them.
                return FragmentFactory.createFragment(position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Tabs are built from getPageTitle, so both tab text and page order follow home_tabs.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initEvent() {
        setSwipeBackEnable(false);
        // Registered here and unregistered in onDestroy. EventBus needs a public @Subscribe
        // method, which onEvent provides.
        EventBus.getDefault().register(this);
        findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.toggle();
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // 再点一次当前页签: 列表返回顶部
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // The data is the tab index as text, for example "2" for the third tab, so that
                // the page at that index can act on it.
                EventBus.getDefault().post(new LMEvent(1000007, String.valueOf(tab.getPosition())));
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initComplete() {
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    @Override
    public void onBackPressed() {
        // 菜单打开时, 返回键先关闭菜单
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return;
        }
        super.onBackPressed();
    }

    @Subscribe
    public void onEvent(LMEvent event) {
        // Every LMEvent posted while this activity is registered arrives here; codes not listed
        // are left for other subscribers.
        switch (event.getCode()) {
            // 登录完成: 首页重新检查每日签到
            case 1000009:
                EventBus.getDefault().post(new LMEvent(1000010, ""));
                break;
            // 新版本 APK 下载完成: 交给系统安装
            case 1000006:
                // The event data is taken as the downloaded APK file's path.
                installApk(new File(event.getDataString()));
                break;
            default:
                break;
        }
    }

    private void installApk(File apk) {
        // The authority must match a FileProvider declared as package name plus ".fileprovider",
        // and the file must lie in a path that provider shares; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content Uri, and NEW_TASK starts it in its
        // own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity and
        // drops EventBus's reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 左侧菜单, 由 DrawerLayout 的左抽屉承载。
     */
    public class SlidingMenu {
        public void toggle() {
            if (isMenuShowing()) {
                showContent();
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        }

        public boolean isMenuShowing() {
            // isDrawerVisible is true while the drawer is even partly on screen, so a half-open
            // drawer counts as showing, and toggle or back closes it.
            return drawerLayout.isDrawerVisible(GravityCompat.START);
        }

        public void showContent() {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }
}
