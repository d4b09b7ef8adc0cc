/*
 * Base for the app's activities, built on BaseActivity's init and message flow. initView finds the
 * main layout, makes taps hide the keyboard, sets up an optional immersive status bar and fixes
 * the orientation. handleMessage turns request replies (codes above 10000) into RequestInfo
 * objects, sends auth-failure statuses to the login screen, and passes the rest on. Only one
 * dialog is kept at a time, either progress or DialogFactory, since each show closes the last. The
 * httpRequest and top bar helper are created on first use.
 */
package com.dalvovan.jianguo.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.jgApp;
import com.dalvovan.jianguo.plug.TopBarHelper;
import com.dalvovan.jianguo.ui.user.ActLogin;
import com.dalvovan.jianguo.view.DialogFactory;
import com.dalvovan.jianguo.view.DialogProgress;
import com.gyf.immersionbar.ImmersionBar;
import com.lt.app.ResHelper;
import com.lt.base.BaseActivity;
import com.lt.listener.DataServiceListener;
import com.lt.system.SnackbarHelper;
import com.xy.vpnsdk.bean.RequestInfo;
import com.xy.vpnsdk.l.OnDialogClickListener;
import com.xy.vpnsdk.net.httpRequest;
import com.xy.vpnsdk.util.ComUtils;
import com.xy.vpnsdk.util.UmUtils;
import com.xy.vpnsdk.xySetting;

public abstract class BaseActivityMy extends BaseActivity implements DataServiceListener {

