/*
 * Drives the slide-out menu panel of the main activity. It shows the current user's avatar, name,
 * fan/focus/collection counts, points, and level and sex badges, and opens other screens when a
 * row is tapped. initView binds the views, initEvent wires them to onClick, and initData either
 * takes the local path when no user id is stored or paints cached account info and queries the
 * server. The server reply fills string fields, and a handler message then pushes them into the
 * views through refreshViews. Bus events trigger reloads, refreshes or the sign dialog, whose
 * share button opens a share dialog; its icons route back through onClick to start a share.
 */
package com.rc.health.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rc.health.LMEvent;
import com.rc.health.MainActivity;
import com.rc.health.R;
import com.rc.health.account.activity.CollectionActivity;
import com.rc.health.account.activity.FansActivity;
import com.rc.health.account.activity.FocusActivity;
import com.rc.health.account.activity.LoginActivity;
import com.rc.health.account.activity.MyCommentsActivity;
import com.rc.health.account.activity.MyShareActivity;
import com.rc.health.account.activity.PersonalDataActivity;
import com.rc.health.account.activity.WebViewActivity;
import com.rc.health.account.bean.UserInfoBean;
import com.rc.health.helper.Integral.IntegralActivity;
import com.rc.health.auxiliary.Message.MessageActivity;
import com.rc.health.auxiliary.Setupthe.SetuptheActivity;
import com.rc.health.data.DataManager;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.base.BaseFragment;
import com.rc.health.helper.utils.ImageLoadProxy;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.home.dao.CollectDao;
import com.rc.health.home.dao.ConcernDao;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.ToastUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.rc.health.helper.view.CircleImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * This fragment is the single click listener for both the menu rows and the share dialog's icons,
 * so onClick dispatches on view id across both layouts.
 */
public class LeftFragment extends BaseFragment implements View.OnClickListener {

	private RelativeLayout directMessagesLayout;
	private RelativeLayout commentsLayout;
	private TextView loginButton;
	private RelativeLayout fansLayout;
	private RelativeLayout focusLayout;
	private RelativeLayout collectionLayout;
	private RelativeLayout headLayout;
	private RelativeLayout modifyLayout;
	private RelativeLayout setupLayout;
	private TextView integralLabel;
	private CircleImageView profileImage;
	private TextView fansCountText;
	private TextView focusCountText;
	private TextView collectionCountText;
	private TextView usernameText;
	private TextView integralCountText;
	private ImageView sexIcon;
	private ImageView rightArrow;
	private ImageView closeButton;
	private ImageView levelIcon;
	private LinearLayout backLayout;
    /**
     * Holds the last successful "data" object from the user info reply; it is replaced on each
     * successful query.
     */
    JSONObject userData;
    /**
     * Null until showShareDialog runs; the close case in onClick and every shareListener callback
     * dismiss it, so they rely on that method having run first.
     */
    Dialog shareDialog;
    String userName;
    ArrayList<UserInfoBean> userInfoList = new ArrayList<>();

	@Override
	protected int getLayoutResourceId() {
		// Subscribes to the default bus as a side effect of supplying the layout; onDestroy holds
		// the matching unregister, so handleEvent may run at any time in between.
		EventBus.getDefault().register(this);
		return R.layout.layout_menu;
	}

	@Override
	protected void initView() {
		// Views come from getView(), so this must run after the base class has inflated the
		// layout.
		directMessagesLayout  = (RelativeLayout) getView().findViewById(R.id.rl_direct_messages);
		commentsLayout  = (RelativeLayout) getView().findViewById(R.id.rl_comments);
		loginButton = (TextView) getView().findViewById(R.id.bt_login);
		fansLayout  = (RelativeLayout) getView().findViewById(R.id.rl_fans);
		focusLayout  = (RelativeLayout) getView().findViewById(R.id.rl_focus);
		collectionLayout  = (RelativeLayout) getView().findViewById(R.id.rl_collection);
		headLayout  = (RelativeLayout) getView().findViewById(R.id.rl_head_click);
		modifyLayout = (RelativeLayout) getView().findViewById(R.id.rl_Modify);
		setupLayout = (RelativeLayout) getView().findViewById(R.id.rl_set_up_the);
		integralLabel = (TextView) getView().findViewById(R.id.tv_integral);
		profileImage = (CircleImageView) getView().findViewById(R.id.profile_image);
		fansCountText = (TextView) getView().findViewById(R.id.tv_number_fans);
		focusCountText = (TextView) getView().findViewById(R.id.tv_number_focus);
		collectionCountText = (TextView) getView().findViewById(R.id.tv_number_collection);
		usernameText = (TextView) getView().findViewById(R.id.tv_linmao);
		integralCountText = (TextView) getView().findViewById(R.id.tv_number_integral);
		sexIcon = (ImageView) getView().findViewById(R.id.iv_sex);
		rightArrow = (ImageView) getView().findViewById(R.id.right_arrow);
		closeButton = (ImageView) getView().findViewById(R.id.iv_close);
		levelIcon = (ImageView) getView().findViewById(R.id.iv_level);
		backLayout = (LinearLayout) getView().findViewById(R.id.ll_back);
	}

