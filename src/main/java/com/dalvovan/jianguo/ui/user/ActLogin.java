/*
 * Login screen, run as a two-step request chain. clickOperate validates the fields, keeps name and
 * password in mapParam and first requests the server for that user. handleServer stores the
 * returned server and only then sends the login with mapParam. handleLogin saves the credentials
 * and closes the screen. Both replies arrive through receiveMessage under codes above 10000. The
 * remember-password choice is persisted as "user_save_pwd" and the saved user as "key_save_user".
 * Whenever the phone field matches the saved name, the decrypted saved password is filled in.
 */
package com.dalvovan.jianguo.ui.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.databinding.ActLoginBinding;
import com.dalvovan.jianguo.ui.BaseActivityMy;
import com.dalvovan.jianguo.ui.fm.ActFm;
import com.dalvovan.jianguo.ui.fm.FmResetPwd;
import com.lt.common.CipherHelper;
import com.lt.common.StringUtils;
import com.lt.system.SystemHelper;
import com.lt.view.ViewHelper;
import com.xy.vpnsdk.bean.RequestInfo;
import com.xy.vpnsdk.bean.ServerInfo;
import com.xy.vpnsdk.bean.UserSave;
import com.xy.vpnsdk.util.ComUtils;
import com.xy.vpnsdk.util.JsonHelper;
import com.xy.vpnsdk.xySetting;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 * Login
 */
public class ActLogin extends BaseActivityMy {
	private ActLoginBinding binding;

	private UserSave mUsersSave;

	/**
	 * Replaced in init by the stored preference, whose default is also true.
	 */
	private boolean isCheckPwd = true;
	/**
	 * Both codes exceed 10000, so receiveMessage treats them as request replies and casts obj to
	 * RequestInfo.
	 */
	private final int Msg_Login = 10001,
		Msg_Server = 10002;

	private boolean isShowPwd = false;

	private String username,password;

	/**
	 * Built in clickOperate and reused by handleServer, so the login sends the values captured at
	 * click time, not the fields' current text.
	 */
	private Map<String, String> mapParam;

	@Override
	protected void receiveMessage(Message msg) {
		final int MsgMax = 10000;
		if (msg.what > MsgMax) {
			RequestInfo result = (RequestInfo) msg.obj;
			// A missing reply to either request ends the attempt: dialogs close and the login
			// button is enabled again.
			if (result == null) {
				closeAllDialog();
				showMsg(R.string.error_request);
				binding.btOperate.setEnabled(true);
				return;
			}
			switch (msg.what) {
			case Msg_Login: {
				handleLogin(result);
			}
			break;
			case Msg_Server: {
				handleServer(result);
			}
			break;
			}

		}
	}

	@Override
	protected View getLayoutView() {
		binding = ActLoginBinding.inflate(getLayoutInflater());
		return binding.getRoot();
	}

	/**
	 * 点击输入框以外的区域时自动收起键盘
	 * @param locEvent MotionEvent
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent locEvent) {
		// Only a press outside both input fields hides the keyboard. When hideInput reports true,
		// the touch is consumed and the views below never receive it.
		if (locEvent.getAction() == MotionEvent.ACTION_DOWN) {
			if (isShouldHideKeyboard(locEvent)) {
				if (SystemHelper.Instance().hideInput(this)) {
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(locEvent);
	}

	@Override
	protected void init() {
		addNotification("n_login_success", "callBackLoginSuccess");
		binding.btReg.setOnClickListener(this::clickBt);
		binding.ivEye.setOnClickListener(this::clickBt);
		binding.tvForget.setOnClickListener(this::clickBt);
		binding.btOperate.setOnClickListener(this::clickOperate);
		binding.viewCheck.setOnClickListener(this::clickBt);

		isCheckPwd = xySetting.Instance().getPreference().getBoolean("user_save_pwd", true);

		if (isCheckPwd) {
			String save = xySetting.Instance().getPreference().getString("key_save_user");
			if (!StringUtils.isBlank(save)) {
				mUsersSave = JsonHelper.parseObject(save, UserSave.class);
				// The saved name and decrypted password are shown only if the parsed record passes
				// check().
				if (mUsersSave != null && mUsersSave.check()) {
					binding.etPhone.setText(mUsersSave.username);
					binding.etKey.setText(CipherHelper.Instance().decrypt(mUsersSave.pwd));
				}
			}
		}

		binding.etPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// For a saved user "alice", typing "alic" clears the password and completing
				// "alice" restores the decrypted one. This happens only while remembering is on
				// and a saved user was loaded.
				if (isCheckPwd && mUsersSave != null) {
					if (s.toString().equals(mUsersSave.username)) {
						binding.etKey.setText(CipherHelper.Instance().decrypt(mUsersSave.pwd));
					} else {
						binding.etKey.setText("");
					}
				}
				updateButton();
			}
		});
		binding.etKey.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateButton();
			}
		});

		// Run once after the watchers are set, so the icon and button match any prefilled
		// credentials.
		updateView();
		updateButton();

		// Posted 500 ms later rather than run at once, so the scroll to the bottom happens after
		// init has returned.
		Runnable run = () -> binding.scrollView.fullScroll(View.FOCUS_DOWN);

		new Handler().postDelayed(run, 500);
	}

	private void updateView() {
		if (isCheckPwd) {
			binding.ivPwdCheck.setImageResource(R.drawable.img_selected);
		} else {
			binding.ivPwdCheck.setImageResource(R.drawable.img_unselected);
		}
	}

	/**
	 * Enabled only when both fields contain text. Called from both watchers and from init.
	 */
	private void updateButton() {
		if (StringUtils.isEmpty(binding.etPhone.getText().toString())
			|| StringUtils.isEmpty(binding.etKey.getText().toString())) {
			binding.btOperate.setEnabled(false);
		} else {
			binding.btOperate.setEnabled(true);
		}
	}

