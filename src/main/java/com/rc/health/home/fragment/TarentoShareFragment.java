/*
 * Fetches pages of shared posts of type "lover" for the current user and splits each result
 * between a banner and a list. queryShareList sends the request with the inherited page number and
 * a page size of 10. On success it sets hasMore from whether a full page came back, and puts items
 * marked as recommended into bannerImages and all others into shareListItems. It then posts
 * message 1100000 to the inherited handler. lazyLoad starts a refresh only when the fragment is
 * prepared, visible and still empty, and initialize hides the banner when it has no items.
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

public class TarentoShareFragment extends HomeBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    //查询分享信息
    @Override
    public void queryShareList(){
        // The arguments are the user id, two empty strings around the type "lover", the page
        // number as text, and a page size of "10"; the size matches the check below, where 10 or
        // more items counts as a full page.
        ServiceEngine.getInstance().getApiShare().queryShareList(DataManager.getUserId(), "", "lover", "", page+"", "10", new ResponseHandler() {
            @Override
            public void onResponse(int statusCode, String response, JSONObject jsonObject) {
                try {
                    if (statusCode == 200) {
                        if (jsonObject.getInt("code") == ErrorCode.SUCCESS) {
                            JSONArray jarray = jsonObject.getJSONArray("data");
                            // Page 1 replaces what the list already holds.
                            if (page == 1) shareListItems.clear();
                            // A full page means another may follow; on page 1 the scroll listener
                            // is removed before it is added again, so repeated refreshes leave it
                            // registered once.
                            if(jarray.length()>=10) {
                                if (page == 1) {
                                    shareRecyclerView.removeOnScrollListener(mOnScrollListener);
                                    shareRecyclerView.addOnScrollListener(mOnScrollListener);
                                }
                                hasMore = true;
                            }else{
                                hasMore = false;//后续没有分享消息了 只有这么多
                            }
                            for (int i = 0; i < jarray.length(); i++) {
                                ShareListItem item = GsonTools.fromJson(jarray.get(i).toString(), ShareListItem.class);
                                if(item.recommend.equals("yes")) {
                                    if(item.imageurls.size()!=0){//banner中有图片地址的
                                        bannerImages.add(item);
                                    }else {//banner中logo地址为空 赋值为默认图片
                                        ShareListItem data = new ShareListItem();
                                        data.shareid = item.shareid;
                                        data.imageurls = new ArrayList<>();
                                        bannerImages.add(data);
                                    }
                                }else   shareListItems.add(item);
                            }
                        }
                    } else {
                        // A non-200 status stops the refresh spinner and shows the raw response
                        // text over an empty background in place of the list.
                        swipeRefreshWidget.setRefreshing(false);
                        showEmptyBackground("错误" + response, ViewUtil.getDrawable(R.mipmap.ic_empty));
                        hideRecyclerView();
                    }
                }catch (Exception e){
                }
                // Sent after the try/catch, so the handler is notified whether the request
                // succeeded, failed or threw while parsing.
                handler.sendEmptyMessage(1100000);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration here is paired with unregister in onDestroy, so LMEvent delivery spans the
        // fragment's lifetime.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void  initialize(){
        BGABanner guideBanner = (BGABanner) headView.findViewById(R.id.banner_guide_content);
        // With no banner items, the banner is hidden and neither the adapter nor the click
        // listener is set.
        if(bannerImages==null||bannerImages.size()==0)
        {
            guideBanner.setVisibility(View.GONE);
            return;
        }
        guideBanner.setAdapter(this);
        if (bannerImages.size()!=0) {
            guideBanner.setData(bannerImages,null);
            guideBanner.setOnItemClickListener(this);
        }
    }

    @Override
    protected void lazyLoad() {
        // Any list items already present count as a finished load, so coming back to the fragment
        // does not fetch again.
        if(shareListItems.size()!=0)mHasLoadedOnce=true;//已经请求过数据
        if (!isPrepared || !isVisible || mHasLoadedOnce) return;

        // The spinner is switched on through the widget's message queue, and onRefresh then starts
        // the fetch.
        swipeRefreshWidget.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshWidget.setRefreshing(true);
            }
        });

        onRefresh();
    }

    protected void backToTop() {
        ((LinearLayoutManager)shareRecyclerView.getLayoutManager()).scrollToPosition(0);
    }
    @Subscribe
    public void onEvent(LMEvent event) {
        switch (event.getCode()) {
            // Event code 1000007 scrolls the list back to its first row.
            case 1000007:
                LogUtils.info("RedCherry", "返回顶部: " + event.getDataString());
                backToTop();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
