/*
 * Shows a web page in an embedded WebView. Callers use the static startAct, which passes the title
 * and url through DataHolder under webTitle and webUrl rather than in the Intent. init reads them
 * back, or closes with an error toast when there is no url. Without a caller title, the page's own
 * title fills the top bar. Links ending in .apk go to another app through ACTION_VIEW, and SSL
 * errors cancel the load. The activity's resume, pause and destroy are forwarded to the WebView.
 */
package com.dalvovan.jianguo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.databinding.ActWebviewBinding;
import com.lt.app.DataHolder;
import com.lt.common.StringUtils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class ActWebView extends BaseActivityMy {
    /**
     * Keys under which startAct stores values in DataHolder and init reads them back.
     */
    public final static String webUrl = "webUrl";
    public final static String webTitle = "WebTitle";
    private String title;
    private String url;
    private ActWebviewBinding binding;
    private static final String apk = ".apk";


    public static void startAct(Activity activity, String title, String url) {
        // An empty title is not stored, so the top bar later falls back to the page's own title.
        if (!StringUtils.isEmpty(title))
            DataHolder.Instance().setData(webTitle, title);
        DataHolder.Instance().setData(webUrl, url);
        activity.startActivity(new Intent(activity, ActWebView.class));
    }

    @Override
    protected View getLayoutView() {
        binding = ActWebviewBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    protected void init() {
        // Without a url the screen toasts and finishes before any WebView setup.
        url = (String) DataHolder.Instance().getData(webUrl);
        if (StringUtils.isEmpty(url)) {
            showToast(R.string.error_app);
            finish();
            return;
        }
        title = (String) DataHolder.Instance().getData(webTitle);
        initWebView();
        if (StringUtils.isEmpty(title)) {
            getTopBarHelper().setTitle("网页浏览");
        } else {
            getTopBarHelper().setTitle(title);
            // The title is removed once used, so a later opening without a title does not reuse
            // it.
            DataHolder.Instance().remove(webTitle);
        }
        binding.tbsWebView.loadUrl(url);
    }

    private void initWebView() {
        final WebSettings webSetting = binding.tbsWebView.getSettings();
        // Enables file access, JavaScript, DOM storage, geolocation and an app cache of unbounded
        // size. Cache, database and geolocation paths go under private app directories (getDir
        // mode 0).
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
        webSetting.setAppCachePath(getDir("appcache", 0).getPath());
        webSetting.setDatabasePath(getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(getDir("geolocation", 0).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        binding.tbsWebView.setWebViewClient(mWebViewClient);
        binding.tbsWebView.setWebChromeClient(mWebChromeClient);
    }

    @Override
    protected void onResume() {
        // On resume super runs first; on pause the WebView is paused before super.
        super.onResume();
        binding.tbsWebView.onResume();
    }

    @Override
    protected void onPause() {
        binding.tbsWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop loading, detach child views, drop the client so no more callbacks
        // arrive, stop cookie sync, then destroy. Any Throwable is only printed, and finally makes
        // sure super.onDestroy still runs.
        try {
            binding.tbsWebView.stopLoading();
            binding.tbsWebView.removeAllViewsInLayout();
            binding.tbsWebView.removeAllViews();
            binding.tbsWebView.setWebViewClient(null);
            CookieSyncManager.getInstance().stopSync();
            binding.tbsWebView.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            super.onDestroy();
        }
    }

    @Override
    protected void receiveMessage(Message msg) {

    }
    private final WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView web, int p) {
            // At 100 or more the bar is hidden; below that it is shown if hidden and set to the
            // current value.
            if (p >= 100) {
                binding.progressBar.setVisibility(View.GONE);
            } else {
                if (binding.progressBar.getVisibility() != View.VISIBLE)
                    binding.progressBar.setVisibility(View.VISIBLE);
                binding.progressBar.setProgress(p);
            }

            super.onProgressChanged(web, p);
        }

        @Override
        public void onReceivedTitle(WebView web, String title) {
            // The page's title is used only when no title came from the caller.
            if (StringUtils.isEmpty(ActWebView.this.title))
                getTopBarHelper().setTitle(title);
            super.onReceivedTitle(web, title);
        }

    };
    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the apk link itself.
            if (isApk(url)) {
                // hand apk links to an external app
                Uri uri = Uri.parse(url);
                Intent browseIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browseIntent);
                return true;
            } else
                return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError err) {
            // Cancelling the handler stops the load of a page with a certificate error.
            handler.cancel();
            super.onReceivedSslError(view, handler, err);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

    };

    private boolean isApk(String url) {
        if (StringUtils.isBlank(url))
            return false;
        if (url.endsWith(apk))
            return true;
        if (url.contains(apk) && url.contains("?")) {
            String u = url.substring(0, url.indexOf("?"));
            return u.endsWith(apk);
        }
        return false;
    }

}
