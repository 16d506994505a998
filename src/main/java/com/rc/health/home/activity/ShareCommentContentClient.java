/*
 * Web view client for the shared content page in ShareCommentActivity. Link clicks go first to the
 * activity's JavaScript bridge, and the WebView loads them only when the bridge declines. Each
 * time a page finishes loading, the client gives the recycler view its header-and-footer adapter
 * and adds headView as the list header.
 */
package com.rc.health.home.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rc.health.helper.utils.RecyclerViewUtils;
import com.rc.health.lib.utils.LogUtils;

import java.net.URLDecoder;

class ShareCommentContentClient
  extends WebViewClient
{
  final ShareCommentActivity activity;
  final View headView;
  
  ShareCommentContentClient(ShareCommentActivity activity, View headView)
  {
    this.activity = activity;
    this.headView = headView;
  }
  
  /**
   * Always returns true, so the WebView never loads the URL itself. The bridge gets the URL decoded
   * as UTF-8 (the raw URL if decoding fails); any other link is loaded as it is.
   */
  public boolean shouldOverrideUrlLoading(WebView webView, String url)
  {
    // The undecoded URL is kept, because a link the bridge does not handle is loaded in its
    // original form.
    String link = url;
    try
    {
      // If decoding throws, url keeps its raw value and processing continues.
      url = URLDecoder.decode(url, "UTF-8");
    }
    catch (Exception e) {}
    LogUtils.log("logtag", "shouldOverrideUrlLoading url=" + url);
    // let the JavaScript bridge handle the URL first
    if (!this.activity.javaScript.handleUrl(webView, url)) {
      webView.loadUrl(link);
    }
    return true;
  }
  
  public void onPageStarted(WebView webView, String url, Bitmap favicon)
  {
    super.onPageStarted(webView, url, favicon);
  }
  
  /**
   * The adapter and header view are attached only once the page has loaded.
   */
  public void onPageFinished(WebView webView, String url)
  {
    super.onPageFinished(webView, url);
    // The adapter is set before the header is added.
    this.activity.recyclerView.setAdapter(this.activity.mHeaderAndFooterRecyclerViewAdapter);
    RecyclerViewUtils.addHeaderView(this.activity.recyclerView, this.headView);
  }
}
