/*
 * Shows a frequently asked questions page in a WebView, choosing the Chinese page when the device
 * locale's language ends with "zh" and the English page otherwise. The WebViewClient toggles the
 * progress bar's visibility and hands a few app URL schemes to other apps, while the
 * WebChromeClient feeds load progress to the bar and shows script alerts as native dialogs. The
 * back button only closes the screen, and the network and Bluetooth callbacks do nothing.
 */
package com.lanrenor.sport.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanrenor.sport.R;
import com.tincent.android.event.TXNetworkEvent;

public class FrequentlyQuestionActivity extends BaseActivity {


    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected View inflateContentView() {
        return getLayoutInflater().inflate(R.layout.activity_frequently_question, null);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initView() {
        findViewById(R.id.btnBack).setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        webView = (WebView) findViewById(R.id.webview);
        if(getResources().getConfiguration().locale.getLanguage().endsWith("zh")){
            webView.loadUrl("http://app.faqhost.example:99/frequentlyquestion_zh.html");
        }else{
            webView.loadUrl("http://app.faqhost.example:99/frequentlyquestion_en.html");
        }

        // Exposes this activity object to the page's scripts under the name "android".
        webView.addJavascriptInterface(this, "android");//添加js监听 这样html就能调用客户端
        // Both client fields are set by their initializers when the activity object is
        // constructed, so they already exist when initView runs.
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);

        WebSettings webSettings = webView.getSettings();
        //如果访问的页面中有Javascript，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webSettings.setSupportZoom(true);//设置是否支持变焦
        webSettings.setBuiltInZoomControls(true);//设置是否使用其内置的变焦机制，true: 使用； false：不使用
    }


    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        return false;
    }

    @Override
    public void onResponseSuccess(String method, Object response) {

    }

    @Override
    public void onResponseFailed(TXNetworkEvent event) {

    }

    @Override
    public void onResponseDataEmpty(TXNetworkEvent event) {

    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("webtrace", "拦截url:" + url);
            // A null URL is left to the WebView's default handling.
            if (url == null) return false;

            // Links with these schemes are opened through ACTION_VIEW by whichever app handles
            // them, and returning true stops the WebView from trying to load them itself.
            try {
                if (url.startsWith("weixin://") //微信
                        || url.startsWith("alipays://") //支付宝
                        || url.startsWith("mailto://") //邮箱
                        || url.startsWith("tel://")//电话
                        || url.startsWith("dianping://")//大众点评
                        ) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                return true;//没有安装该app时，返回true，表示拦截自定义链接，但不跳转，避免弹出上面的错误页面
            }

            // Every other link is loaded into this same WebView, so navigation stays inside the
            // screen.
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    };


    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            //  点击js中的alert会弹出这个对话框
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setMessage(message).setPositiveButton("", null);
            b.setCancelable(false);
            b.create().show();
            // The alert result is confirmed right after the dialog is shown, so the page script
            // resumes without waiting for the user. Returning true suppresses the WebView's own
            // alert.
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("webtrace", "title:" + title);
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The WebView reports progress from 0 to 100, which the bar shows directly.
            progressBar.setProgress(newProgress);//设置进度值
        }
    };


}
