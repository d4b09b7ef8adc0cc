/*
 * Posts the text the user typed as feedback and closes the screen once the server accepts it. The
 * click handler rejects blank text, shows a progress dialog and posts the request. receiveMessage
 * closes the dialog and then either finishes with a thank-you toast or shows the server's error,
 * leaving the text in place for another try.
 */
package com.dalvovan.jianguo.ui.fm;

import android.os.Message;
import android.view.View;

import com.dalvovan.jianguo.databinding.ViewFeedbackBinding;
import com.dalvovan.jianguo.ui.BaseFragmentMy;
import com.lt.common.StringUtils;
import com.xy.vpnsdk.bean.RequestInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the user's feedback text.
 */
public class FmFeedback extends BaseFragmentMy<ActFm, ViewFeedbackBinding> {
	/**
	 * Above 10000, so BaseFragmentMy hands the reply over as a RequestInfo.
	 */
	private final int Msg_Feedback = 10001;

	@Override
	protected View getLayoutView() {
		binding = ViewFeedbackBinding.inflate(getLayoutInflater());
		return binding.getRoot();
	}

	@Override
	protected void init() {
		getAttachActivity().setBarTitle("意见反馈");
		binding.btOperate.setOnClickListener(v -> {
			String content = binding.etDes.getText().toString();
			if (StringUtils.isBlank(content)) {
				showMsg("请输入反馈内容");
				return;
			}
			Map<String, String> data = new HashMap<>();
			data.put("content", content);
			showProgressDialog();
			getRequest().postFast(Msg_Feedback, "/user/feedback", data);
		});
	}

	@Override
	protected void receiveMessage(Message msg) {
		if (msg.what != Msg_Feedback) {
			return;
		}
		closeAllDialog();
		RequestInfo info = (RequestInfo) msg.obj;
		if (info.isOk()) {
			showToast("提交成功，感谢您的反馈");
			getAttachActivity().finish();
		} else {
			showMsg(info.getErrorMsg());
		}
	}
}
