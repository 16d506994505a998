/*
 * Drives the share detail screen. initData posts ShareInfoInitialLoadTask, and queryUserShare
 * checks the network, prepares the share thumbnail and asks for the viewer's state. The handler
 * then turns message 10086 into queryShareCommentList and 1100000 into refreshUI, which builds the
 * adapter chain and share header the first time it runs. pager and hasMore hold the paging state.
 * relation, agree and the "isCollect" preference hold the viewer's state, which setFocus,
 * makeAgree and setCollect draw. Every request reads ids from share, so share must be set before
 * any of them runs.
 */
package com.rc.health.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.account.activity.LoginActivity;
import com.rc.health.data.DataManager;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.utils.ImageLoadProxy;
import com.rc.health.helper.utils.RecyclerViewUtils;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.home.adapter.CommentShareAdapter;
import com.rc.health.home.bean.ShareCommentItem;
import com.rc.health.home.bean.ShareListItem;
import com.rc.health.home.recyle.EndlessRecyclerOnScrollListener;
import com.rc.health.home.recyle.HeaderAndFooterRecyclerViewAdapter;
import com.rc.health.home.recyle.LoadingFooter;
import com.rc.health.home.recyle.RecyclerViewStateUtils;
import com.rc.health.lib.utils.DataUtils;
import com.rc.health.lib.utils.NetUtils;
import com.rc.health.lib.utils.SharedPreferencesUtil;
import com.rc.health.service.ServiceEngine;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享详情: the share's text and images, the viewer's collect / follow / like state and the comment
 * list. It is opened with the extra "share" (ShareListItem) or only "shareId".
 */
