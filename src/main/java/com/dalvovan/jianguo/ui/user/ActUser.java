/*
 * Member-centre screen. init takes the cached user from xySetting and renders it at once. Each
 * onResume posts "/user/myuserinfo", and handleInfo replaces the cached user with a valid reply,
 * stores it back in xySetting and renders again. The change-password option opens the
 * reset-password fragment, while the other change option only shows a message.
 */
package com.dalvovan.jianguo.ui.user;

import android.annotation.SuppressLint;
import android.os.Message;
import android.view.View;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.databinding.ActUserInfoBinding;
import com.dalvovan.jianguo.ui.BaseActivityMy;
import com.dalvovan.jianguo.ui.fm.ActFm;
import com.dalvovan.jianguo.ui.fm.FmResetPwd;
import com.lt.common.StringUtils;
import com.xy.vpnsdk.bean.RequestInfo;
import com.xy.vpnsdk.bean.UserInfo;
import com.xy.vpnsdk.util.JsonHelper;
import com.xy.vpnsdk.xySetting;

/**
 * 会员中心
 */
public class ActUser extends BaseActivityMy {
	private ActUserInfoBinding binding;
	private UserInfo mUserInfo;
	private final int Msg_Info = 10001;
	@Override
	protected void receiveMessage(Message msg) {
		final int MsgMax = 10000;
		if (msg.what > MsgMax) {
			RequestInfo result = (RequestInfo) msg.obj;
			if (result == null) {
				showToast(R.string.bad_request);
				return;
			}
			if (msg.what == Msg_Info) {
				handleInfo(result);
			}
		}
	}

	@Override
	protected View getLayoutView() {
		binding = ActUserInfoBinding.inflate(getLayoutInflater());
		return binding.getRoot();
	}

	@Override protected void onResume() {
		// Sent on every resume, so the profile is fetched again each time the screen returns to
		// the foreground.
		getRequest().postFast(Msg_Info, "/user/myuserinfo", null);
		super.onResume();
	}

	@Override
	protected void init() {
		getTopBarHelper().setTitle(R.string.my_info);
		mUserInfo = xySetting.Instance().getUser();

		binding.tvChangePwd.setOnClickListener(this::clickView);
		binding.tvChange.setOnClickListener(this::clickView);
		updateView();
	}

	@SuppressLint("NonConstantResourceId")
	private void clickView(View view) {
		switch (view.getId()) {
		case R.id.tv_change: {
			showMsg(R.string.building);
		}
		break;
		case R.id.tv_change_pwd: {
			ActFm.start(this, FmResetPwd.class);
		}
		break;
		}
	}

	@SuppressLint({ "SetTextI18n", "StringFormatInvalid" })
	public void updateView() {
		// Without a cached user or an accepted reply, the views keep their layout defaults.
		if (mUserInfo != null) {
			binding.tvUser.setText(mUserInfo.getCustomerName());
			binding.tvPhone.setText(mUserInfo.getMobile());
			String regTime = mUserInfo.getRegisterTime();
			if (!StringUtils.isBlank(regTime)) {
				// 只保留日期部分
				if (regTime.contains("T")) {
					// Keeps only the text before the first "T", so a date-time joined by "T" shows
					// just its date part.
					regTime = regTime.substring(0, regTime.indexOf("T"));
				}
			}
			binding.tvRegTime.setText(regTime);
			binding.tvMaxCon.setText(String.valueOf(mUserInfo.getMaxConnections()));
			binding.tvConUsed.setText(String.valueOf(mUserInfo.getCurConnections()));
			binding.tvLastUsedIp.setText(mUserInfo.getLastDialIP());

			if (mUserInfo.getVipLevel() == 0) {
				binding.ivVip.setImageResource(R.drawable.img_vip_normal);
			} else {
				binding.ivVip.setImageResource(R.drawable.img_vip);
			}
			if (mUserInfo.getVipLevel() > 0) {
				binding.tvVipLevel.setText(R.string.vip_user);
			} else {
				binding.tvVipLevel.setText(R.string.normal_user);
			}
		}
	}

	private void handleInfo(RequestInfo obj) {
		if (obj.isOk()) {
			UserInfo info = JsonHelper.parseObject(obj.data, UserInfo.class);
			// A reply that parses to nothing or has a blank customer name is ignored silently, and
			// the cached user stays on screen.
			if (info != null && !StringUtils.isBlank(info.getCustomerName())) {
				mUserInfo = info;
				xySetting.Instance().setUser(mUserInfo);
				updateView();
			}
		} else {
			showMsg(obj.getErrorMsg());
		}
	}
}