	/**
	 * 点击事件
	 * @param view View
	 */
	@SuppressLint("NonConstantResourceId")
	private void clickBt(View view) {
		switch (view.getId()) {
		case R.id.bt_reg: {
			startAct(ActReg.class);

		}
		break;
		case R.id.iv_eye: {
			isShowPwd = !isShowPwd;
			if (isShowPwd) {
				binding.ivEye.setImageResource(R.drawable.img_eye_open);
				//密码可见
				binding.etKey.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				//密码不可见
				binding.ivEye.setImageResource(R.drawable.img_eye_close);
				binding.etKey.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			// Puts the cursor back at the end of the password after the display mode changes.
			binding.etKey.setSelection(binding.etKey.getText().length());

		}
		break;
		case R.id.tv_forget: {
			ActFm.start(this, FmResetPwd.class);
		}
		break;
		case R.id.view_check: {
			isCheckPwd = !isCheckPwd;
			// The choice is persisted immediately. Turning it off does not remove a user already
			// saved under "key_save_user".
			xySetting.Instance().getPreference().putBoolean("user_save_pwd", isCheckPwd);
			updateView();
		}
		break;
		}
	}


	/**
	 * 操作点击
	 * @param view View
	 */
	public void clickOperate(View view) {
		username = binding.etPhone.getText().toString();
		password = binding.etKey.getText().toString();
		if (StringUtils.isBlank(username)) {
			showMsg(R.string.c_input_user_phone);
			return;
		}
		if (!ComUtils.isRightPwd(password)) {
			showMsg(R.string.pwd_hint);
			return;
		}

		mapParam = new HashMap<>();
		mapParam.put("name", username);
		mapParam.put("password", password);

		showProgressDialog();
		// The login itself is not sent here. This first request fetches the user's server, and
		// handleServer sends the login only after storing it.
		getRequest().serverUser(Msg_Server, username, null);
	}

	/**
	 * 判断触摸点是否在输入框以外
	 * @param ev MotionEvent
	 * @return 是否需要收起键盘
	 */
	private boolean isShouldHideKeyboard(MotionEvent ev) {
		if (ViewHelper.Instance().inRangeOfView(binding.etPhone, ev)) {
			return false;
		}
		return !ViewHelper.Instance().inRangeOfView(binding.etKey, ev);
	}

	private void handleServer(RequestInfo result) {
		if (result.isOk()) {
			ServerInfo info = JsonHelper.parseObject(result.data, ServerInfo.class);
			// If the server info is missing or fails check, the login request is never sent and a
			// tips dialog ends the attempt.
			if (info != null && info.check()) {
				xySetting.Instance().setServer(info);
				getRequest().login(Msg_Login, mapParam);
			} else {
				closeAllDialog();
				showDialogTips(R.string.error_get_user_server);
			}
		} else {
			closeAllDialog();
			showDialogTips(result.getErrorMsg());
		}
	}

	/**
	 * 登录结果处理
	 * @param obj RequestInfo
	 */
	private void handleLogin(RequestInfo obj) {
		closeAllDialog();
		if (obj.isOk()) {
			showToast(R.string.login_success);
			// Credentials are written only after a successful login with remembering on. The
			// password is stored encrypted, and the record replaces any earlier saved user.
			if (isCheckPwd) {
				mUsersSave = new UserSave();
				mUsersSave.username = username;
				mUsersSave.pwd = CipherHelper.Instance().encrypt(password);

				xySetting.Instance().getPreference().putString("key_save_user", JsonHelper.toJson(mUsersSave));
			}
			finish();
		} else {
			showDialogTips(obj.getErrorMsg());
		}
	}

	/**
	 * Registered in init for "n_login_success", so a login reported elsewhere also closes this
	 * screen.
	 */
	public void callBackLoginSuccess(Object obj) {
		finish();
	}

	@Override
	public void onBackPressed() {
		// After the normal back handling, the home screen is started in a new task, so leaving
		// login sends the user to the launcher.
		super.onBackPressed();
		// 返回桌面
		mIntent = new Intent(Intent.ACTION_MAIN);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.addCategory(Intent.CATEGORY_HOME);
		startActivity(mIntent);

	}
}
