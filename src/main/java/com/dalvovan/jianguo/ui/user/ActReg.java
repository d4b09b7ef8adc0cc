/*
 * Registration screen that takes the user through its checks in a fixed order. Sliding the bar to
 * the end records the typed number and asks VerifyRequest for a picture code for it. The typed
 * picture code then asks for an SMS code. The register button checks the SMS code, both passwords
 * and the agreement box before posting the form. VerifyRequest answers through onCaptcha,
 * onSuccess and onError, the register reply comes through receiveMessage, and each of these closes
 * the progress dialog first.
 */
package com.dalvovan.jianguo.ui.user;

import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.dalvovan.jianguo.GlideApp;
import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.databinding.ActRegBinding;
import com.dalvovan.jianguo.ui.ActWebView;
import com.dalvovan.jianguo.ui.BaseActivityMy;
import com.dalvovan.jianguo.utils.CommonUtils;
import com.lt.common.StringUtils;
import com.lt.widget.view.VerifiSeekBar;
import com.xy.vpnsdk.bean.RequestInfo;
import com.xy.vpnsdk.net.VerifyRequest;
import com.xy.vpnsdk.xySetting;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers a new number: the slide bar opens the picture code, which opens the SMS code; then
 * the password twice and the agreement.
 */
public class ActReg extends BaseActivityMy implements VerifyRequest.VerifyCallBack {
	/**
	 * Above 10000, so the reply comes back as a RequestInfo.
	 */
	private final int Msg_Reg = 10001;
	private ActRegBinding binding;
	private VerifyRequest mVerifyRequest;
	/**
	 * Null until a captcha request passes the blank check, which is how the SMS button tells that
	 * the slide was done. The number registered is this recorded one, not the field's current
	 * text.
	 */
	private String mobile;
	/**
	 * Both flags start false and flip on each tap; init sets the check icon to match.
	 */
	private boolean isAgree = false;
	private boolean isShowPwd = false;

	@Override
	protected View getLayoutView() {
		binding = ActRegBinding.inflate(getLayoutInflater());
		return binding.getRoot();
	}

	@Override
	protected void init() {
		mVerifyRequest = new VerifyRequest(this, true);
		binding.vsbCode.setOnSeekbarCompleListenner(new VerifiSeekBar.OnSeekbarCompleListenner() {
			@Override
			public void comple() {
				// Reaching the end of the slide does exactly what a tap on the picture code does.
				requestCaptcha();
			}

			@Override
			public void uncomple() {
			}
		});
		// Each tap asks for a fresh picture, for whatever number is in the field at that moment.
		binding.vCode.setOnClickListener(v -> requestCaptcha());
		binding.tvGetSms.setOnClickListener(v -> {
			if (mobile == null) {
				showMsg("请先向右滑动验证");
				return;
			}
			if (StringUtils.isBlank(binding.etVc.getText())) {
				showMsg("请输入图形验证码");
				return;
			}
			showProgressDialog();
			mVerifyRequest.getSms(binding.etVc.getText().toString());
		});
		binding.viewCheck.setOnClickListener(v -> {
			isAgree = !isAgree;
			binding.ivCheck.setImageResource(isAgree ? R.drawable.img_selected : R.drawable.img_unselected);
		});
		binding.ivCheck.setImageResource(R.drawable.img_unselected);
		binding.ivEye.setOnClickListener(v -> {
			isShowPwd = !isShowPwd;
			binding.ivEye.setImageResource(isShowPwd ? R.drawable.img_eye_open : R.drawable.img_eye_close);
			// HideReturnsTransformationMethod shows the characters and
			// PasswordTransformationMethod masks them; only the first password field changes.
			binding.etPwd.setTransformationMethod(isShowPwd ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
		});
		binding.tvAgreement.setOnClickListener(v -> {
			String host = xySetting.getLookupUrl();
			// Builds the address from the lookup URL, not from the server host that FmKefu
			// rewrites.
			ActWebView.startAct(this, "用户协议", host + "/www/wap/protocol.html");
		});
		binding.btOperate.setOnClickListener(v -> register());
	}

	private void requestCaptcha() {
		String phone = binding.etPhone.getText().toString().trim();
		if (StringUtils.isBlank(phone)) {
			showMsg(R.string.c_input_user_phone);
			// Puts the slider back to the start, so the user has to slide again after typing a
			// number.
			binding.vsbCode.setProgress(0);
			return;
		}
		// Recorded only after the blank check passes, unlike in FmResetPwd.
		mobile = phone;
		showProgressDialog();
		mVerifyRequest.getVerifyCaptcha(mobile, binding.vCode.getWidth(), binding.vCode.getHeight());
	}

	private void register() {
		String password = binding.etPwd.getText().toString();
		// Same checks as the reset form, in this order: mobile or SMS code blank, then isRightPwd,
		// then the match. A valid password with a different confirmation gives 两次输入的密码不一致.
		Object error = CommonUtils.checkNewPassword(mobile, binding.etKey.getText(), password, binding.etPwdC.getText().toString());
		if (error != null) {
			showMsg(error);
			return;
		}
		// The agreement is checked after the form, so form errors are reported before this one.
		if (!isAgree) {
			showMsg("请先阅读并同意用户协议");
			return;
		}
		Map<String, String> data = new HashMap<>();
		data.put("mobile", mobile);
		// The user name is sent as typed, with no check, and may be empty.
		data.put("name", binding.etUser.getText().toString());
		data.put("password", password);
		data.put("smscode", binding.etKey.getText().toString());
		showProgressDialog();
		getRequest().postFast(Msg_Reg, "/api/register", data);
	}

	@Override
	public void onCaptcha(String url) {
		closeAllDialog();
		GlideApp.with(this).load(url).into(binding.vCode);
	}

	@Override
	public void onSuccess() {
		closeAllDialog();
		showMsg("短信验证码已发送");
	}

	@Override
	public void onError(String error) {
		closeAllDialog();
		// Any VerifyRequest error, whether for the captcha or the SMS, resets the slider, so the
		// user must slide again.
		binding.vsbCode.setProgress(0);
		showMsg(error);
	}

	@Override
	protected void receiveMessage(Message msg) {
		if (msg.what != Msg_Reg) {
			return;
		}
		closeAllDialog();
		RequestInfo info = (RequestInfo) msg.obj;
		if (info.isOk()) {
			showToast("注册成功，请登录");
			// Closes this screen after the success toast; no login happens here.
			finish();
		} else {
			showMsg(info.getErrorMsg());
		}
	}
}
