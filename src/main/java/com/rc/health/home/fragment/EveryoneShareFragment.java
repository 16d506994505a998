/*
 * Shows a paged list of shared posts: it requests pages from the share API, moves recommended
 * posts into the banner list and the rest into the feed list, runs a once-per-day sign-in request,
 * and offers a social share dialog. Loading starts from lazyLoad, which calls onRefresh when the
 * tab is prepared and visible and nothing is loaded yet; each response updates fields held by
 * HomeBaseFragment and then signals its handler. EventBus delivers scroll-to-top and daily-check
 * events between onCreate and onDestroy. The share dialog routes icon clicks to onClick, which
 * starts a ShareAction reporting back through mUmShareListener.
 */
package com.rc.health.home.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.account.activity.WebViewActivity;
import com.rc.health.data.DataManager;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.utils.GsonTools;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.home.bean.ShareListItem;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.SharedPreferencesUtil;
import com.rc.health.lib.utils.ToastUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EveryoneShareFragment extends HomeBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Receives outcomes of the ShareActions started in onClick; those run only from the share
     * dialog's buttons, after configShare has set shareDialog, so each callback can dismiss it
     * first.
     */
    private UMShareListener mUmShareListener = new UMShareListener() {
        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            shareDialog.dismiss();
            // Compares the enum's name as text; platforms without a branch get no toast.
            if (platform.name().equals("WEIXIN")) {
                ToastUtils.show2(getActivity(), "微信分享成功");
            } else if (platform.name().equals("WEIXIN_CIRCLE")) {
                ToastUtils.show2(getActivity(), "朋友圈分享成功");
            } else if (platform.name().equals("SINA")) {
                ToastUtils.show2(getActivity(), "新浪微博分享成功");
            }
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            shareDialog.dismiss();
            // Failures only close the dialog and log the platform name; the user sees no message.
            LogUtils.log("RedCherry", platform.name());
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            shareDialog.dismiss();
            // Only a QQ cancel shows a toast and logs; other cancels just close the dialog.
            if (platform.name().equals("QQ")) {
                ToastUtils.show2(getActivity(), "QQ分享成功");
                LogUtils.log("RedCherry", platform.name());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers before super.onCreate so onEvent can receive events from the start; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Requests page number page with a page size of "10" for the current user and the "person"
     * type; the callback always ends by sending message 1100000 to handler, whether the data was
     * used, rejected or failed to parse.
     */
    @Override
    public void queryShareList() {
        //设置请求参数
        ServiceEngine.getInstance().getApiShare().
                queryShareList(DataManager.getUserId(), "", "person", "", page + "", "10", new ResponseHandler() {
            @Override
            public void onResponse(int statusCode, String message, JSONObject responseData) {
                try {
                    if (statusCode == 200) {
                        // A 200 status with a non-success code changes nothing, but the handler
                        // message below is still sent.
                        if (responseData.getInt("code") == ErrorCode.SUCCESS) {
                            JSONArray array = responseData.getJSONArray("data");
                            // A full page of 10 means another page may follow. Page 1, full or
                            // short, replaces what the list already holds.
                            if (page == 1) {
                                shareListItems.clear();
                            }
                            if (array.length() >= 10) {
                                if (page == 1) {
                                    // Removing before adding keeps exactly one scroll listener
                                    // attached, even after several refreshes to page 1.
                                    shareRecyclerView.removeOnScrollListener(mOnScrollListener);
                                    shareRecyclerView.addOnScrollListener(mOnScrollListener);
                                }
                                // hasMore is reset on every successful page, so a short page after
                                // full ones turns paging off.
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }
                            for (int i = 0; i < array.length(); i++) {
                                ShareListItem shareListItem = GsonTools.fromJson(array.get(i).toString(), ShareListItem.class);
                                // Recommended posts go to bannerImages instead of the feed;
                                // bannerImages, unlike shareListItems, is not cleared above when
                                // page is 1.
                                if (shareListItem.recommend.equals("yes")) {
                                    if (shareListItem.imageurls.size() != 0) {
                                        bannerImages.add(shareListItem);
                                    } else {
                                        // A recommended post with no images is added as a bare
                                        // item carrying only its shareid and an empty image list.
                                        ShareListItem item = new ShareListItem();
                                        item.shareid = shareListItem.shareid;
                                        item.imageurls = new ArrayList<>();
                                        bannerImages.add(item);
                                    }
                                } else {
                                    shareListItems.add(shareListItem);
                                }
                            }
                        }
                    } else {
                        // Any non-200 status stops the refresh spinner and replaces the list with
                        // an error background showing the message.
                        swipeRefreshWidget.setRefreshing(false);
                        showEmptyBackground("错误" + message, ViewUtil.getDrawable(R.mipmap.ic_empty));
                        hideRecyclerView();
                    }
                } catch (Exception e) {
                }
                // Sent after every response, including non-200 ones and parse errors, since the
                // empty catch above swallows them.
                handler.sendEmptyMessage(1100000);
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Checks the daily sign-in on each lazyLoad call, even when the list is already loaded.
        showDialogEveryDay();
        // A list that already has items counts as loaded, so returning to the tab does not refresh
        // again.
        if (shareListItems.size() != 0) {
            mHasLoadedOnce = true;
        }
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            // The spinner is set through post so it runs on a later pass of the view's message
            // queue, while onRefresh runs right away.
            swipeRefreshWidget.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshWidget.setRefreshing(true);
                }
            });
            onRefresh();
        }
    }

    private void showDialogEveryDay() {
        // Runs only when a user id is stored; otherwise nothing is read or saved.
        if (!TextUtils.isEmpty(DataManager.getUserId())) {
            // The stored time defaults to 0, the epoch, which formats to a day different from
            // today, so the first call signs in.
            long time = (Long) SharedPreferencesUtil.get(getActivity(), "time", 0l);
            long timeMillis = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String t1 = sdf.format(new Date(time));
            String t2 = sdf.format(new Date(timeMillis));
            // Compares calendar days in the default time zone, not 24-hour spans: a stored time
            // late one evening and a current time just after midnight differ, so sign-in runs
            // again.
            if (!t1.equals(t2)) {
                // Saves now before the request, so a failed sign-in is not retried until the next
                // day.
                SharedPreferencesUtil.put(getActivity(), "time", timeMillis);
                doSignin();
            }
        }
    }

    @Override
    protected void initialize() {
        BGABanner mContentBanner = (BGABanner) headView.findViewById(R.id.banner_guide_content);
        // With no banner items the banner is hidden and no adapter is set; otherwise this fragment
        // serves as the banner's adapter and click listener.
        if (null == bannerImages || bannerImages.size() == 0) {
            mContentBanner.setVisibility(View.GONE);
            return;
        }
        mContentBanner.setAdapter(this);
        if (bannerImages.size() != 0) {
            mContentBanner.setData(bannerImages, null);
            mContentBanner.setOnItemClickListener(this);
        }
    }


    /**
     * 签到后的弹框
     */
    final void showDialogSign() {
        // Builds the post-sign-in dialog at 80% of the screen width and 70% opacity; on a
        // 1080-pixel-wide display that is 864 pixels.
        final Dialog dialog = DialogManager.createDialog(getActivity(), R.layout.dialog_sign_everyday, R.style.dialog, WindowManager.LayoutParams.WRAP_CONTENT);
        //得到窗口管理器
        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = (int) (display.getWidth() * 0.8f);
        wmlp.alpha = 0.7f;
        dialog.getWindow().setAttributes(wmlp);
        ImageView onclosed = (ImageView) dialog.findViewById(R.id.iv_close);
        ImageView comodityex = (ImageView) dialog.findViewById(R.id.iv_commodityexcange);
        ImageView sharewithfriends = (ImageView) dialog.findViewById(R.id.iv_sharewihtfriends);
        // Shown before its listeners are set; the close and share buttons dismiss it, while the
        // exchange button leaves it open.
        dialog.show();
        onclosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sharewithfriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Replaces this dialog with the share dialog, the only place configShare is called
                // here.
                configShare();
            }
        });
        comodityex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // Passes the page address to WebViewActivity through the "url" extra.
                intent.putExtra("url", "http://shop.example:8081/red-api/product/shop/index.html");
                startActivity(intent);
            }
        });
    }

    /**
     * Posted events arrive here while the fragment is registered; codes other than the two handled
     * are ignored.
     */
    @Subscribe
    public void onEvent(LMEvent event) {
        switch (event.getCode()) {
            //返回顶部
            case 1000007:

                LogUtils.log("RedCherry", "返回顶部: " + event.getDataString());
                backToTop();
                break;
            case 1000010:

                LogUtils.log("RedCherry", "显示: " + event.getDataString());
                // Re-runs the once-per-day check, so a second such event on the same day does
                // nothing.
                showDialogEveryDay();
                break;
            default:
                break;
        }
    }


    /**
     * The cast requires a LinearLayoutManager; scrollToPosition jumps to the first item without
     * animation.
     */
    protected void backToTop() {
        ((LinearLayoutManager) shareRecyclerView.getLayoutManager()).scrollToPosition(0);
    }

    /**
     * The most recent share dialog; configShare sets it, and the close button, share callbacks and
     * onResume dismiss it.
     */
    Dialog shareDialog;

    final void configShare() {
        // A new dialog is made on every call and anchored to the bottom; all five icons report to
        // this fragment's onClick.
        Dialog dialog = DialogManager.createDialog(getActivity(), R.layout.share_item, R.style.share_dialog, 0);
        shareDialog = dialog;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        dialog.findViewById(R.id.iv_WeiXin).setOnClickListener(this);
        dialog.findViewById(R.id.iv_WeiXin_Circle_of_friends).setOnClickListener(this);
        dialog.findViewById(R.id.iv_Tqq).setOnClickListener(this);
        dialog.findViewById(R.id.iv_Sina).setOnClickListener(this);
        dialog.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    //签到功能
    private void doSignin() {
        // Read before the request so the callback uses the flag as it was when sign-in started,
        // not after it is changed below.
        final Boolean login = DataManager.getInstance().getAccountInfo().getLastDate();
        // Asks the server to add points of type "sign"; only a 200 status is handled, and other
        // statuses are dropped without notice.
        ServiceEngine.getInstance().getApiCommon().
                addIntegral(DataManager.getUserId(), "sign", new ResponseHandler() {
                    @Override
                    public void onResponse(int statusCode, String message, JSONObject responseData) {
                        if (statusCode == 200) {
                            String integral;
                            try {
                                integral = responseData.getJSONObject("data").getString("integral");
                                // The flag is cleared only when integral is "200" and it was set.
                                // The sign dialog then shows only when the flag was already false,
                                // so a fresh login gets no dialog, and only on a screen still open.
                                if (integral.equals("200")) {
                                    if (login) {
                                        DataManager.getInstance().getAccountInfo().setLastDate(false);
                                    }
                                }
                                if (integral.equals("200") && !login && getActivity() != null) {
                                    showDialogSign();
                                }
                                // Posted after every parsed 200 response, whether or not the
                                // dialog showed.
                                EventBus.getDefault().post(new LMEvent(1000000, ""));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                if (shareDialog != null)
                    shareDialog.dismiss();
                break;
            case R.id.iv_WeiXin:
                // Each platform case builds the same share, with the app name as title, the app
                // description as text, the launcher icon as image and a fixed target page, and
                // differs only in platform.
                new ShareAction(this.getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(mUmShareListener).withTitle(ViewUtil.getString(R.string.app_name))
                        .withTargetUrl("http://www.sharehost.example:8080/sharepage/share.html")
                        .withText(ViewUtil.getString(R.string.app_desc))
                        .withMedia(new UMImage(getActivity(), BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))).share();
                break;
            case R.id.iv_WeiXin_Circle_of_friends:
                new ShareAction(this.getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(mUmShareListener).withTitle(ViewUtil.getString(R.string.app_name))
                        .withTargetUrl("http://www.sharehost.example:8080/sharepage/share.html")
                        .withText(ViewUtil.getString(R.string.app_desc))
                        .withMedia(new UMImage(getActivity(), BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))).share();
                break;
            case R.id.iv_Tqq:
                new ShareAction(this.getActivity()).setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(mUmShareListener).withTitle(ViewUtil.getString(R.string.app_name))
                        .withTargetUrl("http://www.sharehost.example:8080/sharepage/share.html")
                        .withText(ViewUtil.getString(R.string.app_desc))
                        .withMedia(new UMImage(getActivity(), BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))).share();
                break;
            case R.id.iv_Sina:
                new ShareAction(this.getActivity()).setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(mUmShareListener).withTitle(ViewUtil.getString(R.string.app_name))
                        .withTargetUrl("http://www.sharehost.example:8080/sharepage/share.html")
                        .withText(ViewUtil.getString(R.string.app_desc))
                        .withMedia(new UMImage(getActivity(), BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))).share();
                break;
            default:
                break;
        }
    }

    /**
     * Closes any open share dialog whenever the screen comes back to the front, such as on return
     * from a share app.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (shareDialog != null)
            shareDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands results on to UMShareAPI, which needs them to finish shares started from this
        // screen.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the register in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
