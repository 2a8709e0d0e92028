/*
 * Shows a page in an in-app WebView with a progress bar, a load-failure view, back navigation
 * through page history and a popup offering refresh or opening the page in an external browser.
 * startHtmlActivity writes the URL, name and app id into WebSpUtil, and initDatas reads the URL
 * back from there, so the screen loads whatever WebSpUtil holds at creation time. curUrl tracks
 * the latest page, and the retry and external-browser actions use it. The back stack built before
 * the user first touches the page or presses back is cleared once by cleanRootHistory.
 */
package com.jh.news.more.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.login.ILoginService;
import com.jh.news.R;
import com.jh.news.com.activity.NewsBaseActivity;
import com.jh.paymentcomponentinterface.model.CusTomTable;
import com.jh.utils.NetUtils;
import com.jh.utils.UrlResolution;
import com.jh.utils.WebSpUtil;

import java.util.Map;

/**
 * 使用内置chromeclient加载网页组件
 */
public class InternalChromeClient extends NewsBaseActivity implements OnClickListener, OnTouchListener {
    private WebView webView;
    /**
     * Latest URL set by the initial load or by a link followed inside the WebView; retry and "open
     * in browser" use it.
     */
    private String curUrl;
    private ProgressBar webProgress;
    private Button btnBack;//页面后退
    private Button btnOverFlow; //页面溢出页面容器(刷新和打开浏览器)
    private Button btnRefresh; //popupwindow中的刷新按钮
    private Button btnExternalWeb; //popupwindow中的"打开浏览器"按钮
    private PopupWindow mPop;
    private LinearLayout loadFail;
    private TextView custom_return_home;
    private TextView tvTitle, btnLeftBack;
    private TextView nonView;  //透明占位区域
    /**
     * True until cleanRootHistory first runs; after that history is never cleared again.
     */
    boolean root = true;

