/*
 * Shows the help page in an in-app WebView and handles its navigation. The page address is built
 * from the configured server host and loaded again on every resume. Links to .apk files are passed
 * to the system as ACTION_VIEW intents instead of being loaded. The progress bar and back arrow
 * follow the load progress and history, and onDestroy tears the WebView down.
 */
package com.dalvovan.jianguo.ui.index;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.dalvovan.jianguo.databinding.ViewHelpBinding;
import com.dalvovan.jianguo.ui.BaseFragmentMy;
import com.lt.common.LogUtils;
import com.lt.common.StringUtils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xy.vpnsdk.xySetting;

public class FmHelp extends BaseFragmentMy<ActIndex, ViewHelpBinding> {

    @Override
    protected View getLayoutView() {
        binding = ViewHelpBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    protected void init() {
        // The arrow is shown only when there is history; onProgressChanged keeps its visibility in
        // step.
        binding.ivBarLeft.setOnClickListener(v -> {
            if (binding.tbsWebView.canGoBack()) {
                binding.tbsWebView.goBack();
            }
        });
        initWebView();
    }

    @Override
    public void onResume() {
        binding.tbsWebView.onResume();
        String url = xySetting.Instance().getServer().Host;
        // String.replace changes every "user" in the host to "www", then /wap/help.html is
        // appended. The page loads again on each resume.
        url = url.replace("user", "www") + "/wap/help.html";
        binding.tbsWebView.loadUrl(url);
        super.onResume();
    }

    @Override
    public void onPause() {
        binding.tbsWebView.onPause();
        super.onPause();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onDestroy() {
        // Loading is stopped and the client detached before destroy, so no callbacks reach this
        // fragment afterwards. The catch covers Throwable, and the finally block makes sure
        // super.onDestroy always runs.
        try {
            binding.tbsWebView.stopLoading();
            binding.tbsWebView.removeAllViewsInLayout();
            binding.tbsWebView.removeAllViews();
            binding.tbsWebView.setWebViewClient(null);
            CookieSyncManager.getInstance().stopSync();
            binding.tbsWebView.destroy();
            binding = null;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            super.onDestroy();
        }
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // An .apk link is opened by the system. Returning true keeps the WebView from loading
            // it.
            if (isApk(url)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
            LogUtils.e(url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            //停止加载
            sslErrorHandler.cancel();
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }

        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (!isVisible()) {
                return;
            }
            // When loading completes, the bar is hidden and the back arrow shown only if the
            // WebView can go back.
            if (newProgress >= 100) {
                binding.progressBar.setVisibility(View.GONE);
                if (binding.tbsWebView.canGoBack()) {
                    binding.ivBarLeft.setVisibility(View.VISIBLE);
                } else {
                    binding.ivBarLeft.setVisibility(View.GONE);
                }
            } else {
                // The bar is shown again only when it is hidden, then the new progress is set.
                if (binding.progressBar.getVisibility() != View.VISIBLE) {
                    binding.progressBar.setVisibility(View.VISIBLE);
                }
                binding.progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSetting = binding.tbsWebView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // The cache, database and geolocation paths are set only while attached to an activity;
        // otherwise those settings keep their defaults.
        if (getActivity() != null) {
            webSetting.setAppCachePath(getActivity().getDir("appcache", 0).getPath());
            webSetting.setDatabasePath(getActivity().getDir("databases", 0).getPath());
            webSetting.setGeolocationDatabasePath(getActivity().getDir("geolocation", 0).getPath());
        }
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        binding.tbsWebView.setWebViewClient(mWebViewClient);
        binding.tbsWebView.setWebChromeClient(mWebChromeClient);
    }

    private static final String apk = ".apk";

    /**
     * For "a/b.apk?v=2", the text before "?" is "a/b.apk", so the result is true. "a.apk.html" has
     * no "?", and it does not end in .apk, so the result is false. A blank URL is false.
     */
    private boolean isApk(String url) {
        if (StringUtils.isBlank(url)) {
            return false;
        } else {
            if (url.endsWith(apk)) {
                return true;
            }
            if (url.contains(apk) && url.contains("?")) {
                url = url.substring(0, url.indexOf("?"));
                if (url.endsWith(apk)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    protected void receiveMessage(Message msg) {

    }


    /**
     * Same as the back arrow: it does nothing when there is no history.
     */
    public void back() {
        if (binding.tbsWebView.canGoBack()) {
            binding.tbsWebView.goBack();
        }
    }
}
