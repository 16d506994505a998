/*
 * Shows one shared health article: the body in a WebView inside a list header, followed by a paged
 * comment list, with a bottom bar for commenting, collecting the article and following its author,
 * plus like, rating and share-to-platform actions. The article comes from the intent or is fetched
 * by its id. queryUserShare then settles the like, rating, collect and follow state before the
 * comment query runs through handler and refreshUI rebuilds the header. Users without an id get
 * that state from SharedPreferences and the local DAOs, and everyone else gets it from the server.
 * Comments load 10 per page, with pager and hasMore driving the endless-scroll footer, and both
 * pull-to-refresh and the retry page start over at page 1. Server replies go to separate handler
 * and listener classes that are given this activity, and EventBus code 1000014 opens
 * ImagePagerActivity.
 */
package com.rc.health.home.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rc.health.Constants;
import com.rc.health.JavaScriptObject;
import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.account.activity.LoginActivity;
import com.rc.health.account.activity.UserInformationActivity;
import com.rc.health.data.DataManager;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.base.BaseJavaScript;
import com.rc.health.helper.utils.GsonTools;
import com.rc.health.helper.utils.ImageLoadProxy;
import com.rc.health.helper.utils.NoDoubleClickListener;
import com.rc.health.helper.utils.RecyclerViewUtils;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.helper.view.KeyboardListenRelativeLayout;
import com.rc.health.home.adapter.CommentShareAdapter;
import com.rc.health.home.bean.Collect;
import com.rc.health.home.bean.Concern;
import com.rc.health.home.bean.ImageInfo;
import com.rc.health.home.bean.ShareCommentItem;
import com.rc.health.home.bean.ShareListItem;
import com.rc.health.home.dao.CollectDao;
import com.rc.health.home.dao.ConcernDao;
import com.rc.health.home.recyle.CommentHeadView;
import com.rc.health.home.recyle.EndlessRecyclerOnScrollListener;
import com.rc.health.home.recyle.HeaderAndFooterRecyclerViewAdapter;
import com.rc.health.home.recyle.LoadingFooter;
import com.rc.health.home.recyle.RecyclerViewStateUtils;
import com.rc.health.lib.utils.DataUtils;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.NetUtils;
import com.rc.health.lib.utils.SharedPreferencesUtil;
import com.rc.health.service.ServiceEngine;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the swipe layout's refresh callback and one click handler shared by the header's like
 * and grade labels and the share dialog's icons. Every other view gets its own
 * NoDoubleClickListener instance.
 */