    /**
     * Prepares and launches this screen for a custom entry; the URL is rewritten only when it
     * starts with the configured BTPAddress prefix.
     */
    public static void startHtmlActivity(Context context, CusTomTable custom) {
        String url = custom.getHrefUrl();
        String appId = custom.getRelationId();
        if (!TextUtils.isEmpty(url) && url.startsWith(AddressConfig.getInstance().getAddress("BTPAddress"))) {
            Map<String, String> request = UrlResolution.URLRequest(url);
            if (request.keySet() != null) {
                // For each query key equal to "appId" ignoring case, a logged-in user's id is
                // appended as "&userId=", so a URL with both "appId" and "APPID" keys gets it
                // twice; logged-out users get no change.
                for (String key : request.keySet()) {
                    if (key.equalsIgnoreCase("appId")) {
                        if (ILoginService.getIntance().isUserLogin()) { //已登录时追加userId
                            String userId = ILoginService.getIntance().getLoginUserId();
                            url = url + "&userId=" + userId;
                        }
                    }
                }
            }
        }
        // The old custom values are cleared before the new ones are stored, because initDatas
        // loads the URL from WebSpUtil, not from the intent extra.
        WebSpUtil.getInstance().clearCustom();
        WebSpUtil.getInstance().setCustom_url(url);
        WebSpUtil.getInstance().setCustom_name(custom.getName());
        WebSpUtil.getInstance().setCustom_appId(appId);
        Intent intent = new Intent(context, InternalChromeClient.class);
        intent.putExtra("custom", custom);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_tg_html);
        buildComponents();
        bindListeners();
        initDatas();
        initPopupwindow();
    }

    private void buildComponents() {
        webView = (WebView) findViewById(R.id.webView);
        webProgress = (ProgressBar) findViewById(R.id.webProgress);
        custom_return_home = (TextView) findViewById(R.id.custom_return_home);
        loadFail = (LinearLayout) findViewById(R.id.custom_content_loading_faild);
        btnBack = (Button) findViewById(R.id.custom_return);
        btnOverFlow = (Button) findViewById(R.id.btnOverFlow);
        tvTitle = (TextView) findViewById(R.id.custom_title);
        btnLeftBack = (TextView) findViewById(R.id.btnLeftBack);
        nonView = (TextView) findViewById(R.id.nonView);
        custom_return_home.setVisibility(View.GONE);
        btnOverFlow.setVisibility(View.VISIBLE);
        btnLeftBack.setVisibility(View.VISIBLE);
        nonView.setVisibility(View.INVISIBLE);
    }

    private void bindListeners() {
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled for every page this WebView loads, including links followed inside
        // it.
        settings.setJavaScriptEnabled(true);

        custom_return_home.setOnClickListener(this);
        loadFail.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnLeftBack.setOnClickListener(this);
        btnOverFlow.setOnClickListener(this);
        webView.setOnTouchListener(this);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                curUrl = url;
                WebSpUtil.getInstance().setCustom_url(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webProgress.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error swaps the WebView for the failure layout, which is tapped to
                // retry.
                webView.setVisibility(View.GONE);
                loadFail.setVisibility(View.VISIBLE);

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                webProgress.setProgress(newProgress);
            }

        });

        // 首次触摸网页时清除初始加载的历史记录
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cleanRootHistory();
                return InternalChromeClient.this.onTouch(v, event);
            }
        });
    }


    private void initDatas() {
        boolean isLink = NetUtils.isNetworkConnected(getApplicationContext());
        // Without a network the failure layout is shown up front, but the stored URL is still
        // handed to loadUrl.
        if (!isLink) {
            webView.setVisibility(View.GONE);
            loadFail.setVisibility(View.VISIBLE);
        }
        webView.loadUrl(WebSpUtil.getInstance().getCustom_url());
        curUrl = WebSpUtil.getInstance().getCustom_url();
        tvTitle.setText("");
    }

    /**
     * 初始化popupwindow
     */
    private void initPopupwindow() {
        View view = getLayoutInflater().inflate(R.layout.popup_alert_dialog, null);
        // 创建PopupWindow对象，其中：
        // 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
        // 第三个参数是PopupWindow的高度
        mPop = new PopupWindow(view,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow是否能响应外部点击事件
        mPop.setOutsideTouchable(false);
        // 设置PopupWindow的透明背景
        mPop.setBackgroundDrawable(new ColorDrawable(0x00000000));

        btnRefresh = (Button) view.findViewById(R.id.btnRefresh);
        btnExternalWeb = (Button) view.findViewById(R.id.btnExternalWeb);

        btnRefresh.setOnClickListener(this);
        btnExternalWeb.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The return-home text and the left back button both close the screen, skipping any page
        // history.
        if (id == R.id.custom_return_home || id == R.id.btnLeftBack) {
            finish();
        } else if (id == R.id.custom_content_loading_faild) {
            if (NetUtils.isNetworkConnected(getApplicationContext())) {
                loadFail.setVisibility(View.GONE);
                // Loading about:blank before curUrl restarts the page fully rather than keeping
                // the failed page in place.
                webView.loadUrl("about:blank");
                webView.loadUrl(curUrl);
                webView.setVisibility(View.VISIBLE);
            } else {
                // Retry with no network only shows a "no network" toast and leaves the failure
                // layout visible.
                BaseToastV.getInstance(getApplicationContext()).showToastShort("暂无可用网络");
            }
            if (mPop != null && mPop.isShowing()) {
                mPop.dismiss();
            }
        } else if (id == R.id.btnRefresh) { //刷新按钮
            // Refresh reloads the current page and restores the WebView in case the failure layout
            // was showing.
            if (NetUtils.isNetworkConnected(getApplicationContext())) {
                loadFail.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            } else {
                BaseToastV.getInstance(getApplicationContext()).showToastShort("暂无可用网络");
            }

            if (mPop != null && mPop.isShowing()) {
                mPop.dismiss();
            }
        } else if (id == R.id.custom_return) { //标题栏返回箭头
            // History is cleaned before checking canGoBack, so on the first back press any pages
            // loaded before it no longer count and the screen finishes.
            cleanRootHistory();
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else if (id == R.id.btnOverFlow) { //显示刷新popupwindow
            // The overflow button toggles the popup: a second tap dismisses it, otherwise it drops
            // down below the button.
            if(mPop!=null){
                if (mPop.isShowing()) {
                    mPop.dismiss();
                } else {
                    mPop.showAsDropDown(btnOverFlow);
                }
            }
        } else if (id == R.id.btnExternalWeb) {
            // 打开浏览器
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(curUrl));
            // Opens curUrl with ACTION_VIEW so the system picks an app that can view it, then
            // closes the popup.
            this.startActivity(intent);
            mPop.dismiss();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back follows the same rule as the title bar arrow and returns true, so the base class
        // never sees the key press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cleanRootHistory();
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key release is also consumed, matching onKeyDown.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == webView)
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mPop != null && mPop.isShowing()) {
                    mPop.dismiss();
                }
            }
        return false;
    }


    /**
     * Runs its body at most once: the first call clears the WebView back list and flips root to
     * false, so later calls do nothing.
     */
    private void cleanRootHistory() {
        if (root) {
            webView.clearHistory();
            root = false;
        }
    }

}