	@Override
	protected void initData() {
		// Shows the cached avatar at once, before any server reply arrives.
		ImageLoadProxy.displayImage(DataManager.getInstance().getAccountInfo().getHeadImageUrl(),profileImage);
		// An empty stored user id means no account, so only the local path runs. Otherwise
		// refreshViews paints cached values, with counts still null before the first reply, and
		// loadUserInfo fetches fresh ones.
		if (TextUtils.isEmpty(DataManager.getUserId())) {
			loadLocalData();
		}else{
			refreshViews();
			loadUserInfo();
		}

	}

	@Override
	protected void initEvent() {
		directMessagesLayout.setOnClickListener(this);
		commentsLayout.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		fansLayout.setOnClickListener(this);
		focusLayout.setOnClickListener(this);
		collectionLayout.setOnClickListener(this);
		headLayout.setOnClickListener(this);
		modifyLayout.setOnClickListener(this);
		setupLayout.setOnClickListener(this);
		integralLabel.setOnClickListener(this);
		backLayout.setOnClickListener(this);
	}

	public void loadUserInfo() {
		// The callback only stores values into fields and leaves every view update to the handler
		// through message 1100000.
		ServiceEngine.getInstance().getApiUser().queryUserInfo(DataManager.getUserId(), DataManager.getUserId(), new ResponseHandler() {
					@Override
					public void onResponse(int statusCode,String errorMessage,JSONObject jsonObject) {
						// A status other than 200 does nothing: no message is posted, so the views
						// keep their previous values.
						if (statusCode == 200) {
							try {
								// A missing key makes getString throw part way. For example, if
								// "collect" is absent, fans and concern are updated while collect
								// and later fields keep older values, yet the refresh message
								// below is still sent.
								if (jsonObject.getInt("code") == ErrorCode.SUCCESS) {
									userData = jsonObject.getJSONObject("data");
									fansNum = userData.getString("fans");
									concernNum =userData.getString("concern");
									collectNum = userData.getString("collect");
									integralNum = userData.getString("integral");
									userLevel = userData.getString("userlevel");
									userName = userData.getString("username");
									sex = userData.getString("sex");
								}
							} catch (Exception e) {
								LogUtils.logException("AppLog",e);
							}
							handler.sendEmptyMessage(1100000);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Title, text and launcher bitmap are built on every click, even for plain navigation
		// rows, because the share cases below use them.
		String sTitle = ViewUtil.getString(R.string.app_name);
		String sContent = ViewUtil.getString(R.string.app_desc);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher);
		UMImage image = new UMImage(getActivity(), bitmap);
		switch (v.getId()) {
			case R.id.ll_back:
				((MainActivity)getActivity()).getSlidingMenu().toggle();
				break;
			case R.id.rl_head_click:
				startActivity(new Intent(getActivity(),PersonalDataActivity.class));
				break;
			case R.id.rl_fans:
				startActivity(new Intent(getActivity(),FansActivity.class));
				break;
			case R.id.rl_focus:
				startActivity(new Intent(getActivity(), FocusActivity.class));
				break;
			case R.id.tv_integral:
				startActivity(new Intent(getActivity(),IntegralActivity.class));
				break;
			case R.id.iv_close:
				// Reached only from the share dialog's close icon, because initEvent does not
				// register a listener for the menu's own close view.
				shareDialog.dismiss();
				break;
			case R.id.bt_login:
				startActivity(new Intent(getActivity(),LoginActivity.class));
				break;
			case R.id.rl_collection:
				startActivity(new Intent(getActivity(),CollectionActivity.class));
				break;
			case R.id.rl_Modify:
				// Row ids do not match their targets here: the modify row opens the message
				// screen, and the direct-messages row below opens the user's shares.
				startActivity(new Intent(getActivity(),MessageActivity.class));
				break;
			case R.id.rl_direct_messages:
				startActivity(new Intent(getActivity(),MyShareActivity.class));
				break;
			case R.id.rl_comments:
				startActivity(new Intent(getActivity(),MyCommentsActivity.class));
				break;
			case R.id.rl_set_up_the:
				startActivity(new Intent(getActivity(),SetuptheActivity.class));
				break;
			case R.id.iv_WeiXin:
				// The four share cases differ only in platform. They all use the same title, text,
				// target page and launcher image, and they report through shareListener.
				new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener)
						.withTitle(sTitle)
						.withTargetUrl("http://www.app.example:8080/sharepage/share.html")
						.withText(sContent).withMedia(image).share();
				break;
			case R.id.iv_WeiXin_Circle_of_friends:
				new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener)
						.withText(sContent).withTitle(sTitle)
						.withTargetUrl("http://www.app.example:8080/sharepage/share.html")
						.withMedia(image).share();
				break;
			case R.id.iv_Tqq:
				new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener)
						.withText(sContent)
						.withTitle(sTitle).withTargetUrl("http://www.app.example:8080/sharepage/share.html")
						.withMedia(image).share();
				break;
			case R.id.iv_Sina:
				new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.SINA).setCallback(shareListener)
						.withText(sContent).withTitle(sTitle)
						.withTargetUrl("http://www.app.example:8080/sharepage/share.html")
						.withMedia(image).share();
				break;
		}
	}

	/**
	 * Each callback closes the share dialog first, then chooses a toast by comparing the enum's
	 * name string.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA media) {
			shareDialog.dismiss();
			// Platforms not matched here, such as QQ, get no toast from onResult.
			if (media.name().equals("WEIXIN")) {
				ToastUtils.show2(getActivity(), "微信分享成功");
			} else if (media.name().equals("WEIXIN_CIRCLE")) {
				ToastUtils.show2(getActivity(), "朋友圈分享成功");
			} else if (media.name().equals("SINA")) {
				ToastUtils.show2(getActivity(), "新浪微博分享成功");
			}
		}

		@Override
		public void onError(SHARE_MEDIA media, Throwable t) {
			shareDialog.dismiss();
			// Only the platform name is logged.
			LogUtils.logMessage("AppLog", media.name());
		}

		@Override
		public void onCancel(SHARE_MEDIA media) {
			shareDialog.dismiss();
			if (media.name().equals("QQ")) {
				ToastUtils.show2(getActivity(), "QQ分享成功");
				LogUtils.logMessage("AppLog", media.name());
			}
		}
	};

	/**
	 * Filled from the server reply in loadUserInfo and read by refreshViews; each stays null until
	 * the first successful reply that contains its key.
	 */
	String fansNum;
	String concernNum;
	String collectNum;
	String integralNum;
	String userLevel;
	String sex;
	// Refreshes the views once the user info request has completed
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Any other message code is ignored. The no-argument Handler runs this on the
				// looper of the thread that constructed the fragment.
				case 1100000:
					refreshViews();
					break;
			}
		}
	};

	public void refreshViews() {
		// Login state decides the login button, arrow and level icon, while an empty user id
		// decides whether the counts show 0 or the fetched values.
		boolean success = DataManager.getInstance().getRunningInfo().isLogin();
		String logo = DataManager.getInstance().getAccountInfo().getHeadImageUrl();
		if (success) {
			usernameText.setText(DataManager.getInstance().getAccountInfo().getUserName());
			// When the cached account has no name, this falls back to the name from the last
			// server reply, which may still be null.
			if (TextUtils.isEmpty(usernameText.getText())) {
				usernameText.setText(userName);
			}
			ImageLoadProxy.displayImage(logo, profileImage);
			loginButton.setVisibility(View.GONE);
			integralCountText.setText(integralNum);
			rightArrow.setVisibility(View.VISIBLE);
		} else {
			usernameText.setText(userName);
			ImageLoadProxy.displayImage(logo, profileImage);
			loginButton.setVisibility(View.VISIBLE);
			integralCountText.setText(integralNum);
            rightArrow.setVisibility(View.GONE);
		}
		// Replaces the avatar with a default only when the cached URL is empty and a sex is known.
		// For example, URL "" with sex "female" shows the female default, and an unrecognised
		// value shows the generic one. logo.equals requires a non-null URL.
		if (logo.equals("")&&sex!=null) {
			if (sex.equals("male")) {
				profileImage.setImageResource(R.mipmap.icon_defaultmale);
			}else if(sex.equals("female")){
				profileImage.setImageResource(R.mipmap.icon_defaultfemale);
			}else{
				profileImage.setImageResource(R.mipmap.ic_default);
			}
		}
		// With no user id the counts read 0, whatever the fields hold.
		if (TextUtils.isEmpty(DataManager.getUserId())) {
			fansCountText.setText(String.valueOf(0));
			focusCountText.setText(String.valueOf(0));
			collectionCountText.setText(String.valueOf(0));
        }else{
			fansCountText.setText(fansNum);
			focusCountText.setText(concernNum);
			collectionCountText.setText(collectNum);
		}
        if (success) {
            // The constant is compared first so that a null level, before any reply, falls to the
            // hidden branch.
            if ("lover".equals(userLevel)) {
                levelIcon.setVisibility(View.VISIBLE);
                levelIcon.setImageResource(R.mipmap.intelligent);
            } else if ("expert".equals(userLevel)) {
                levelIcon.setVisibility(View.VISIBLE);
                levelIcon.setImageResource(R.mipmap.ic_zhuanjia);
            } else {
                levelIcon.setVisibility(View.GONE);
            }
        }else {
            levelIcon.setVisibility(View.GONE);
		}
		// Any value other than male, female or empty leaves the icon's visibility as it was.
		if (sex!= null) {
			if (sex.equals("male")) {
				sexIcon.setVisibility(View.VISIBLE);
				sexIcon.setImageResource(R.mipmap.male);
			}else if(sex.equals("female")){
				sexIcon.setVisibility(View.VISIBLE);
				sexIcon.setImageResource(R.mipmap.female);
			}else if(sex.equals("")){
				sexIcon.setVisibility(View.GONE);
			}
		}
	}

	private String tempText;
	private void showSignDialog() {
		final Dialog dialog = DialogManager.createDialog(getActivity(), R.layout.dialog_sign_first, R.style.dialog,-2);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		// Makes the dialog 80% of the display width, e.g. 864 px on a 1080 px display, and sets
		// the window to 70% opacity.
		layoutParams.width = (int)(display.getWidth() * 0.8f);
		layoutParams.alpha = 0.7f;
		dialog.getWindow().setAttributes(layoutParams);
		ImageView closeView = (ImageView)dialog.findViewById(R.id.iv_close);
		ImageView exchangeView = (ImageView)dialog.findViewById(R.id.iv_commodityexcange);
		ImageView shareView = (ImageView)dialog.findViewById(R.id.iv_sharewihtfriends);
		dialog.show();

		//	关闭
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		//	分享
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Closes this dialog before opening the share dialog, so only one is on screen.
				showShareDialog();
			}
		});

		//	兑换积分商城
		exchangeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exchange button leaves this dialog open behind the web page.
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", "http://shop.example:8081/red-api/product/shop/index.html");
				startActivity(intent);
			}
		});
	}


	final void showShareDialog(){
		// Each call replaces the field with a new dialog, and the dismiss calls elsewhere act on
		// the latest one.
		shareDialog =  DialogManager.createDialog(getActivity(), R.layout.share_item, R.style.common_dialog , 0);
		shareDialog.show();
		// Icons route into this fragment's onClick, where their ids pick a share platform or close
		// the dialog.
		shareDialog.findViewById(R.id.iv_WeiXin).setOnClickListener(this);
		shareDialog.findViewById(R.id.iv_WeiXin_Circle_of_friends).setOnClickListener(this);
		shareDialog.findViewById(R.id.iv_Tqq).setOnClickListener(this);
		shareDialog.findViewById(R.id.iv_Sina).setOnClickListener(this);
		shareDialog.findViewById(R.id.iv_close).setOnClickListener(this);
	}

	@Subscribe
	public void handleEvent(LMEvent event) {
		// Codes are matched as raw numbers, and unlisted codes are ignored.
		switch (event.getCode()) {
			case 1000000:
				loadUserInfo();
				break;
			case 1000001:
			    refreshViews();
				// Forces the login button visible after the refresh, overriding the logged-in
				// branch that hides it.
				loginButton.setVisibility(View.VISIBLE);
				break;
			case 1000002:
				loadUserInfo();
				// Paints the current values at once; the reply to the query just started triggers
				// a second refresh with fresh ones.
				refreshViews();
				break;
			case 1000008:
				loadLocalData();
				break;
			case 1000013:
				showSignDialog();
				break;
			default:
				break;
		}
	}

	private void loadLocalData() {
		ConcernDao concernDao = new ConcernDao(getActivity());
        concernDao.listAll();
		CollectDao collectDao = new CollectDao(getActivity());
	}

	@Override
	public void onDestroy() {
		// Ends the subscription made in getLayoutResourceId, so handleEvent stops receiving events
		// once the fragment is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Closes a share dialog still open on return from another screen; null means no share
		// dialog was ever created.
		if(shareDialog != null){
			shareDialog.dismiss();
		}
		super.onResume();
	}
}
