/*
 * Shows the customer-service web page in the help layout's web view. The layout's own bar is
 * hidden because ActFm already provides the title. The page address is derived from the configured
 * server host.
 */
package com.dalvovan.jianguo.ui.fm;

import android.os.Message;
import android.view.View;

import com.dalvovan.jianguo.databinding.ViewHelpBinding;
import com.dalvovan.jianguo.ui.BaseFragmentMy;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.xy.vpnsdk.xySetting;

/**
 * The customer-service page, loaded from the user's server like the help page.
 */
public class FmKefu extends BaseFragmentMy<ActFm, ViewHelpBinding> {
	@Override
	protected View getLayoutView() {
		binding = ViewHelpBinding.inflate(getLayoutInflater());
		return binding.getRoot();
	}

	@Override
	protected void init() {
		getAttachActivity().setBarTitle("在线客服");
		binding.viewBar.setVisibility(View.GONE);
		binding.tbsWebView.getSettings().setJavaScriptEnabled(true);
		binding.tbsWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Hides the bar at 100 and shows it for any lower value, so a reload brings it
				// back.
				if (binding != null) {
					binding.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
					binding.progressBar.setProgress(newProgress);
				}
			}
		});
		binding.tbsWebView.loadUrl(xySetting.Instance().getServer().Host.replace("user", "www") + "/wap/kefu.html");
	}

	@Override
	protected void receiveMessage(Message msg) {
	}
}