public class ShareInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 10086 loads a page of comments; 1100000 shows the loaded page.
     */
    Handler handler = new Handler() {
        // Handler() binds to the Looper of the thread that creates the activity, so these messages
        // run on the main thread; any other what value is ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10086:
                    queryShareCommentList();
                    break;
                case 1100000:
                    refreshUI();
                    break;
            }
        }
    };
    /**
     * 1-based page number of the next comment request.
     */
    int pager = 1;
    /**
     * true while the last page was full (10 items), so scrolling to the end asks for the next one.
     */
    boolean hasMore;
    /**
     * Every request method and createHeadView read its fields, so it must be set before any of
     * them runs.
     */
    ShareListItem share;
    /**
     * Thumbnail for outgoing shares; queryUserShare sets it to the launcher icon or starts loading
     * the first image.
     */
    Bitmap shareBitMap;
    /**
     * The viewer's relation to the author: "1" not following, "2" following, "3" each other.
     */
    String relation = "1";
    /**
     * Compared with "yes" to decide whether the like label shows as liked and whether a tap sends
     * doAgree; any other value, null included, counts as not liked.
     */
    String agree;
    EditText et_comment;
    TextView tv_like;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    /**
     * The list handed to CommentShareAdapter when refreshUI first builds the adapter;
     * showLoadFooterView passes its current size.
     */
    List<ShareCommentItem> shareCommentItems = new ArrayList<>();
    CommentShareAdapter mAdapter;
    HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    EndlessRecyclerOnScrollListener mOnScrollListener = new ShareInfoLoadMoreListener(this);
    /**
     * Null until configShare first runs, which is why onStart checks it before dismissing.
     */
    Dialog shareDialog;
    /**
     * Receives the outcome of every ShareAction started from onClick.
     */
    private UMShareListener mUmShareListener = new ShareInfoShareOutListener(this);
    private TextView tv_collect;
    private TextView tv_focus;
    private ImageView iv_collect;
    private ImageView iv_focus;
    private LinearLayout ll_bottom;
    private FrameLayout mEmptyLayout;
    private TextView mErrorMessage;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_share_detail;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Closes the share panel when the activity comes back from the sharing app.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    /**
     * Hiding the empty page and showing the list sets the starting state, which queryUserShare
     * reverses when offline.
     */
    @Override
    protected void initView() {
        TextView title = (TextView) findViewById(R.id.text);
        title.setText("健康正文");
        title.setTextColor(ViewUtil.getColor(R.color.red_main));
        ((ImageView) findViewById(R.id.backimage)).setImageResource(R.mipmap.ic_back);
        ((ImageView) findViewById(R.id.menuimage)).setImageResource(R.mipmap.ic_share);
        et_comment = (EditText) findViewById(R.id.et_comment);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_focus = (TextView) findViewById(R.id.tv_focus);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        iv_focus = (ImageView) findViewById(R.id.iv_focus);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mEmptyLayout = (FrameLayout) findViewById(R.id.emptydeault_layout);
        mErrorMessage = (TextView) findViewById(R.id.errorMessage);
        hideEmptyBackground();
        showRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The spinner only shows loading; there is no pull-to-refresh here.
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.ll_back).setOnClickListener(new ShareInfoBackListener(this));
        findViewById(R.id.ll_menu).setOnClickListener(new ShareInfoMenuListener(this));
        findViewById(R.id.ll_collect).setOnClickListener(new ShareInfoCollectListener(this));
        findViewById(R.id.iv_float).setOnClickListener(new ShareInfoReleaseListener(this));
        et_comment.setOnClickListener(new ShareInfoCommentInputListener(this));
        mEmptyLayout.setOnClickListener(new ShareInfoRetryListener(this));
        // Follow and unfollow both go through addFocus, which refuses the user's own shares.
        findViewById(R.id.ll_focus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFocus();
            }
        });
        findViewById(R.id.ll_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty user id means nobody is logged in. A positive answer opens
                // LoginActivity; any other answer stays here and sends nothing.
                if (TextUtils.isEmpty(DataManager.getUserId())) {
                    int choice = DialogManager.showTwoButtonDialog(ShareInfoActivity.this, "提示", "没有登录，是否跳转登录", "确定", "取消");
                    if (choice == DialogManager.RESULT_POSITIVE) {
                        startActivity(new Intent(ShareInfoActivity.this, LoginActivity.class));
                    }
                } else {
                    // Trimming makes input of only spaces count as empty, so "  " shows the hint
                    // toast instead of being sent.
                    String comment = et_comment.getText().toString().trim();
                    if (TextUtils.isEmpty(comment)) {
                        DialogManager.showToast(ShareInfoActivity.this, "写评论有助于你发现", 2000);
                    } else {
                        // The text box is not cleared here.
                        makeComment(comment);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        // View.post queues the first load on the main thread and runs it once the layout is
        // attached, so the views found in initView exist by then.
        swipeRefreshLayout.post(new ShareInfoInitialLoadTask(this));
    }

    @Override
    protected void initComplete() {
    }

    /**
     * Loads the viewer's state for the share; its reply (ShareInfoUserShareHandler) then asks for the
     * comments.
     */
    public void queryUserShare() {
        // When offline, the list is swapped for the empty page and no request goes out; the bottom
        // bar keeps its current visibility.
        if (!NetUtils.isNetworkAvailable(this)) {
            hideRecyclerView();
            showEmptyBackground("网络飞走了！！！");
            return;
        }
        ll_bottom.setVisibility(View.VISIBLE);
        // The first image is the thumbnail of a share sent out; without images the launcher icon.
        if (share.imageurls != null && share.imageurls.size() != 0) {
            ImageLoadProxy.getImageLoader().loadImage(share.imageurls.get(0).url, new ShareInfoShareBitmapCallback(this));
        } else {
            shareBitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }
        // DataManager.getUserId() may be empty here, as the send button's check shows, and is
        // passed on as is.
        ServiceEngine.getInstance().getApiShare().queryUserShare(DataManager.getUserId(), share.shareid, share.userid, new ShareInfoUserShareHandler(this));
    }

    /**
     * pager and the page size 10 are sent as strings; for example, pager 2 asks for the second
     * page of 10 comments.
     */
    final void queryShareCommentList() {
        ServiceEngine.getInstance().getApiShare().queryShareCommentList(share.shareid, pager + "", "10", new ShareInfoCommentListHandler(this));
    }

    /**
     * Sends the current user as the reader, along with the share id and the given userId.
     */
    final void addReadCount(String shareId, String userId) {
        ServiceEngine.getInstance().getApiShare().addReadCount(DataManager.getUserId(), shareId, userId, new ShareInfoReadCountHandler(this));
    }

    /**
     * The shareType string goes through unchanged, along with the share id and its author.
     */
    final void addShareCount(String shareType) {
        ServiceEngine.getInstance().getApiShare().addShareCount(DataManager.getUserId(), share.shareid, shareType, share.userid, new ShareInfoShareCountHandler(this));
    }

    /**
     * The comment is sent as given; the send button passes it already trimmed and non-empty.
     */
    final void makeComment(String comment) {
        ServiceEngine.getInstance().getApiShare().makeComment(DataManager.getUserId(), share.shareid, comment, new ShareInfoCommentHandler(this));
    }

    /**
     * Sends "remove" when the share is collected and "add" when it is not; ShareInfoCollectHandler
     * flips the state.
     */
    final void addCollect(boolean isCollect) {
        // share.userid must be non-null, since equals is called on it.
        if (share.userid.equals(DataManager.getUserId())) {
            DialogManager.showToast(ShareInfoActivity.this, "不要收藏自己文章", 2000);
            return;
        }
        // The request body is a JSON array holding one object, for example [{"shareid":"42"}] for
        // share 42.
        JSONArray shareIds = new JSONArray();
        Map<String, String> map = new HashMap<String, String>();
        map.put("shareid", share.shareid);
        shareIds.put(new JSONObject(map));
        String action = isCollect ? "remove" : "add";
        // The reply handler gets the collect state as it was before this request.
        ServiceEngine.getInstance().getApiShare().doCollect(DataManager.getUserId(), shareIds, action, new ShareInfoCollectHandler(this, isCollect));
    }

    /**
     * Relation "1" sends "add"; "2" and "3" send "remove". ShareInfoFollowHandler sets the new relation.
     */
    final void addFocus() {
        if (share.userid.equals(DataManager.getUserId())) {
            DialogManager.showToast(ShareInfoActivity.this, "不要关注自己", 2000);
            return;
        }
        JSONArray userIds = new JSONArray();
        // userid must be numeric: "17" becomes [17], while a non-numeric id makes parseInt throw a
        // NumberFormatException that nothing here catches.
        userIds.put(Integer.parseInt(share.userid));
        String action = relation.equals("1") ? "add" : "remove";
        ServiceEngine.getInstance().getApiShare().doConcern(DataManager.getUserId(), userIds, action, new ShareInfoFollowHandler(this));
    }

    /**
     * Called only from the like label, and only while agree is not "yes".
     */
    final void doAgree() {
        ServiceEngine.getInstance().getApiShare().doAgree(DataManager.getUserId(), share.shareid, share.userid, new ShareInfoAgreeHandler(this));
    }

    /**
     * Shows the collect, follow and like state, and the comment list with the share as its header.
     * The header is built once, with the first page.
     */
    final void refreshUI() {
        // The collect state comes from preferences, defaulting to false when absent, not from a
        // field.
        setCollect((Boolean) SharedPreferencesUtil.get(ViewUtil.getContext(), "isCollect", false));
        setFocus(relation);
        // The first call builds CommentShareAdapter, wraps it for header and footer support,
        // installs the wrapper and adds the header. Later calls only redraw, so the header keeps
        // the share data it was built with.
        if (mAdapter == null) {
            mAdapter = new CommentShareAdapter(shareCommentItems, this);
            mAdapter.setOnItemClickListener(new ShareInfoCommentClickListener(this));
            mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
            recyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
            RecyclerViewUtils.addHeaderView(recyclerView, createHeadView());
        } else {
            mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    private View createHeadView() {
        View headView = View.inflate(this, R.layout.share_info_head, null);
        ImageView profileImg = (ImageView) headView.findViewById(R.id.profile_img);
        TextView profileName = (TextView) headView.findViewById(R.id.profile_name);
        TextView timeText = (TextView) headView.findViewById(R.id.time);
        TextView scanText = (TextView) headView.findViewById(R.id.scan);
        ImageView daRenImg = (ImageView) headView.findViewById(R.id.ic_daren);
        TextView titleText = (TextView) headView.findViewById(R.id.tv_title);
        TextView contentText = (TextView) headView.findViewById(R.id.tv_content);
        LinearLayout images = (LinearLayout) headView.findViewById(R.id.ll_images);
        // Kept in a field so that code outside this method can reach the like label.
        tv_like = (TextView) headView.findViewById(R.id.tv_like);
        ImageLoadProxy.displayImage(share.usericon, profileImg);
        if (TextUtils.isEmpty(share.username)) {
            // Without a username the author shows as "樱桃客" plus the user id, for example "樱桃客17".
            profileName.setText("樱桃客" + share.userid);
        } else {
            profileName.setText(share.username);
        }
        profileImg.setOnClickListener(new ShareInfoAuthorClickListener(this));
        profileName.setOnClickListener(new ShareInfoAuthorClickListener(this));
        timeText.setText(share.sharetime);
        // read is parsed with a default of 0: "1500" shows "1000+" and "1000" shows as is.
        // Unparsable text such as "abc" counts as 0 and is shown raw.
        if (DataUtils.parseInt(share.read, 0) > 1000) {
            scanText.setText("1000+");
        } else {
            scanText.setText(share.read);
        }
        // Null, or any level other than "person" and "expert", gets the daren badge.
        if ("person".equals(share.userlevel)) {
            daRenImg.setVisibility(View.GONE);
        } else if ("expert".equals(share.userlevel)) {
            daRenImg.setImageResource(R.mipmap.ic_zhuanjia);
        } else {
            daRenImg.setImageResource(R.mipmap.ic_daren);
        }
        titleText.setText(share.sharetitle);
        contentText.setText(share.sharesubject);
        if (share.imageurls != null) {
            // Each image fills the width and keeps its aspect through adjustViewBounds, and
            // message_image_default shows until it loads. The index i tells
            // ShareInfoImageClickListener which image was tapped.
            for (int i = 0; i < share.imageurls.size(); i++) {
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                ImageLoadProxy.displayImage(share.imageurls.get(i).url, image, R.mipmap.message_image_default);
                image.setOnClickListener(new ShareInfoImageClickListener(this, i));
                images.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        // The count comes from share.agree; when agree is "yes", makeAgree then replaces this text
        // with "已点赞".
        tv_like.setText("喜欢~" + share.agree);
        if ("yes".equals(agree)) {
            makeAgree(tv_like);
        }
        tv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // agree is read at tap time, so a change to the field after the header is built
                // still blocks a repeat like.
                if (!"yes".equals(agree)) {
                    doAgree();
                }
            }
        });
        return headView;
    }

    /**
     * Stores "yes" under "agree" plus the share id and marks the label as liked.
     */
    final void makeAgree(TextView textView) {
        // For share 42 the key is "agree42".
        SharedPreferencesUtil.put(this, "agree" + share.shareid, "yes");
        Drawable drawable = ViewUtil.getDrawable(R.mipmap.ic_like);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null); //设置左图标
        textView.setText("已点赞");
        textView.setTextColor(ViewUtil.getColor(R.color.red_main));
    }

    /**
     * Changes only the label and the icon. Stored state is untouched.
     */
    final void setCollect(boolean isCollect) {
        if (isCollect) {
            tv_collect.setText("已收藏");
            tv_collect.setTextColor(ViewUtil.getColor(R.color.red_main));
            iv_collect.setImageResource(R.mipmap.ic_has_collect);
        } else {
            tv_collect.setText("收藏");
            tv_collect.setTextColor(ViewUtil.getColor(R.color.dark_grey));
            iv_collect.setImageResource(R.mipmap.ic_collect);
        }
    }

    /**
     * "2" and "3" show the author as followed; any other relation as not followed.
     */
    final void setFocus(String relation) {
        if ("2".equals(relation) || "3".equals(relation)) {
            tv_focus.setText("已关注");
            tv_focus.setTextColor(ViewUtil.getColor(R.color.red_main));
            iv_focus.setImageResource(R.mipmap.ic_has_fouces);
        } else {
            tv_focus.setText("关注");
            tv_focus.setTextColor(ViewUtil.getColor(R.color.dark_grey));
            iv_focus.setImageResource(R.mipmap.ic_fouces);
        }
    }

    /*
    悬浮分享框
     */
    final void configShare() {
        // Every call creates a new dialog, and all five buttons route to this activity's onClick.
        shareDialog = DialogManager.createDialog(ShareInfoActivity.this, R.layout.share_item, R.style.common_dialog, 0);
        shareDialog.show();
        shareDialog.findViewById(R.id.iv_WeiXin).setOnClickListener(ShareInfoActivity.this);
        shareDialog.findViewById(R.id.iv_WeiXin_Circle_of_friends).setOnClickListener(ShareInfoActivity.this);
        shareDialog.findViewById(R.id.iv_Tqq).setOnClickListener(ShareInfoActivity.this);
        shareDialog.findViewById(R.id.iv_Sina).setOnClickListener(ShareInfoActivity.this);
        shareDialog.findViewById(R.id.iv_close).setOnClickListener(ShareInfoActivity.this);
    }

    /**
     * The buttons of the share panel.
     */
    @Override
    public void onClick(View view) {
        SHARE_MEDIA platform;
        switch (view.getId()) {
            case R.id.iv_WeiXin:
                platform = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.iv_WeiXin_Circle_of_friends:
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case R.id.iv_Tqq:
                platform = SHARE_MEDIA.QQ;
                break;
            case R.id.iv_Sina:
                platform = SHARE_MEDIA.SINA;
                break;
            // iv_close and any other id land here: the panel closes and nothing is shared.
            default:
                shareDialog.dismiss();
                return;
        }
        // The link is shareurl plus the type, articleId and userid query parameters, and the
        // thumbnail is shareBitMap as prepared by queryUserShare. The panel stays open after
        // share().
        new ShareAction(ShareInfoActivity.this)
                .setPlatform(platform)
                .setCallback(mUmShareListener)
                .withTitle(share.sharetitle)
                .withTargetUrl(share.shareurl + "?type=browser&articleId=" + share.shareid + "&userid=" + share.userid)
                .withText(share.sharesubject)
                .withMedia(new UMImage(ShareInfoActivity.this, shareBitMap))
                .share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK, so a return from a platform app reaches
        // mUmShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    public void showLoadFooterView() {
        RecyclerViewStateUtils.setFooterViewState(this, recyclerView,
                shareCommentItems.size(),
                LoadingFooter.State.Loading, null);
    }

    public void hideFooterView() {
        RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
    }

    public void showEndFooterView() {
        RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.TheEnd);
    }

    /**
     * 显示 mRecyclerView
     */
    public void showRecyclerView() {
        // These checks skip setVisibility when the state already matches.
        if (swipeRefreshLayout.getVisibility() != View.VISIBLE) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏 mRecyclerView
     */
    public void hideRecyclerView() {
        if (swipeRefreshLayout.getVisibility() != View.GONE) {
            swipeRefreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示空白页; a tap on it retries (ShareInfoRetryListener).
     */
    public void showEmptyBackground(String emptyMsg) {
        // Unlike the other toggles, this always sets the visibility and replaces the message text.
        mEmptyLayout.setVisibility(View.VISIBLE);
        mErrorMessage.setText(emptyMsg);
    }

    /**
     * 隐藏空白页
     */
    public void hideEmptyBackground() {
        if (mEmptyLayout.getVisibility() != View.GONE) {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }
}
