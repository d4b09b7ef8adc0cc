/*
 * Resets a forgotten password in three steps handled by VerifyRequest. Tapping the picture-code
 * view requests a captcha image for the typed number. The typed picture code then requests an SMS
 * code, and reset checks the SMS code and the password typed twice before posting. VerifyRequest
 * answers through onCaptcha, onSuccess and onError, the reset reply comes through receiveMessage,
 * and each of these closes the progress dialog first.
 */
package com.dalvovan.jianguo.ui.fm;

import android.os.Message;
import android.view.View;

import com.dalvovan.jianguo.GlideApp;
import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.databinding.ViewResetPwdBinding;
import com.dalvovan.jianguo.ui.BaseFragmentMy;
import com.dalvovan.jianguo.utils.CommonUtils;
import com.lt.common.StringUtils;
import com.xy.vpnsdk.bean.RequestInfo;
import com.xy.vpnsdk.net.VerifyRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Resets the password of a registered number: picture code, SMS code, the new password twice.
 */
public class FmResetPwd extends BaseFragmentMy<ActFm, ViewResetPwdBinding> implements VerifyRequest.VerifyCallBack {
	private final int Msg_Reset = 10001;
	/**
	 * Built in init with false as its second argument; ActReg passes true.
	 */
	private VerifyRequest mVerifyRequest;
	/**
	 * Set from the phone field on every captcha request, even when blank. reset sends this stored
	 * value rather than the field's current text, so a number edited afterwards is not used.
	 */
	private String mobile;

	@Override
	protected View getLayoutView() {
		binding = ViewResetPwdBinding.inflate(getLayoutInflater());
		return binding.getRoot();
	}

	@Override
	protected void init() {
		getAttachActivity().setBarTitle("找回密码");
		mVerifyRequest = new VerifyRequest(this, false);
		binding.vCode.setOnClickListener(v -> requestCaptcha());
		binding.tvGetSms.setOnClickListener(v -> {
			if (StringUtils.isBlank(binding.etVc.getText())) {
				showMsg("请输入图形验证码");
				return;
			}
			showProgressDialog();
			mVerifyRequest.getSms(binding.etVc.getText().toString());
		});
		binding.btOperate.setOnClickListener(v -> reset());
	}

	private void requestCaptcha() {
		mobile = binding.etPhone.getText().toString().trim();
		if (StringUtils.isBlank(mobile)) {
			showMsg(R.string.c_input_user_phone);
			return;
		}
		showProgressDialog();
		mVerifyRequest.getVerifyCaptcha(mobile, binding.vCode.getWidth(), binding.vCode.getHeight());
	}

	private void reset() {
		String password = binding.etPwd.getText().toString();
		// Returns null or the message to show. For example, an empty SMS code gives 请先获取并输入短信验证码
		// before the password is even looked at.
		Object error = CommonUtils.checkNewPassword(mobile, binding.etKey.getText(), password, binding.etPwdC.getText().toString());
		if (error != null) {
			showMsg(error);
			return;
		}
		Map<String, String> data = new HashMap<>();
		data.put("mobile", mobile);
		data.put("password", password);
		data.put("smscode", binding.etKey.getText().toString());
		showProgressDialog();
		getRequest().postFast(Msg_Reset, "/api/resetpwd", data);
	}

	@Override
	public void onCaptcha(String url) {
		closeAllDialog();
		// Loads into the same view that was tapped, replacing the previous picture.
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
		showMsg(error);
	}

	@Override
	protected void receiveMessage(Message msg) {
		if (msg.what != Msg_Reset) {
			return;
		}
		closeAllDialog();
		RequestInfo info = (RequestInfo) msg.obj;
		if (info.isOk()) {
			showToast("密码已重置，请重新登录");
			getAttachActivity().finish();
		} else {
			showMsg(info.getErrorMsg());
		}
	}
}
