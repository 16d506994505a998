/*
 * Pages through image URLs in a ViewPager, one full-size ImageView per page. initView must run
 * before initData, because initData uses mPager. initData reads the URL list from the intent and
 * installs an adapter whose page count is that list's size. It then jumps to the requested start
 * page.
 */
package com.rc.health.home.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rc.health.R;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.utils.ImageLoadProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen images from the extra "image_urls" (List<String>), swiped one by one, opened at
 * "image_index".
 */
public class ImagePagerActivity extends BaseActivity {
    private ViewPager mPager;
    private List<String> imageUrls;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_image_pager;
    }

    @Override
    protected void initView() {
        mPager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    protected void initEvent() {
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initData() {
        // The cast is unchecked; when the extra is absent the list becomes empty and the pager
        // shows no pages.
        imageUrls = (List<String>) getIntent().getSerializableExtra("image_urls");
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own ImageView, so a view matches only itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page gets a new ImageView; destroyItem removes it from the container when
                // the pager drops the page.
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                // Loads through ImageLoadProxy, passing a default image resource along with the
                // URL.
                ImageLoadProxy.displayImage(imageUrls.get(position), imageView, R.mipmap.message_image_default);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Defaults to the first image; ViewPager limits the index to the available pages.
        mPager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
    }

    @Override
    protected void initComplete() {
    }
}
