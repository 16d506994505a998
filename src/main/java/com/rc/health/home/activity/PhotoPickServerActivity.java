/*
 * Lets the user tick pictures from their earlier uploads. initData reads the caller's selection,
 * attaches the grid adapter and, when a network is available, starts queryPictures. queryPictures
 * fetches 30 URLs per page, appends new ones to urls, and calls itself for the next page while
 * pages come back full. Grid taps toggle URLs in selected, capped by countPhotos, and the menu
 * label shows the running total. The menu button returns selected; back finishes with no result.
 */
package com.rc.health.home.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.data.DataManager;
import com.rc.health.helper.base.BaseActivity;
import com.rc.health.helper.utils.ImageLoadProxy;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.lib.utils.NetUtils;
import com.rc.health.lib.utils.ToastUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从原来上传的图片中选择: the user's earlier uploads, from the server's picture list.
 * "default_result" is the caller's current selection: its pictures are shown ticked and can't be
 * picked again, and its photos count towards the limit of 8. 完成 returns the newly ticked URLs
 * under "select_result".
 */
public class PhotoPickServerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The cap counts the caller's photos as well as those ticked here.
     */
    private static final int MAX_TOTAL = 8;
    /**
     * A reply of exactly this many items triggers a request for the next page.
     */
    private static final int PAGE_SIZE = 30;

    private LinearLayout ll_back, ll_menu;
    private TextView menutext, errorMessage;
    private GridView gridView;
    private PictureAdapter adapter;

    /**
     * Can hold the "000000" entry, which countPhotos skips.
     */
    private ArrayList<String> defaultPaths;
    /**
     * URLs in arrival order with no duplicates; grid positions index into this list.
     */
    private ArrayList<String> urls = new ArrayList<>();
    /**
     * Only URLs ticked on this screen; a caller's path is never added, because taps on those
     * return early.
     */
    private ArrayList<String> selected = new ArrayList<>();
    /**
     * Page number sent to the server, starting at 1.
     */
    private int page = 1;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_photo_pick_server;
    }

    @Override
    protected void initView() {
        ((ImageView) findViewById(R.id.backimage)).setImageResource(R.mipmap.ic_back);
        ((TextView) findViewById(R.id.text)).setText("已上传的图片");
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
        menutext = (TextView) findViewById(R.id.menutext);
        errorMessage = (TextView) findViewById(R.id.errorMessage);
        gridView = (GridView) findViewById(R.id.gridView);
    }

    @Override
    protected void initEvent() {
        ll_back.setOnClickListener(this);
        ll_menu.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = urls.get(position);
                // A picture already in the caller's selection stays ticked and cannot be toggled
                // here.
                if (defaultPaths.contains(url)) {
                    return;
                }
                // Unticking is checked before the cap, so a user already at the limit can still
                // remove a picture.
                if (selected.contains(url)) {
                    selected.remove(url);
                } else if (countPhotos() >= MAX_TOTAL) {
                    ToastUtils.show2(PhotoPickServerActivity.this, "最多只能选择" + MAX_TOTAL + "张图片");
                    return;
                } else {
                    selected.add(url);
                }
                // Label and ticks are both redrawn after every accepted change.
                updateMenu();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initData() {
        // Null when the caller passed no selection; replaced by an empty list so contains and
        // countPhotos still work.
        defaultPaths = getIntent().getStringArrayListExtra("default_result");
        if (defaultPaths == null) {
            defaultPaths = new ArrayList<>();
        }
        adapter = new PictureAdapter();
        gridView.setAdapter(adapter);
        updateMenu();
        // With no network, only the message shows and no request is sent; the grid stays empty.
        if (!NetUtils.isNetworkAvailable(this)) {
            showMessage("没有网络连接");
            return;
        }
        queryPictures();
    }

    @Override
    protected void initComplete() {
    }

    /** Photos of the caller's selection (the "000000" add tile is not one) plus those ticked here. */
    private int countPhotos() {
        // Example: caller paths ["a", "b", "000000"] with one picture ticked here gives 1 + 2 = 3.
        int count = selected.size();
        for (String path : defaultPaths) {
            if (!"000000".equals(path)) {
                count++;
            }
        }
        return count;
    }

    private void updateMenu() {
        menutext.setText("完成(" + countPhotos() + "/" + MAX_TOTAL + ")");
    }

    private void showMessage(String msg) {
        errorMessage.setText(msg);
        errorMessage.setVisibility(View.VISIBLE);
    }

    /** Loads the pages one after another until a short page ends the list. */
    final void queryPictures() {
        // Page number and size go to the server as strings.
        ServiceEngine.getInstance().getApiShare().queryResPictureList(DataManager.getUserId(), "" + page, "" + PAGE_SIZE, new ResponseHandler() {
            @Override
            public void onResponse(int httpCode, String rawJson, JSONObject response) {
                try {
                    // getInt throws when "code" is absent; the catch then logs it and the failure
                    // message path below runs.
                    if (httpCode == 200 && response.getInt("code") == ErrorCode.SUCCESS) {
                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            // Each entry may be an object with a "url" field or a plain string;
                            // optString gives "" for a missing value, so such entries are skipped.
                            String url = item != null ? item.optString("url") : array.optString(i);
                            // The contains check keeps URLs that repeat across pages from
                            // appearing twice.
                            if (url.length() > 0 && !urls.contains(url)) {
                                urls.add(url);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Example: 30 items request page 2; 12 items end the chain. A final page
                        // of exactly 30 costs one more request that returns fewer.
                        if (array.length() == PAGE_SIZE) {
                            page++;
                            queryPictures();
                        } else if (urls.isEmpty()) {
                            showMessage("还没有上传过图片");
                        }
                        // Returning here skips the failure message that follows.
                        return;
                    }
                } catch (Exception e) {
                    LogUtils.error("RedCherry", e);
                }
                // A failed later page keeps the pictures already shown and shows no message.
                if (urls.isEmpty()) {
                    showMessage("加载失败");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_menu:
                Intent data = new Intent();
                // Caller paths are not included; the result holds only pictures newly ticked on
                // this screen.
                data.putStringArrayListExtra("select_result", selected);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public String getItem(int position) {
            return urls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses a recycled cell when there is one, so every field is reset below for the
                // new position.
                convertView = LayoutInflater.from(PhotoPickServerActivity.this).inflate(R.layout.item_photo_pick_server, parent, false);
            }
            String url = urls.get(position);
            ImageLoadProxy.displayImage(url, (ImageView) convertView.findViewById(R.id.imageView), R.mipmap.default_error);
            ((CheckBox) convertView.findViewById(R.id.cb_select)).setChecked(defaultPaths.contains(url) || selected.contains(url));
            return convertView;
        }
    }
}
