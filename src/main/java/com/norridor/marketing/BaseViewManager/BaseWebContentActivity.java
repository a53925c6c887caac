/*
 * Activity base that shows web content in an injected WebView, with an empty-state view and the
 * inherited wait dialog. onCreate configures the WebView once: DOM storage and JavaScript on, no
 * cache, mixed content blocked, a JavaScript bridge, and a client that keeps link clicks inside
 * the view. showWebViews and showWebviewWithScrollview load a URL. onPageFinished dismisses the
 * dialog and hides the empty view, and onDestroy tears the WebView down.
 */
package com.norridor.marketing.BaseViewManager;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norridor.marketing.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * @描述： WebView相关操作    加载webView内容
 */
@ContentView(R.layout.layout_web_content)
public class BaseWebContentActivity<T> extends BaseActivity {

    @ViewInject(R.id.llEmpty_bg)
    protected LinearLayout llEmpty_bg;
    @ViewInject(R.id.tvEmpty_bg)
    protected TextView tvEmpty_bg;
    @ViewInject(R.id.web_frame_layout)
    protected FrameLayout web_frame_layout;
    @ViewInject(R.id.web_content)
    protected WebView web_view;

    protected Bundle mSavedInstanceState;
    private WebSettings webSettings;

    private final String webUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        // Runs after super.onCreate because it needs web_view already bound.
        initWebView();
    }

    /**
     * 加载Webview
     */
    public void showWebViews(String webUrl) {
        // An empty URL shows the empty view and loads nothing; otherwise the dialog shown here
        // stays up until onPageFinished dismisses it.
        if (webUrl.equals("")) {
            llEmpty_bg.setVisibility(View.VISIBLE);
        } else {
            llEmpty_bg.setVisibility(View.GONE);
            dialog.show();
            web_view.loadUrl(webUrl);
        }
    }

    /**
     * 加载Webview
     */
    public void showWebviewWithScrollview(String requestUrl) {
        // Shows placeholder text at once, then loads the real page 500 ms later through a Handler
        // on the current thread's looper.
        web_view.loadData("加载中...", "text/html; charset=UTF-8", "UTF-8");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // web_view is nulled in onDestroy, so this check skips the load if the activity
                // was destroyed during the delay.
                if (web_view != null) web_view.loadUrl(requestUrl);
            }
        }, 500); //延迟500毫秒
    }

    private void initWebView() {
        //是否可以滑动
        web_view.setScrollContainer(false);
        //是否显示滚动条
        web_view.setVerticalScrollBarEnabled(true);
        web_view.setHorizontalScrollBarEnabled(false);
        webSettings = web_view.getSettings();
        //设置支持DOM storage API
        webSettings.setDomStorageEnabled(true);
        //设置不加载网络缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //https页面不加载http内容
        if (Build.VERSION.SDK_INT >= 21) {
            // Mixed-content settings exist only from API 21; older versions keep their defaults.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //设置支持JavaScript调用
        webSettings.setJavaScriptEnabled(true);

        // Exposes JsInterface to page scripts as window.AndroidWebView; only its
        // @JavascriptInterface methods are callable from JavaScript.
        web_view.addJavascriptInterface(new JsInterface(), "AndroidWebView");  //给我的WebView设置与JS交互的回调接口
        //添加一个WebViewClient对象
        web_view.setWebViewClient(new ContentWebViewClient());
        //支持JS打开新窗口
        web_view.setWebChromeClient(new WebChromeClient());
    }

    public class JsInterface {

        //与JS交互时用到的方法，在JS里直接调用的
        @JavascriptInterface
        public void gotoNavigation(String url) {
            // startNavigation runs on a new background thread, so overrides must post any view
            // work to the main thread.
            new Thread() {
                @Override
                public void run() {
                    startNavigation();
                }
            }.start();
        }
    }

    public void startNavigation() {

    }

    //Android向JS发送消息（即从Android调用JS代码）
    public void sendInfoToJs(View view) {
        // Older devices use a javascript: URL, which returns no value; newer ones use
        // evaluateJavascript, whose callback receives the function's result.
        if (Build.VERSION.SDK_INT < 18) {
            web_view.loadUrl("javascript:callJS()");
        } else {
            web_view.evaluateJavascript("javascript:callJS()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    //这里的value即为JS里function的返回值
                }
            });
        }
    }

    //继承WebViewClient
    private class ContentWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        // 如何在浏览器内打开用户点击的超链接，而不是系统的浏览器
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each clicked link in this same WebView and returns true so the system does not
            // hand the link to another app.
            view.loadUrl(url);
            return true;
        }

        // onPageFinished 在web加载完成之后调用
        @Override
        public void onPageFinished(WebView view, String url) {
            // Closes the dialog opened by showWebViews; this also runs for pages loaded by the
            // other methods.
            dialog.dismiss();
            llEmpty_bg.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is hidden, destroyed and then nulled, so delayed loads find null and stop.
        web_view.setVisibility(View.GONE);
        web_view.destroy();
        web_view = null;
    }

}
