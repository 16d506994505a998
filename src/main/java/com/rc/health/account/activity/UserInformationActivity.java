/*
 * Shows a user's profile header and a paged list of that user's shares, with actions to follow or
 * unfollow, blacklist, and open follower, followee and share screens. The header is first filled
 * from intent extras, then replaced by the result of loadUserInfo. Network callbacks store results
 * in the userInfo and shareList fields and post message codes to messageHandler, which runs
 * updateUserInfoViews or updateShareList. onRefresh resets pageIndex to 1 and onLoad increments
 * it, while loadShares clears shareList only for page 1. Follow and blacklist calls go through
 * ServiceEngine and broadcast LMEvents on EventBus.
 */
package com.rc.health.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rc.health.LMEvent;
import com.rc.health.R;
import com.rc.health.account.bean.ListShareBean;
import com.rc.health.account.bean.QueryUserInfoBean;
import com.rc.health.data.DataManager;
import com.rc.health.dialog.DialogManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.imagepicker.ImagePickerActivity;
import com.rc.health.helper.utils.GsonTools;
import com.rc.health.helper.utils.ImageLoadProxy;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.helper.view.RefreshLayout;
import com.rc.health.home.activity.ShareInfoActivity;
import com.rc.health.lib.utils.ActivityUtils;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.NetUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;
import com.rc.health.helper.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserInformationActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RefreshLayout.OnLoadListener{

  private LinearLayout backLayout;

  private LinearLayout contentLayout;

  private LinearLayout headLayout;

  private ListView listView;

  FrameLayout emptyLayout;

  private ImageView levelIcon;

  private TextView integralText;

  private TextView emptyText;

  private TextView nameText;

  private TextView fansText;

  private TextView focusText;

  private ImageView profileImage;

  private TextView  shareText;

  private RelativeLayout fansLayout;

  private RelativeLayout focusLayout;

  private ImageView sexIcon;

  ImageView focusButton;

  private RelativeLayout shutDownLayout;

  private Handler handler;

  private TextView errorMessage;

  private TextView menuText;

  private  ImageView returnIcon;

  private RelativeLayout returnLayout;

  /**
   * Accumulates every fetched page. updateShareList hands this same list object to the adapter, so
   * rows appended here appear after notifyDataSetChanged without rebinding.
   */
  ArrayList<ListShareBean> shareList = new ArrayList<>();
  ArrayList<QueryUserInfoBean> userList = new ArrayList<>();

  private String userName;
  private String userIcon;
  private String integral;
  private String sex;
  private String userLevel;
  private String fansCount;
  private String concernCount;
  private String friendRelation;
  private String extraName;
  private String extraText;
  private String extraValue;

  /**
   * Passed as the action argument of doBlack in addToBlacklist.
   */
  private String addAction = "add";
  /**
   * Title, message and button texts for the two-button blacklist confirmation shown in onClick.
   */
  private String dialogTitle="黑名单";
  private String dialogMessage ="是否将该用户拉入黑名单？";
  private String cancelText = "取消";
  private String confirmText = "确定";

  /**
   * Created on the first update with a non-empty share list and reused after that.
   */
  private ListUserAdapter adapter;
  /**
   * userId is the profile being shown, read from the "userid" extra. nickname is filled from the
   * queried profile. flag is forwarded to the fans and focus screens and decides whether the
   * return-home control is active.
   */
  String userId;
  String nickname;
  String flag;


  /**
   * Routes codes from the network callbacks to view updates: 1100005 rebuilds the share list and
   * 1100004 refreshes the profile header. Any other code, such as 1100001 from addToBlacklist,
   * reaches the empty default branch.
   */
  Handler messageHandler = new android.os.Handler(){
    public void handleMessage(android.os.Message message){
      super.handleMessage(message);
      switch (message.what){
        case 1100005:
          updateShareList();
          break;
        case  1100004:
          updateUserInfoViews();
          break;
        default:
          break;
      }
    }
  };

  /**
   * Request code passed to startActivityForResult when the avatar is tapped.
   */
  public static final int PICK_IMAGE_REQUEST_CODE = 10000;


  RefreshLayout refreshLayout;
  /**
   * 1-based page number sent to queryShareList. It starts at 0, is set to 1 by onRefresh and is
   * incremented by onLoad.
   */
  int pageIndex;

  @Override
  protected int getLayoutResourceId() {
    return R.layout.activity_user_information;
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  protected void initView() {
    backLayout = (LinearLayout) findViewById(R.id.ll_back);
    shutDownLayout = (RelativeLayout) findViewById(R.id.shut_down);
    listView = (ListView) findViewById(R.id.lv_listview);
    emptyLayout = (FrameLayout) findViewById(R.id.emptydeault_layout);
    contentLayout = (LinearLayout) findViewById(R.id.ll_content);
    headLayout = (LinearLayout) findViewById(R.id.ll_head);
    handler = new Handler();
    errorMessage = (TextView) findViewById(R.id.errorMessage);
    returnIcon = (ImageView) findViewById(R.id.iv_return);
    menuText = (TextView) findViewById(R.id.menutext);
    errorMessage.setText("该用户暂无分享");

    // Registers this screen with ActivityUtils so that ActivityUtils.finishAll, called after
    // blacklisting or from the return-home control, also closes it.
    ActivityUtils.addActivity(this);

    shareText = (TextView) findViewById(R.id.tv_share);
    fansLayout = (RelativeLayout) findViewById(R.id.rl_fans);
    focusLayout = (RelativeLayout) findViewById(R.id.rl_focus);
    nameText = (TextView) findViewById(R.id.tv_name);
    profileImage = (ImageView) findViewById(R.id.profile_image);
    levelIcon = (ImageView) findViewById(R.id.iv_levels);
    integralText = (TextView)findViewById(R.id.integral);
    fansText = (TextView) findViewById(R.id.fans);
    focusText= (TextView) findViewById(R.id.focus);

    refreshLayout = (RefreshLayout) findViewById(R.id.swipe_refresh);
    returnLayout = (RelativeLayout)findViewById(R.id.ll_retern);
    sexIcon = (ImageView) findViewById(R.id.iv_sex);
    focusButton = (ImageView) findViewById(R.id.bt_focus);
    emptyText = (TextView) findViewById(R.id.text);

    initRefreshLayout();
  }

  /**
   * The activity itself serves as both the pull-to-refresh listener and the load-more listener.
   */
  private void initRefreshLayout(){
    refreshLayout.setColorSchemeColors(ViewUtil.getColor(R.color.colorPrimary), ViewUtil.getColor(R.color.colorAccent), ViewUtil.getColor(R.color.colorPrimaryDark));
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setOnLoadListener(this);
    returnLayout.setOnClickListener(this);
  }

  @Override
  protected void initEvent() {
    backLayout.setOnClickListener(this);
    fansLayout.setOnClickListener(this);
    focusLayout.setOnClickListener(this);
    profileImage.setOnClickListener(this);
    shutDownLayout.setOnClickListener(this);
    focusButton.setOnClickListener(this);
    // Tapping the empty state retries. It swaps back to the list container, shows the spinner and
    // reruns onRefresh.
    emptyLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        emptyLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        // setRefreshing is posted to the view's queue so that it runs after the current pass
        // instead of immediately.
        refreshLayout.post(new Runnable() {
          @Override
          public void run() {
            refreshLayout.setRefreshing(true);
          }
        });
        onRefresh();
      }
    });
    fansLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(UserInformationActivity.this, FansActivity.class);
        intent.putExtra("userid",userId);
        intent.putExtra("name",nickname);
        intent.putExtra("flag", flag);
        startActivity(intent);
      }
    });


    focusLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(UserInformationActivity.this,FocusActivity.class);
        intent.putExtra("userid",userId);
        intent.putExtra("name",nickname);
        intent.putExtra("flag", flag);
        startActivity(intent);
      }
    });
  }

  @Override
  protected void initData() {
    Intent intent = getIntent();
    userName= getIntent().getStringExtra("username");
    userIcon=getIntent().getStringExtra("usericon");
    integral =getIntent().getStringExtra("integral");
    sex = getIntent().getStringExtra("sex");
    userLevel = getIntent().getStringExtra("userlevel");
    fansCount = getIntent().getStringExtra("fans");
    concernCount = getIntent().getStringExtra("concern");
    nameText.setText(userName);
    integralText.setText(integral);
    fansText.setText(fansCount);
    focusText.setText(concernCount);
    ImageLoadProxy.displayImage(userIcon, profileImage);
    // Here the "userlevel" extra is loaded as an image source. updateUserInfoViews later replaces
    // the icon with a resource chosen by level name.
    ImageLoadProxy.displayImage(userLevel, levelIcon);

    userId = getIntent().getStringExtra("userid");
    flag = intent.getStringExtra("flag");
    // A null or empty flag hides the return-home icon and makes its layout unclickable, so the
    // ll_retern case in onClick cannot fire.
    if (TextUtils.isEmpty(flag)){
      returnIcon.setVisibility(View.GONE);
      returnLayout.setClickable(false);
    }
    else {
      returnIcon.setVisibility(View.VISIBLE);
      returnLayout.setClickable(true);

    }

    // When the viewed id equals the logged-in user's id, the header reads "my shares", and the
    // blacklist and follow controls are hidden.
    if (userId!=null &&userId.equals(DataManager.getUserId()) )
    {
      shareText.setText("我的分享");
    }


    if (userId!=null && userId.equals(DataManager.getUserId()) )
    {
     shutDownLayout.setVisibility(View.GONE);
      shutDownLayout.setClickable(false);
    }

    if (userId!=null &&userId.equals(DataManager.getUserId()))
    {
      focusButton.setVisibility(View.GONE);
    }

    refreshLayout.post(new Runnable() {
      @Override
      public void run() {
        refreshLayout.setRefreshing(true);
      }
    });
    // Both requests start together and may answer in either order. Each response posts its own
    // message, so the header and the list update independently.
    loadUserInfo();
    onRefresh();
  }

  @Override
  protected void initComplete() {

  }

  //根据用户间的关系设置关注按钮
  final void setFocusIcon(ImageView focusImage,String relation)
  {
    if (relation.equals("2"))
    {
      focusImage.setImageDrawable(ViewUtil.getDrawable(R.mipmap.has_been_focused_on1));
    }
    else if (relation.equals("3"))
    {
      focusImage.setImageDrawable(ViewUtil.getDrawable(R.mipmap.focus_on_each_other1));
    }
    else {
      focusImage.setImageDrawable(ViewUtil.getDrawable(R.mipmap.focus_on1));
    }

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()){
      //返回键
      case R.id.ll_back:
        UserInformationActivity.this.finish();
        break;
      //拉黑功能
      case R.id.shut_down:
        // The returned value is compared with RESULT_POSITIVE. On confirm, the request is sent and
        // finishAll runs at once, without waiting for the server's answer.
        int result = DialogManager.showTwoButtonDialog(UserInformationActivity.this,dialogTitle,dialogMessage,confirmText,cancelText);
        if (result == DialogManager.RESULT_POSITIVE){
          addToBlacklist();
          ActivityUtils.finishAll();
        }
        break;
      case  R.id.profile_image:
        Intent intent = new Intent(this, ImagePickerActivity.class);
        intent.putExtra("pickmode",false);
        // The current avatar URL (the extras' one until the profile has arrived) is passed with
        // pickmode false. The result returns under PICK_IMAGE_REQUEST_CODE.
        intent.putExtra("icon",  userInfo != null ? userInfo.usericon : userIcon);
        startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);

        break;
      case R.id.bt_focus:
        //请求数据
        final String relation = userInfo.relation;
        LogUtils.debug("RedCherry","点击关注");
        JSONArray array = new JSONArray();
        // The target id is parsed to an int and sent as a one-element JSON array.
        array.put(Integer.parseInt(userId));
        String action = "";
        // Relation "1" sends "add". Every other value sends "remove".
        if (relation.equals("1")){
          action = "add";
        }
        else {
          action = "remove";
        }
        ServiceEngine.getInstance().getApiShare().doConcern(DataManager.getUserId(), array, action, new ResponseHandler() {
          @Override
          public void onResponse(int code, String msg, JSONObject jo) {
            try {
              if (code == 200) {
                int respCode = jo.getInt("code");
                if (respCode == ErrorCode.SUCCESS) {
                  // After a remove from "2" or "3", the local state is set to "1" without reading
                  // response data. After an add, the server's new relation in data[0] is used; for
                  // example, "2" shows has_been_focused_on1 and is stored for the next tap.
                  if (relation.equals("2")||relation.equals("3")){
                    userInfo.relation = "1";
                    setFocusIcon(focusButton,"1");
                  }
                  else {
                    JSONArray data = jo.getJSONArray("data");
                    JSONObject object = data.getJSONObject(0);
                    final String relation = object.getString("relation");
                    setFocusIcon(focusButton,relation);
                    userInfo.relation = relation;
                  }

                }
                // Posted for every HTTP 200, whether or not respCode was SUCCESS.
                EventBus.getDefault().post(new LMEvent(1000000, ""));
              }
            } catch (Exception e) {
              LogUtils.error("RedCherry",e);
            }
          }
        });
        break;
      //返回首页
      case R.id.ll_retern:
        // Closes every activity registered with ActivityUtils, including this one.
        ActivityUtils.finishAll();
        break;
      //点击粉丝栏
      case R.id.rl_fans:
        Intent fansIntent = new Intent(this,FansActivity.class);
        fansIntent.putExtra("userid", userId);
         fansIntent.putExtra("flag",flag);
        startActivity(fansIntent);
        break;
      //点击关注栏
      case R.id.rl_focus:
        Intent focusIntent = new Intent(this,FocusActivity.class);
        focusIntent.putExtra("userid", userId);
        focusIntent.putExtra("flag", flag);
        startActivity(focusIntent);
        break;
    }
  }

  //请求拉黑功能
  public void addToBlacklist() {
    JSONArray array = new JSONArray();
    array.put(Integer.parseInt(userId));
    ServiceEngine.getInstance().getApiShare().doBlack(DataManager.getUserId(), addAction, array, new ResponseHandler() {
      @Override
      public void onResponse(int code, String msg, JSONObject jo) {
        if(code == 200){
          try {
              int respCode = jo.getInt("code");
              if (respCode == ErrorCode.SUCCESS) {
                Toast.makeText(UserInformationActivity.this,"拉黑成功", Toast.LENGTH_SHORT).show();
              }
            } catch(Exception e){

            }
          messageHandler.sendEmptyMessage(1100001);
          EventBus.getDefault().post(new LMEvent(1000002,""));
        }
      }
    });
  }

  /**
   * Null until the first successful queryUserInfo. onClick and updateUserInfoViews read it, and
   * the follow callback updates its relation.
   */
  QueryUserInfoBean userInfo;
  public void loadUserInfo() {
    // Arguments are the viewed user's id first, then the logged-in user's id.
    ServiceEngine.getInstance().getApiUser().queryUserInfo(userId, DataManager.getUserId(), new ResponseHandler() {
      @Override
      public void onResponse(int code, String msg, JSONObject jo) {
        if (code == 200) {
          try {
            int respCode = jo.getInt("code");
            if (respCode == ErrorCode.SUCCESS) {
              JSONObject jObjuserinfo = jo.getJSONObject("data");
              userInfo = GsonTools.fromJson(jObjuserinfo.toString(), QueryUserInfoBean.class);
              nickname = userInfo.username;
            }
            // Stops the spinner even when respCode is not SUCCESS. A parse exception skips this
            // call.
            refreshLayout.setRefreshing(false);
          } catch (Exception e) {
            LogUtils.error("RedCherry",e);
          }
          // Posted 500 ms after any HTTP 200, even a failed one. updateUserInfoViews returns early
          // while userInfo is still null.
          messageHandler.sendEmptyMessageDelayed(1100004, 500);
        }
      }
    });
  }

  public void loadShares() {
    // Requests page pageIndex with a page size of "10" for the viewed user. The two empty strings
    // are passed through as given.
    ServiceEngine.getInstance().getApiShare().queryShareList(DataManager.getUserId(), userId, "", "", pageIndex+"",  "10", new ResponseHandler() {
      @Override
      public void onResponse(int code, String msg, JSONObject jo) {
        if (code == 200) {
          try {
            int respCode = jo.getInt("code");
            if (respCode == ErrorCode.SUCCESS) {
              // Page 1 replaces the list and later pages append to it. For example, a refresh
              // loads 10 items, one load-more brings page 2, and the list then holds 20.
              if (pageIndex == 1) {
                shareList.clear();
              }
              JSONArray shareArray = jo.getJSONArray("data");
              for (int i = 0; i < shareArray.length(); i++) {
                ListShareBean shareResult = GsonTools.fromJson(shareArray.get(i).toString(), ListShareBean.class);
                shareList.add(shareResult);
              }
            }
            refreshLayout.setLoading(false);
            refreshLayout.setRefreshing(false);
          } catch (Exception e) {
            LogUtils.error("RedCherry",e);
          }
          // Sent after any HTTP 200. updateShareList then chooses between the list and the empty
          // state by the list's size.
          messageHandler.sendEmptyMessage(1100005);
        }
      }
    });
  }

  @Override
  public void onRefresh() {
    if(!NetUtils.isNetworkAvailable(this)) {
      errorMessage.setText(R.string.no_internet_connection);
      refreshLayout.setVisibility(View.GONE);
      emptyLayout.setVisibility(View.VISIBLE);
    }
    refreshLayout.postDelayed(new Runnable() {
      @Override
      public void run() {
        pageIndex = 1;
        loadShares();
        refreshLayout.setRefreshing(false);
      }
    }, 1000);
  }

  //上拉加载更多
  @Override
  public void onLoad() {
    messageHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        pageIndex++;
        if (pageIndex != 0) {
          loadShares();
        } else {
          Toast.makeText(getApplicationContext(), "没有更多数据",Toast.LENGTH_SHORT).show();
        }
      }
    }, 2000);
  }

  /**
   * Replaces the extras-based header with the queried profile. The name is kept when username is
   * null. Relation "1", "2" and "3" show the matching follow icon, "self" hides the button, and
   * other values leave it unchanged.
   */
  public void updateUserInfoViews() {
    if (userInfo == null) return;
    if (userInfo.username != null) {
      nameText.setText(userInfo.username);
    }
    integralText.setText(userInfo.integral);
    fansText.setText(userInfo.fans);
    focusText.setText(userInfo.concern);
    ImageLoadProxy.displayImage(userInfo.usericon, profileImage);
    String sex = userInfo.sex == null ? "" : userInfo.sex;
    if (userInfo.relation !=null){
      if (userInfo.relation.equals("1")){
        focusButton.setVisibility(View.VISIBLE);
        focusButton.setImageResource(R.mipmap.focus_on1);
      }
      else if (userInfo.relation.equals("2")){
        focusButton.setVisibility(View.VISIBLE);
        focusButton.setImageResource(R.mipmap.has_been_focused_on1);
      }
      else if (userInfo.relation.equals("3")){
        focusButton.setVisibility(View.VISIBLE);
        focusButton.setImageResource(R.mipmap.focus_on_each_other1);
      }
      else if (userInfo.relation.equals("self")){
        focusButton.setVisibility(View.GONE);
        focusButton.setClickable(false);
      }
    }

    // An empty usericon with a known sex overrides the image loaded above with a default avatar
    // chosen by sex. usericon must be non-null here.
    if (userInfo.usericon.equals("") && userInfo.sex!=null){
      if (userInfo.sex.equals("male"))
        profileImage.setImageResource(R.mipmap.icon_defaultmale);
      else if (userInfo.sex.equals("female"))
        profileImage.setImageResource(R.mipmap.icon_defaultfemale);
      else
        profileImage.setImageResource(R.mipmap.ic_default);
    }
    // A null sex was normalized to "" above, so it hides the sex icon. Values other than "male",
    // "female" and "" leave the icon as it was.
    if (sex.equals("male")){
      sexIcon.setVisibility(View.VISIBLE);
      sexIcon.setImageResource(R.mipmap.male);
    }
    else if (sex.equals("female")){
      sexIcon.setVisibility(View.VISIBLE);
      sexIcon.setImageResource(R.mipmap.female);
    }
    else if (sex.equals("")){
      sexIcon.setVisibility(View.GONE);
    }
    // "person" hides the level badge, "lover" shows one badge, and any other value shows the
    // other. userlevel must be non-null.
    if (userInfo.userlevel.equals("person")){
      levelIcon.setVisibility(View.GONE);
    }
    else if (userInfo.userlevel.equals("lover")){
      levelIcon.setVisibility(View.VISIBLE);
      levelIcon.setImageResource(R.mipmap.ic_daren);
    }
    else {
      levelIcon.setVisibility(View.VISIBLE);
      levelIcon.setImageResource(R.mipmap.ic_zhuanjia);
    }
  }

  /**
   * On the first non-empty result, creates the adapter and points it at shareList itself through
   * setData; the empty list given to the constructor is replaced at once. Later calls only notify.
   * An empty list hides the list and shows the empty layout.
   */
  public void updateShareList() {
    if (shareList.size() != 0) {
      if (adapter == null){
        adapter = new ListUserAdapter(new ArrayList<ListShareBean>(), this);
        adapter.setData(shareList);
        listView.setAdapter(adapter);
      }
      else {
        adapter.notifyDataSetChanged();
      }

      refreshLayout.setVisibility(View.VISIBLE);
      emptyLayout.setVisibility(View.GONE);
    } else {
      refreshLayout.setVisibility(View.GONE);
      emptyLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Applies both the header and the list updates in one call.
   */
  public void refreshViews() {
    updateUserInfoViews();
    updateShareList();
  }

  /**
   * Renders share rows from the list it references. Item ids are simply positions.
   */
  public class ListUserAdapter extends BaseAdapter
  {

    ArrayList<ListShareBean> shares = new ArrayList<ListShareBean>();
    private Context context;

    public ListUserAdapter(ArrayList<ListShareBean> shares,Context context)
    {
      this.shares = shares;
      this.context = context;
    }

    public void setData(ArrayList<ListShareBean> shares){
      this.shares = shares;
      notifyDataSetChanged();
    }
    @Override
    public int getCount() {
      return shares.size();
    }

    @Override
    public Object getItem(int position) {
      return shares.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Holder holder = null;
      if (convertView == null){
        convertView = LayoutInflater.from(context).inflate(R.layout.item_userinfo,null);
        holder = new Holder();
        holder.findViews(convertView);
        holder.setListeners();
        convertView.setTag(holder);
      }
      else {
        holder = (Holder) convertView.getTag();
      }
      // Binding runs on every call because rows are recycled and may show a different share each
      // time.
      holder.bind(position);
      return convertView;
    }

    /**
     * Caches one row's views. It also stores the bound position, so the click listener attached
     * once at inflation opens whichever share the row currently shows.
     */
    public class Holder {
      RelativeLayout itemLayout;
      CircleImageView avatar;
      TextView nameText;
      TextView timeText;
      TextView starText;
      TextView commentText;
      TextView readText;
      TextView contentText;
      TextView labelText;
      ImageView shareImage;
      ImageView levelIcon;
      ImageView sexIcon;
      int position;


      public void findViews(View view){
        avatar = (CircleImageView) view.findViewById(R.id.profile_img);
        nameText = (TextView) view.findViewById(R.id.profile_name);
        timeText = (TextView) view.findViewById(R.id.time);
        starText = (TextView) view.findViewById(R.id.star);
        readText = (TextView) view.findViewById(R.id.tv_scan);
        contentText = (TextView) view.findViewById(R.id.weibo_Content);
        shareImage = (ImageView) view.findViewById(R.id.share_image);
        itemLayout = (RelativeLayout) view.findViewById(R.id.ll_all);
        commentText = (TextView) view.findViewById(R.id.tv_comment);
        levelIcon = (ImageView) view.findViewById(R.id.iv_level);
        sexIcon = (ImageView) view.findViewById(R.id.sex);
      }

      /**
       * A share with images shows its first image URL. Without images, null is passed so the
       * recycled row does not keep an old picture. userlevel and usericon must be non-null. The
       * "lover" badge here uses the intelligent resource rather than the header's ic_daren.
       */
      public void bind(int position){
        this.position =  position;
        ListShareBean information = shares.get(position);
        nameText.setText(information.username);
        ImageLoadProxy.displayImage(information.usericon, avatar);
        timeText.setText(information.sharetime);
        starText.setText("喜欢~"+information.agree);
        readText.setText("阅读~"+information.read);
        commentText.setText("评论~"+information.comment);
        contentText.setText(information.sharesubject);
        if (information.imageurls.size() != 0){
            ImageLoadProxy.displayImage(information.imageurls.get(0).url,shareImage);
        } else ImageLoadProxy.displayImage(null, shareImage);
        if (information.userlevel.equals("person")){
          levelIcon.setVisibility(View.GONE);
        }
        else if (information.userlevel.equals("lover")){
          levelIcon.setVisibility(View.VISIBLE);
          levelIcon.setImageResource(R.mipmap.intelligent);
        }
        else {
          levelIcon.setVisibility(View.VISIBLE);
          levelIcon.setImageResource(R.mipmap.ic_zhuanjia);
        }
        // As in the header, an empty usericon with a known sex swaps in a default avatar by sex.
        if (information.usericon.equals("") && information.sex !=null){
          if (information.sex.equals("male"))
            avatar.setImageResource(R.mipmap.icon_defaultmale);
          else if (information.sex.equals("female"))
            avatar.setImageResource(R.mipmap.icon_defaultfemale);
          else
            avatar.setImageResource(R.mipmap.ic_default);
        }

        if (information.sex != null){
          if (information.sex.equals("male")){
            sexIcon.setVisibility(View.VISIBLE);
            sexIcon.setImageResource(R.mipmap.male);
          }
          else if (information.sex.equals("female")){
            sexIcon.setVisibility(View.VISIBLE);
            sexIcon.setImageResource(R.mipmap.female);
          }
          else if (information.sex.equals("")){
            sexIcon.setVisibility(View.GONE);
          }
        }

      }

      /**
       * Called once per inflated row. At click time, it reads the holder's current position and
       * passes that share's shareid to ShareInfoActivity as "shareId".
       */
      public void setListeners()
      {
        itemLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent =  new Intent();
            intent.setClass(UserInformationActivity.this, ShareInfoActivity.class);
            intent.putExtra("shareId", shares.get(position).shareid);
            startActivity(intent);
          }
        });
      }
    }
  }
}
