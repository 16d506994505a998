/*
 * This is the concrete list that passes "expert" and a page size of "10" to queryShareList, routes
 * recommended items into bannerImages and all others into shareListItems, and then signals the
 * base handler to render. lazyLoad starts the first load only when the views are prepared, the
 * fragment is visible and no items are loaded yet. The fragment registers with EventBus in
 * onCreate and unregisters in onDestroy, so between those calls LMEvent code 1000007 scrolls the
 * list to the top.
 */
package com.rc.health.home.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.data.DataManager;
import com.rc.health.helper.utils.GsonTools;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.home.bean.ShareListItem;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProfessorFragment extends HomeBaseFragment implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * This runs only when showShareList first creates the adapter. The banner is shown only if
     * bannerImages already has entries at that moment; otherwise it is hidden, and later loads do
     * not call initialize again.
     */
    @Override
    protected void initialize()
    {
        super.initialize();
        BGABanner mBgaBanner = (BGABanner) headView.findViewById(R.id.banner_guide_content);
        if (bannerImages != null && bannerImages.size() != 0)
        {
            mBgaBanner.setAdapter(this);
            if (bannerImages.size() != 0)
            {
                mBgaBanner.setData(bannerImages, null);
                mBgaBanner.setOnItemClickListener(this);
            }
        } else
        {
            mBgaBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void queryShareList()
    {
        // The string "10" matches the 10 that onResponse compares the returned item count against,
        // and page is sent as a string.
        ServiceEngine.getInstance().getApiShare().queryShareList(DataManager.getUserId(), "", "expert", "", page + "", "10", new ResponseHandler()
        {

            @Override
            public void onResponse(int statusCode, String content, JSONObject jsonObject)
            {
                try
                {


                    // A non-200 status shows the error overlay with the raw content. A 200 with a
                    // non-success code changes no lists, but still reaches the message below.
                    if (statusCode == 200)
                    {
                        final int code = jsonObject.getInt("code");
                        if (code == ErrorCode.SUCCESS)
                        {
                            JSONArray data = jsonObject.getJSONArray("data");
                            // A page is requested with size "10", so a full page means more may
                            // follow. For example, 23 items arrive as 10, 10, then 3, and the
                            // third response sets hasMore to false. Page 1 replaces what the
                            // list already holds.
                            if (page == 1)
                            {
                                shareListItems.clear();
                            }
                            if (data.length() >= 10)
                            {
                                if (page == 1)
                                {
                                    // Removing before adding keeps a single registration of the
                                    // listener when page 1 is reloaded.
                                    shareRecyclerView.removeOnScrollListener(mOnScrollListener);
                                    shareRecyclerView.addOnScrollListener(mOnScrollListener);
                                }
                                hasMore = true;
                            } else
                            {
                                hasMore = false;
                            }
                            for (int i = 0; i < data.length(); i++)
                            {
                                ShareListItem shareListItem = GsonTools.fromJson(data.get(i).toString(), ShareListItem.class);
                                // A recommend value of "yes" sends an item to the banner. A
                                // recommended item without images is replaced by a stub holding
                                // only its shareid and an empty image list, so it keeps its slot
                                // and onBannerItemClick can still open it by position.
                                if (shareListItem.recommend.equals("yes"))
                                {
                                    if (shareListItem.imageurls.size() != 0)
                                    {
                                        bannerImages.add(shareListItem);
                                    } else
                                    {
                                        ShareListItem shareItem = new ShareListItem();
                                        shareItem.shareid = shareListItem.shareid;
                                        shareItem.imageurls = new ArrayList<>();
                                        bannerImages.add(shareItem);
                                    }

                                } else
                                {
                                    shareListItems.add(shareListItem);
                                }
                            }
                        }


                    } else
                    {
                        swipeRefreshWidget.setRefreshing(false);
                        showEmptyBackground("错误" + content, ViewUtil.getDrawable(R.mipmap.ic_empty));
                        hideRecyclerView();
                    }
                } catch (Exception e)
                {

                }
                // The message is sent after the try block, so showShareList also runs after errors
                // and non-success codes; for example, it shows the empty overlay if shareListItems
                // ended up empty.
                handler.sendEmptyMessage(1100000);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Registration comes before super.onCreate and is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void lazyLoad()
    {
        // Once shareListItems holds items, mHasLoadedOnce latches to true, and later visibility
        // changes no longer trigger a reload.
        if (shareListItems.size() != 0)
            mHasLoadedOnce = true;
        if (!isPrepared || !isVisible || mHasLoadedOnce)
        {
            return;
        }
        // The spinner is posted to the view's queue instead of being set directly; onRefresh then
        // delays the query itself by one second.
        swipeRefreshWidget.post(new Runnable()
        {
            @Override
            public void run()
            {
                swipeRefreshWidget.setRefreshing(true);
            }
        });
        onRefresh();
    }

    protected void backToTop()
    {
        LinearLayoutManager layoutManager = (LinearLayoutManager) shareRecyclerView.getLayoutManager();
        layoutManager.scrollToPosition(0);
    }

    @Subscribe
    public void onEvent(LMEvent event)
    {
        // Only code 1000007 is acted on: it logs the event's data string and scrolls to position
        // 0; other codes are ignored.
        switch (event.getCode())
        {
            case 1000007:
                LogUtils.info("AppTag", "返回顶部: " + event.getDataString());
                backToTop();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