public class ShareCommentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

    /**
     * 1-based page number of the comment request. It is raised before the next page is asked for
     * (a scroll to the end after a full page) and goes back to 1 on refresh and on retry.
     */
    int pager = 1;
    /**
     * The comment query is posted through this handler, so it runs as a later message on the
     * thread that created the activity rather than inside the callback that asked for it. A loaded
     * page comes back as message 1100000, which refreshes the views.
     */
    Handler handler = new ShareCommentLoadHandler(this);
    private TextView title;
    private LinearLayout ll_back;
    private ImageView backimage;
    private LinearLayout ll_menu;
    private ImageView iv_menu;
    private WebView wb_content;
    private TextView tv_collect;
    private TextView tv_focus;
    private ImageView iv_collect;
    private ImageView iv_focus;
    private KeyboardListenRelativeLayout mSoftBoardListenLinearLayout;
    EditText et_comment;
    LinearLayout collect;
    LinearLayout focus;
    LinearLayout send;
    private LinearLayout ll_bottom;
    /**
     * Like state for this article: "no" means not liked yet and keeps the like tap active. For
     * users without an id it is read from SharedPreferences under "agree" plus the share id.
     */
    String agree;
    TextView tv_like;
    TextView tv_grade;
    /**
     * Rating state, used like agree: "no" leaves the grade label tappable, and any other value
     * shows it as rated. Users without an id read it from the key "scroe" plus the share id.
     */
    String scroe;
    List<ShareCommentItem> shareCommentItems = new ArrayList<>();
    CommentShareAdapter mAdapter;
    HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    /**
     * true while the last page was full (10 items), so the next scroll to the end requests another
     * page. false after a shorter page, when the end footer is shown instead.
     */
    boolean hasMore;
    BaseJavaScript javaScript;
    /**
     * Thumbnail handed to every share platform. queryUserShare sets it, either to the launcher
     * icon or, once it has loaded, to the article's first image.
     */
    Bitmap shareBitMap;
    /**
     * The article shown here. Nearly every method dereferences it, so it must be set, from the
     * intent or from the shareId lookup, before refreshUI, the share dialog or any bottom-bar
     * action runs.
     */
    ShareListItem share;
    /********************下拉刷新************************/
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    Dialog shareDialog;
    /**
     * Local follow records, used instead of the server when no user id is set. It is created in
     * initData before queryUserShare reads it.
     */
    ConcernDao concernDao;
    private CollectDao collectDao;
    /********************空视图************************/
    protected FrameLayout mEmptyLayout;
    protected TextView mErrorMessage;
    /**
     * Message code that queryUserShare sends to handler for users without an id, skipping the
     * server state query.
     */
    static final int GETCOMMENTLIS = 10086;



    @Override
    protected int getLayoutResourceId() {
        // EventBus registration happens whenever the base class asks for the layout id. onDestroy
        // undoes it, so onEvent only receives events while this activity is alive.
        EventBus.getDefault().register(this);
        return R.layout.activity_share_detail;

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Closes the share picker whenever the activity starts again, for example after returning
        // from a platform app that a share opened.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }

    }

    /**
     * Rebuilds the article header from share and the stored collect and follow flags, then either
     * creates the adapters on the first call or notifies the existing one. A new CommentHeadView
     * is made on every call, but only the first call sets the WebViewClient that attaches the list
     * and the header.
     */
    final void refreshUI() {
        // isCollect and isFocus are global keys, not per-article ones. For users without an id,
        // queryUserShare rewrites them from the local DAOs just before the comment query, so they
        // hold the current article's state.
        Boolean isCollect = (Boolean) SharedPreferencesUtil.get(ViewUtil.getContext(), "isCollect", false);
        setCollect(isCollect);
        Boolean isFocus = (Boolean) SharedPreferencesUtil.get(ViewUtil.getContext(), "isFocus", false);
        setFocus(isFocus);
        final View headView = new CommentHeadView(this);
        //头部视图
        ImageView profileImg = (ImageView) headView.findViewById(R.id.profile_img);
        TextView profileName = (TextView) headView.findViewById(R.id.profile_name);
        TextView timeText = (TextView) headView.findViewById(R.id.time);
        TextView scanText = (TextView) headView.findViewById(R.id.scan);
        ImageView daRenImg = (ImageView) headView.findViewById(R.id.ic_daren);
        RatingBar ratingBar = (RatingBar) headView.findViewById(R.id.ratingbar);
        // Only the first header is shown (onPageFinished below), so the labels stay that header's.
        if (mAdapter == null) {
            tv_like = (TextView) headView.findViewById(R.id.tv_like);
            tv_grade = (TextView) headView.findViewById(R.id.tv_grade);
        }
        ImageLoadProxy.displayImage(share.usericon, profileImg);
        if (TextUtils.isEmpty(share.username)) {
            // Without a user name, a placeholder is shown: the fixed prefix followed by the share
            // id, so share id 42 shows the prefix plus "42".
            profileName.setText("樱桃客" + share.shareid);
        } else {
            profileName.setText(share.username);

        }
        timeText.setText(share.sharetime);
        // A score that does not parse falls back to 0 stars.
        ratingBar.setRating(DataUtils.parseFloat(share.score,0.0f));
        // Read counts above 1000 are capped in the label: "1523" shows "1000+" and "87" shows
        // "87". A read value that does not parse counts as 0 and is shown unchanged.
        if (DataUtils.parseInt(share.read,0) > 1000) {
            scanText.setText("1000+");
        } else {
            scanText.setText(share.read);
        }
        // "person" hides the badge, "expert" shows the expert icon, and every other level shows
        // the other badge icon.
        if (share.userlevel.equals("person")) {
            daRenImg.setVisibility(View.GONE);
        } else if (share.userlevel.equals("expert")) {
            daRenImg.setImageResource(R.mipmap.ic_zhuanjia);
        } else {
            daRenImg.setImageResource(R.mipmap.ic_daren);
        }
        tv_grade.setOnClickListener(this);
        tv_like.setOnClickListener(this);
        // A null or "no" state leaves the label plain, and any other stored value paints it as
        // already rated or liked. The make methods also write that state back to
        // SharedPreferences.
        if (scroe != null && !scroe.equals("no")) {
            makeScroce(tv_grade);
        }
        if (agree != null && !agree.equals("no")) {
           makeAgree(tv_like);
        }

        //正文网页
        wb_content = (WebView) headView.findViewById(R.id.wb_content);
        wb_content.getSettings().setDefaultTextEncodingName("utf-8");
        wb_content.getSettings().setJavaScriptEnabled(true);
        wb_content.getSettings().setBuiltInZoomControls(false);
        wb_content.getSettings().setAppCacheEnabled(false);
        wb_content.getSettings().setDomStorageEnabled(true);
        wb_content.getSettings().setDatabaseEnabled(false);
        wb_content.setHorizontalScrollBarEnabled(false);
        wb_content.setVerticalScrollBarEnabled(false);
        if (!TextUtils.isEmpty(share.contenturl)) {
            wb_content.loadUrl(share.contenturl + "?type=rc&articleId=" + share.shareid + "&userid=" + share.userid);
        }

        // The first call creates the adapters, the bridge object and the WebViewClient, and later
        // calls only notify the existing adapter.
        if (mAdapter == null) {
            mAdapter = new CommentShareAdapter(shareCommentItems, this);
            mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
            //网页与JS交互对象
            javaScript = new JavaScriptObject();
            wb_content.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //网页中的链接在当前WebView中打开
                    if (!isContentHost(url)) {
                        // Navigating away from the content host drops the RCDirective bridge
                        // before the next page loads, so that page cannot reach it. onPageFinished
                        // adds it back only for content-host pages.
                        view.removeJavascriptInterface("RCDirective");
                    }
                    // The pattern is anchored: it needs http or https at the start and
                    // redcherry.html at the end, and find runs it against the whole URL.
                    String regex = "^http(s?)(W|\\w)*((?<!redcherry.html)%s)$";
                    Pattern pattern = Pattern.compile(String.format(regex, "redcherry.html"));
                    Matcher matcher = pattern.matcher(url);
                    // URLs that the pattern rejects are handled here: http and https ones load in
                    // this same WebView, and any other scheme is consumed without loading. Only
                    // matching URLs reach the default behavior.
                    if (!matcher.find()) {//不是redcherry.html页面
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            view.loadUrl(url);
                            return true;
                        }
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The bridge follows each finished page: it is attached for content-host pages
                    // and removed for any other.
                    if (isContentHost(url)) {
                        wb_content.addJavascriptInterface(javaScript, "RCDirective");
                    } else {
                        wb_content.removeJavascriptInterface("RCDirective");
                    }
                    LogUtils.log("RedCherry", "加载完之后的回调: " + url);
                    // The adapter and the header are attached only after a page finishes, so the
                    // list stays empty until the article body has loaded. Each finished page
                    // repeats both calls.
                    recyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
                    RecyclerViewUtils.addHeaderView(recyclerView, headView);
                }
            });
        } else {
            // Later refreshes keep the first header and its WebViewClient and only redraw the
            // comment rows.
            mAdapter.notifyDataSetChanged();

        }
        // Comment rows open the commenter's profile under the "userid" extra, while the avatar
        // below opens the author's profile under Constants.PROFILEINTOKEY.
        mAdapter.setOnItemClickListener(new CommentShareAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, ShareCommentItem item) {
                Intent intent = new Intent(ShareCommentActivity.this, UserInformationActivity.class);
                intent.putExtra("userid", item.userid);
                startActivity(intent);
            }
        });
        profileImg.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                Intent intent = new Intent(ShareCommentActivity.this, UserInformationActivity.class);
                intent.putExtra(Constants.PROFILEINTOKEY, share.userid);
                startActivity(intent);
            }
        });

    }

    private boolean isContentHost(String url) {
        if (url == null || share == null || TextUtils.isEmpty(share.contenturl)) {
            return false;
        }
        String pageHost = Uri.parse(url).getHost();
        String contentHost = Uri.parse(share.contenturl).getHost();
        return pageHost != null && pageHost.equalsIgnoreCase(contentHost);
    }

    /**
     * Marks the grade label as rated and stores "score" under "scroe" plus the share id. Readers
     * of that key only compare it with "no", so any stored value counts as rated.
     */
    final void makeScroce(TextView textView) {
        Drawable drawable = ViewUtil.getDrawable(R.mipmap.iv_grade);
        SharedPreferencesUtil.put(this, "scroe" + share.shareid, "score");
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null); //设置左图标
        textView.setText("已评分");
        textView.setTextColor(ViewUtil.getColor(R.color.red_main));
    }

    /**
     * Marks the like label as liked and stores "yes" under "agree" plus the share id. The value
     * matters only in that it is not "no".
     */
    final void makeAgree(TextView textView){
        SharedPreferencesUtil.put(this, "agree" + share.shareid, "yes");
        Drawable drawable = ViewUtil.getDrawable(R.mipmap.ic_like);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null); //设置左图标
        textView.setText("已点赞");
        textView.setTextColor(ViewUtil.getColor(R.color.red_main));

    }

    @Override
    protected void initView() {
        title = (TextView) findViewById(R.id.text);
        title.setText("健康正文");
        title.setTextColor(ViewUtil.getColor(R.color.red_main));
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        backimage = (ImageView) findViewById(R.id.backimage);
        backimage.setImageResource(R.mipmap.ic_back);
        ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
        iv_menu = (ImageView) findViewById(R.id.menuimage);
        iv_menu.setImageResource(R.mipmap.ic_share);
        et_comment = (EditText) findViewById(R.id.et_comment);
        mSoftBoardListenLinearLayout = (KeyboardListenRelativeLayout) findViewById(R.id.frame);
        collect = (LinearLayout) findViewById(R.id.ll_collect);
        focus = (LinearLayout) findViewById(R.id.ll_focus);
        send = (LinearLayout) findViewById(R.id.ll_send);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_focus = (TextView) findViewById(R.id.tv_focus);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        iv_focus = (ImageView) findViewById(R.id.iv_focus);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mEmptyLayout = (FrameLayout) findViewById(R.id.emptydeault_layout);
        mErrorMessage = (TextView) findViewById(R.id.errorMessage);
        // The screen starts in list mode, with the empty page hidden and the refresh layout that
        // holds the list shown.
        hideEmptyBackground();
        showRecyclerView();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // 启用下拉刷新
        swipeRefreshLayout.setEnabled(true);

    }

    @Override
    protected void initEvent() {
        //键盘挡屏事件
        mSoftBoardListenLinearLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout
                .IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                // Both keyboard states scroll to the index of the last comment, or to 0 when there
                // are none, so 5 comments scroll to position 4.
                switch (state) {
                    case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:
                        //键盘隐藏
                        int hidePosition = shareCommentItems.size() == 0 ? 0 : shareCommentItems.size() - 1;
                        recyclerView.smoothScrollToPosition(hidePosition);
                        break;
                    case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW:
                        int position = shareCommentItems.size() == 0 ? 0 : shareCommentItems.size() - 1;
                        recyclerView.smoothScrollToPosition(position);
                        //键盘显示
                        break;
                }
            }
        });
        ll_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                ShareCommentActivity.this.finish();
            }
        });
        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The send area turns red only when the text has something besides surrounding
                // whitespace. This only changes the color and never disables the button.
                if (TextUtils.isEmpty(et_comment.getText().toString().trim())) {
                    send.setBackgroundColor(ViewUtil.getColor(R.color.grey_ulight));
                } else {
                    send.setBackgroundColor(ViewUtil.getColor(R.color.red_main));
                }
            }
        });
        ll_menu.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                configShare();

            }
        });
        send.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // An empty user id means not logged in. Only the positive choice in the prompt
                // opens LoginActivity, and nothing is sent either way.
                if (TextUtils.isEmpty(DataManager.getUserId())) {
                    int choice = DialogManager.showTwoButtonDialog(ShareCommentActivity.this, "提示", "没有登录，是否跳转登录", "确定", "取消");
                    if (choice == DialogManager.RESULT_POSITIVE) {
                        Intent intent = new Intent();
                        intent.setClass(ShareCommentActivity.this, LoginActivity.class);
                        ShareCommentActivity.this.startActivity(intent);
                    }
                } else {
                    // Every plain space is removed before sending, including those inside the
                    // text, so "a b c" is sent as "abc". An input made only of spaces is refused
                    // with a toast.
                    String comment = et_comment.getText().toString().replaceAll(" ", "");
                    if (TextUtils.isEmpty(comment)) {
                        DialogManager.showToast(ShareCommentActivity.this, "写评论有助于你发现", 2000);
                    } else {
                        makeComment(comment);
                    }
                }

            }
        });
        collect.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // The current state comes from the global isCollect flag, not from the label, and
                // addCollect turns it around.
                boolean isCollect = (boolean) SharedPreferencesUtil.get(ShareCommentActivity.this, "isCollect", false);
                addCollect(isCollect);
            }
        });
        focus.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View view) {
                // The current state comes from the global isFocus flag, and addFocus turns it
                // around.
                boolean isFocus = (boolean) SharedPreferencesUtil.get(ShareCommentActivity.this, "isFocus", false);
                addFocus(isFocus);

            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /*
    悬浮分享框
     */
    final void configShare() {
        // A new dialog is created on each tap. Its five icons route to onClick, which shares or
        // closes it, and onStart closes it when this screen starts again.
        shareDialog = DialogManager.createDialog(ShareCommentActivity.this, R.layout.share_item, R.style.common_dialog, 0);
        shareDialog.show();
        shareDialog.findViewById(R.id.iv_WeiXin).setOnClickListener(ShareCommentActivity.this);
        shareDialog.findViewById(R.id.iv_WeiXin_Circle_of_friends).setOnClickListener(ShareCommentActivity.this);
        shareDialog.findViewById(R.id.iv_Tqq).setOnClickListener(ShareCommentActivity.this);
        shareDialog.findViewById(R.id.iv_Sina).setOnClickListener(ShareCommentActivity.this);
        shareDialog.findViewById(R.id.iv_close).setOnClickListener(ShareCommentActivity.this);
    }

    @Override
    protected void initData() {
        // share comes from the intent when the caller has it. Otherwise only shareId is given: the
        // record is fetched and parsed from the response's data. In that case the read count is
        // sent at once with an empty user id.
        share = getIntent().getParcelableExtra("share");
        String shareId = getIntent().getStringExtra("shareId");
        // Both DAOs are created before either branch so that queryUserShare can read them for
        // users without an id.
        concernDao = new ConcernDao(this);
        collectDao = new CollectDao(this);
        if (share != null) {
            addReadCount(share.shareid, share.userid); //添加count
            queryUserShare();
        } else {
            addReadCount(shareId, "");
            ServiceEngine.getInstance().getApiShare().queryShareInfo(shareId, new ShareCommentShareInfoHandler(this));
        }
    }


    @Override
    protected void initComplete() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_like:
                // A like is tried only when agree is "no" or empty. Once the article is liked, the
                // tap does nothing.
                if (agree.equals("no") || TextUtils.isEmpty(agree)) {
                    doAgree();
                }
                break;
            case R.id.tv_grade:
                // A rated state ignores the tap. Otherwise, a missing user id brings up the login
                // prompt and a present one opens the rating dialog.
                if (scroe.equals("no")) {
                    if (TextUtils.isEmpty(DataManager.getUserId())) {
                        int choice = DialogManager.showTwoButtonDialog(ShareCommentActivity.this, "提示", "没有登录，是否跳转登录", "确定", "取消");
                        if (choice == DialogManager.RESULT_POSITIVE) {
                            Intent intent = new Intent();
                            intent.setClass(ShareCommentActivity.this, LoginActivity.class);
                            ShareCommentActivity.this.startActivity(intent);
                        }
                    } else {
                        showRatingBarDialog();
                    }
                }
                break;
            case R.id.iv_close:
                shareDialog.dismiss();
                break;
            case R.id.iv_WeiXin:
                new ShareAction(ShareCommentActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(mUmShareListener)
                        .withTitle(share.sharetitle)
                        .withTargetUrl(share.shareurl + "?type=browser&articleId=" + share.shareid + "&userid=" + share.userid)
                        .withText(share.sharesubject)
                        .withMedia(new UMImage(ShareCommentActivity.this, shareBitMap))
                        .share();
                break;
            case R.id.iv_WeiXin_Circle_of_friends:
                new ShareAction(ShareCommentActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(mUmShareListener)
                        .withTargetUrl(share.shareurl + "?type=browser&articleId=" + share.shareid + "&userid=" + share.userid)
                        .withTargetUrl(share.contenturl)
                        .withText(share.sharesubject)
                        .withMedia(new UMImage(ShareCommentActivity.this, shareBitMap))
                        .share();
                break;
            case R.id.iv_Tqq:
               new ShareAction(ShareCommentActivity.this)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(mUmShareListener)
                        .withTitle(share.sharetitle)
                        .withTargetUrl(share.shareurl + "?type=browser&articleId=" + share.shareid + "&userid=" + share.userid)
                        .withText(share.sharesubject)
                        .withMedia(new UMImage(ShareCommentActivity.this, shareBitMap))
                        .share();

                break;
            case R.id.iv_Sina:
                new ShareAction(ShareCommentActivity.this)
                        .setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(mUmShareListener)
                        .withTitle(share.sharetitle)
                        .withTargetUrl(share.shareurl + "?type=browser&articleId=" + share.shareid + "&userid=" + share.userid)
                        .withText(share.sharesubject)
                        .withMedia(new UMImage(ShareCommentActivity.this, shareBitMap))
                        .share();
                break;
        }
    }

    /**
     * Shows the rating dialog and then runs a nested message loop on the calling thread. The
     * method does not return while the dialog is up, but the UI keeps handling events. The catch
     * absorbs the RuntimeException that ends the loop. The score and cancel listeners receive the
     * dialog so they can close it.
     */
    private void showRatingBarDialog() {
        final Dialog dialog = DialogManager.createDialog(ShareCommentActivity.this, R.layout.dialog_ratingbar_2button, 0, 0);
        // 跳出下面的 Looper.loop()
        dialog.setOnDismissListener(new ShareCommentScoreDismissListener(this));
        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        title.setText("评分");
        final RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.ratingbar);
        Button left = (Button) dialog.findViewById(R.id.btn_1);
        left.setText("取消");
        left.setOnClickListener(new ShareCommentScoreCancelListener(this, dialog));
        Button right = (Button) dialog.findViewById(R.id.btn_2);
        right.setText("确定");
        right.setOnClickListener(new ShareCommentScoreListener(this, ratingBar, dialog));
        dialog.show();
        try {
            Looper.getMainLooper();
            Looper.loop();
        } catch (RuntimeException e2) {

        }
    }

    /*
    点赞
     */
    private void doAgree() {
        // Sends the current user id, which may be empty, together with the article and its author.
        // The reply goes to ShareCommentAgreeHandler.
        ServiceEngine.getInstance().getApiShare().doAgree(DataManager.getUserId(), share.shareid, share.userid, new ShareCommentAgreeHandler(this));
    }

    /**
     * Counts one read. initData calls it with an empty author id when only shareId is known.
     */
    private void addReadCount(String shareId, String userId) {
        ServiceEngine.getInstance().getApiShare().addReadCount(DataManager.getUserId(), shareId, userId, new ShareCommentReadCountHandler(this));
    }

    /**
     * Counts one share of this article for the given platform type and requires share to be set.
     */
    final void addShareCount(String shareType) {
        ServiceEngine.getInstance().getApiShare().addShareCount(DataManager.getUserId(), share.shareid, shareType, share.userid, new ShareCommentShareCountHandler(this));
    }


    /*
    收藏
     */
    final void addCollect(final boolean isCollect) {
        // Own articles are refused. With an empty DataManager.getUserId() the local CollectDao is toggled.
        // Otherwise the server is sent "remove" when isCollect is true and "add" when it is false,
        // and the UI flips only on success.
        if (share.userid.equals(DataManager.getUserId())) {
            DialogManager.showToast(ShareCommentActivity.this, "不要收藏自己文章", 2000);
            return;
        }
        // The server payload is a one-element array such as [{"shareid":"42"}]. It is built before
        // the login check even though only the server path uses it.
        JSONArray shareIds = new JSONArray();
        Map map = new HashMap<String, String>();
        map.put("shareid", share.shareid);
        JSONObject object = new JSONObject(map);
        shareIds.put(object);
        String action = isCollect ? "remove" : "add";
        if (TextUtils.isEmpty(DataManager.getUserId())) {
            // share.shareid must parse as an int, or this throws NumberFormatException. An
            // existing local record is deleted; otherwise a new one is added with the article
            // serialized to JSON as its body.
            List<Collect> collectList = collectDao.listByshareId(Integer.parseInt(share.shareid));
            if (collectList.size() != 0) {
                collectDao.deleteCollect(collectList.get(0));
                SharedPreferencesUtil.put(ViewUtil.getContext(), "isCollect", !isCollect);
                setCollect(!isCollect);
                DialogManager.showShareDialog(ShareCommentActivity.this, "取消收藏", R.mipmap.ic_focus_sucess);
                // Event 1000008 is posted after each local change, and onEvent in this class
                // ignores that code.
                EventBus.getDefault().post(new LMEvent(1000008, ""));
                return;
            } else {
                Collect collect = new Collect();
                collect.setShareid(share.shareid);
                collect.setUserid(share.userid);
                Gson gson = new Gson();
                collect.setBody(gson.toJson(share));
                // If the insert returns 0, no branch returns, and the method goes on to the server
                // request below with the empty user id.
                boolean success = collectDao.addCollect(collect) != 0;
                if (success) {
                    setCollect(!isCollect);
                    DialogManager.showShareDialog(ShareCommentActivity.this, "收藏成功", R.mipmap.ic_collect_success);
                    SharedPreferencesUtil.put(ViewUtil.getContext(), "isCollect", !isCollect);
                    EventBus.getDefault().post(new LMEvent(1000008, ""));
                    return;
                }
            }
        }
        // The reply handler receives isCollect, the state before this action, and decides what the
        // UI shows.
        ServiceEngine.getInstance().getApiShare().doCollect(DataManager.getUserId(), shareIds, action, new ShareCommentCollectHandler(this, isCollect));
    }

    /*
    关注
     */
    final void addFocus(final boolean isFocus) {
        // Own profile is refused. With an empty DataManager.getUserId() the follow is kept in the
        // local ConcernDao only. Otherwise the server is sent "remove" when isFocus is true and "add"
        // when it is false, and the UI flips on success.
        if (share.userid.equals(DataManager.getUserId())) {
            DialogManager.showToast(ShareCommentActivity.this, "不要关注自己", 2000);
            return;
        }
        JSONArray shareIds = new JSONArray();
        // The follow payload is the author id as a number, such as [7], so share.userid must parse
        // as an int.
        shareIds.put(Integer.parseInt(share.userid));
        String action = isFocus ? "remove" : "add";
        if (TextUtils.isEmpty(DataManager.getUserId())) {
            List<Concern> concernList = concernDao.listByUserId(Integer.parseInt(share.userid));
            // A local follow record is removed at once. Without a record, a user-info request is
            // made and its handler receives isFocus, and the UI stays unchanged here.
            if (concernList.size() != 0) {
                concernDao.deleteCocern(concernList.get(0));
                setFocus(!isFocus);
                SharedPreferencesUtil.put(ViewUtil.getContext(), "isFocus", !isFocus);
                DialogManager.showShareDialog(ShareCommentActivity.this, "取消成功", R.mipmap.ic_focus_sucess);
                EventBus.getDefault().post(new LMEvent(1000008, ""));
                return;
            }
            //修改逻辑保持好一致,需要数据库同步;
            ServiceEngine.getInstance().getApiUser().queryUserInfo(share.userid, "", new ShareCommentUserInfoHandler(this, isFocus));
            return;
        }
        // The reply handler receives isFocus, the state before this action.
        ServiceEngine.getInstance().getApiShare().doConcern(DataManager.getUserId(), shareIds, action, new ShareCommentFollowHandler(this, isFocus));
    }
    /**
     * Only redraws the label and the icon. Callers write the isCollect flag themselves.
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
     * Only redraws the label and the icon. Callers write the isFocus flag themselves.
     */
    final void setFocus(boolean isFocus) {
        if (isFocus) {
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
    发布文章评论
     */
    final void makeComment(String comment) {
        // On success the new comment is inserted locally at the top of the list and the input is
        // cleared.
        ServiceEngine.getInstance().getApiShare().makeComment(DataManager.getUserId(), share.shareid, comment, new ShareCommentCommentHandler(this));
    }

    //主要的网络请求方法;
    public void queryUserShare() {

        // When offline, the list is hidden and the retry page is shown, and nothing else is reset
        // or requested.
        if (!NetUtils.isNetworkAvailable(this)) {
            hideRecyclerView();
            showEmptyBackground("网络飞走了！！！");
        } else {
            ll_bottom.setVisibility(View.VISIBLE);
            // The first image becomes the share thumbnail once it finishes loading in the
            // background, or the launcher icon if the load fails. Until then shareBitMap keeps its
            // previous value. Without images, the launcher icon is used.
            if (share.imageurls.size()!=0) {
                ImageLoadProxy.getImageLoader().loadImage(share.imageurls.get(0).url, new ShareCommentShareBitmapCallback(this));
            } else {
                shareBitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            }

            // Users without an id get all four states locally. Like and rating come from
            // per-article keys, and follow and collect come from the DAOs. The DAO results are
            // copied into the global isFocus and isCollect flags that refreshUI and the click
            // handlers read, and the comment query then starts at once.
            if (TextUtils.isEmpty(DataManager.getUserId())) {
                agree = (String) SharedPreferencesUtil.get(this, "agree" + share.shareid, "no");
                scroe = (String) SharedPreferencesUtil.get(this, "scroe" + share.shareid, "no");
                // Both ids must parse as ints here, as they must in addFocus and addCollect.
                List<Concern> concernList = concernDao.listByUserId(Integer.parseInt(share.userid));
                List<Collect> collectList = collectDao.listByshareId(Integer.parseInt(share.shareid));
                if (concernList != null && concernList.size() != 0) {
                    SharedPreferencesUtil.put(ViewUtil.getContext(), "isFocus", true);
                } else {
                    SharedPreferencesUtil.put(ViewUtil.getContext(), "isFocus", false);
                }
                if (collectList != null && collectList.size() != 0) {
                    SharedPreferencesUtil.put(ViewUtil.getContext(), "isCollect", true);
                } else {
                    SharedPreferencesUtil.put(ViewUtil.getContext(), "isCollect", false);
                }
                handler.sendEmptyMessage(GETCOMMENTLIS);
                return;
            }
            // Logged-in users get their state from the server, and the reply goes to
            // ShareCommentUserShareHandler.
            ServiceEngine.getInstance().getApiShare().queryUserShare(DataManager.getUserId(), share.shareid, share.userid, new ShareCommentUserShareHandler(this));
        }
    }

    final void queryShareCommentList() {
        // Requests page pager with a fixed size of "10", the same size that hasMore is judged
        // against. For example, pager 3 sends "3" and "10".
        ServiceEngine.getInstance().getApiShare().queryShareCommentList(share.shareid, pager + "", "10", new ShareCommentCommentListHandler(this));
    }

    /**
     * Loads the next page while hasMore is true, and otherwise shows the end footer.
     */
    public EndlessRecyclerOnScrollListener mOnScrollListener = new ShareCommentLoadMoreListener(this);

    /**
     * Shows the loading footer, passing the current comment count and no retry listener.
     */
    public void showLoadFooterView() {
        RecyclerViewStateUtils.setFooterViewState(this, recyclerView,
                shareCommentItems.size(),
                LoadingFooter.State.Loading, null);
    }

    /**
     * The Normal state shows no footer message.
     */
    public void hideFooterView() {
        RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
    }

    public void showEndFooterView() {
        RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.TheEnd);
    }

    public void showErrorFooterView() {
        RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.NetWorkError);
    }

    @Override
    public void onRefresh() {
        // Starts over at page 1 with an empty list. The endless-scroll listener is detached so
        // that no next page is requested while the first one reloads.
        pager = 1;
        shareCommentItems.clear();
        recyclerView.removeOnScrollListener(mOnScrollListener);
        queryUserShare();
    }



    /**
     * Receives the outcome of every share started from the dialog.
     */
    private UMShareListener mUmShareListener = new ShareCommentShareOutListener(this);


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share SDK so that it can complete flows that come back
        // from a platform app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示 mRecyclerView
     */
    public void showRecyclerView() {
        // Visibility changes only when it differs from the target. The refresh layout is what
        // holds the list.
        if (swipeRefreshLayout.getVisibility() != View.VISIBLE) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏 mRecyclerView
     */
    public void hideRecyclerView() {
        // Hiding the refresh layout hides the list together with its pull-to-refresh gesture.
        if (swipeRefreshLayout.getVisibility() != View.GONE) {
            swipeRefreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示空白页
     *
     * @param emptyMsg 空白页文案
     */
    public void showEmptyBackground(String emptyMsg) {
        // The text and the retry listener are set only when the page was not already visible, so a
        // second call while it is showing keeps the first message.
        if (mEmptyLayout.getVisibility() != View.VISIBLE) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mErrorMessage.setText(emptyMsg);
            mEmptyLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // Retry performs the same reset as onRefresh, and the empty page stays until
                    // hideEmptyBackground is called.
                    pager = 1;
                    shareCommentItems.clear();
                    recyclerView.removeOnScrollListener(mOnScrollListener);
                    queryUserShare();
                }
            });
        }
    }

    /**
     * 隐藏空白页
     */
    public void hideEmptyBackground() {
        if (mEmptyLayout.getVisibility() != View.GONE) {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onEvent(LMEvent event){
        // Only code 1000014 is handled: its data is JSON for ImageInfo, and the pager opens on
        // that image list at its given index. Other codes are ignored, including the 1000008 that
        // this class posts.
        switch (event.getCode()) {
            case 1000014:
                LogUtils.log("RedCherry", "显示: " + event.getData());
                ImageInfo image = GsonTools.fromJson(event.getData().toString(), ImageInfo.class);
                Intent intent = new Intent(ShareCommentActivity.this, ImagePagerActivity.class);
                intent.putExtra("image_urls", (Serializable) image.getImgScrs());
                intent.putExtra("image_index", image.getThisIndex());
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistering matches the registration made in getLayoutResourceId, and it is done
        // before the base class tears down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