	protected DialogFactory mDialogFactory;
	DialogProgress _progressDialog;
	/**
	 * Created on first getRequest call, replaced in onNewIntent, and set back to null by
	 * startLoginAct.
	 */
	private httpRequest _request = null;
	private ImmersionBar mImmersionBar;
	View layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		UmUtils.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		UmUtils.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		_request = new httpRequest(this);
	}
	@Override
	protected void initView() {
		// May be null when the layout has no main_layout; showMsg and initImmersion check for
		// that.
		layout=findViewById(R.id.main_layout);
		initSoftKeyboard();
		initImmersion();
		setRequestedOrientation(getOrientation());
	}
	@Override
	protected void handleMessage(Message msg) {
		// Messages arriving while the activity is finishing are dropped.
		if (isFinishing())
			return;
		if (msg.what > 10000) {
			final RequestInfo info = ComUtils.formatRequest(msg);
			// session expired or not logged in
			if (info.status == -9 || info.status == -15 || info.status == 1001) {
				// Other screens go to login and drop the message; the login screen itself lets it
				// through.
				if (!"ActLogin".equals(TAG)) {
					startLoginAct();
					return;
				}
			}
			// Replacing obj is why subclasses cast msg.obj to RequestInfo.
			msg.obj = info;
		}
		super.handleMessage(msg);
	}
	@Override
	public Resources getResources() {
		// Forces the font scale back to 1.0 so the system font-size setting does not scale app
		// text. For example, a user scale of 1.3 is reset to 1.0 and the resources are updated; at
		// 1.0 nothing is updated.
		Resources res = super.getResources();
		if (res != null) {
			Configuration config = res.getConfiguration();
			if (config != null && config.fontScale != 1.0f) {
				config.fontScale = 1.0f;
				res.updateConfiguration(config, res.getDisplayMetrics());
			}
		}
		return res;
	}

	protected httpRequest getRequest() {
		if (_request == null) {
			_request = new httpRequest(this);
		}
		return _request;
	}

	TopBarHelper mTopBarHelper;

	protected TopBarHelper getTopBarHelper() {
		// Built on first call against view_bar, so the content view must already be inflated.
		if (mTopBarHelper == null)
			mTopBarHelper = new TopBarHelper(this, findViewById(R.id.view_bar));
		return mTopBarHelper;
	}

	public void closeAllDialog() {
		if (_progressDialog != null && _progressDialog.isShow())
			_progressDialog.close();
		if (mDialogFactory != null && mDialogFactory.isShow())
			mDialogFactory.close();
		// Both fields are cleared even when nothing was shown, so later checks see no dialog.
		_progressDialog = null;
		mDialogFactory = null;
	}
	
	public void showProgressDialog(Object msg, DialogInterface.OnCancelListener listener) {
		if (isFinishing())
			return;
		// Any open dialog is closed first, keeping one dialog on screen.
		closeAllDialog();
		_progressDialog = new DialogProgress(this);
		_progressDialog.show(msg,listener);
	}

	public void showProgressDialog() {
		showProgressDialog(ResHelper.getString(R.string.requesting),null);
	}
	public void showProgressDialog(Object msg) {
		showProgressDialog(msg,null);
	}

	public void showMsg(final Object string) {
		String s;
		// An Integer is treated as a string resource id; anything else goes through
		// String.valueOf, so null shows "null".
		if(string instanceof Integer){
			s=ResHelper.getString((int)string);
		}else{
			s=String.valueOf(string);
		}
		// Shows a centered snackbar on the main layout when there is one, otherwise a toast.
		if (layout != null) {
			SnackbarHelper.make(layout,s).messageCenter().show();
		}else {
			showToast(s);
		}
	}

	protected void startAct(Class<?> clazz) {
		startAct(new Intent(this, clazz));
	}

	protected void startAct(Intent intent) {
		startActivity(intent);
		// The enter and exit animations are applied right after the start.
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}

	public void finishCustom() {
		finish();
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}

	public DialogFactory showDialog(Object title, Object text, Object left, Object right, int dialogType, OnDialogClickListener onDialogClickListener) {
		// While finishing, no dialog is shown and the current field is returned, which may be
		// null.
		if (!isFinishing()) {
			closeAllDialog();
			mDialogFactory = new DialogFactory(this);
			mDialogFactory.show(title, text, left, right, dialogType, onDialogClickListener);
		}
		return mDialogFactory;
	}

	public DialogFactory showDialog(Object text, Object left, Object right, OnDialogClickListener onDialogClickListener) {
		// Every shortcut overload passes dialog type 3.
		return showDialog(null, text, left, right,3,onDialogClickListener);
	}

	protected DialogFactory showDialog(Object text,Object left, OnDialogClickListener onDialogClickListener) {
		return showDialog(null, text, left, null,3, onDialogClickListener);
	}

	public DialogFactory showDialogTips(Object text) {
		return showDialog(null, text, null, null,3, null);
	}

	public DialogFactory showDialogTips(Object title, Object text) {
		return showDialog(title, text, null, null,3, null);
	}

	protected DialogFactory showDialogTips(Object text, OnDialogClickListener onDialogClickListener) {
		return showDialog(null, text, null, null,3, onDialogClickListener);
	}
	
	public void addNotification(String key,String selectorName){
		// Removing first means repeated calls for the same key register only one observer.
		jgApp.getInstance().getNotificationCenter().removeObserver(this,key);
		jgApp.getInstance().getNotificationCenter().addObserver(this,key,selectorName);
	}

	protected void initSoftKeyboard() {
		// Tapping the content view hides the soft keyboard.
		getContentView().setOnClickListener(v -> hideSoftKeyboard());
	}
	protected void initImmersion() {
		if (isStatusBarEnabled()) {
			ImmersionBar bar = createStatusBarConfig();
			bar.init();
			if (layout != null) {
				ImmersionBar.setTitleBar(this, layout);
			}
		}
	}
	protected ImmersionBar createStatusBarConfig() {
		// The config is kept so getStatusBarConfig can return it; that stays null until
		// initImmersion runs with the status bar enabled.
		mImmersionBar = ImmersionBar.with(this)
				.statusBarDarkFont(isStatusBarDarkFont());
		return mImmersionBar;
	}
	public ImmersionBar getStatusBarConfig() {
		return mImmersionBar;
	}

	protected void startLoginAct() {
		// Logs out in settings and drops the request object so the next getRequest builds a new
		// one; the current activity is not finished.
		showToast(R.string.please_login);
		xySetting.Instance().logout();
		_request = null;
		startAct(ActLogin.class);
	}
	protected int getOrientation(){
		// Defaults are portrait, dark status-bar font and no immersion; subclasses override these,
		// as ActSplash does for the status bar.
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
	protected boolean isStatusBarDarkFont() {
		return true;
	}
	protected boolean isStatusBarEnabled() {
		return false;
	}

	@Override
	protected abstract void receiveMessage(Message msg);
}
