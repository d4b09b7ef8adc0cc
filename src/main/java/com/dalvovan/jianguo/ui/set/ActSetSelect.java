/*
 * Shows one settings list chosen by the "optKey" intent extra. init closes the screen with an
 * error toast when the key is blank; otherwise it sets the title and list adapter for either the
 * reconnect-retry option or the connection-mode option. receiveMessage only acts on message codes
 * above 10000, and then only to show a toast when the reply is null.
 */
package com.dalvovan.jianguo.ui.set;

import android.os.Message;
import android.view.View;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.adapter.AdapterConMode;
import com.dalvovan.jianguo.adapter.AdapterDisconRetry;
import com.dalvovan.jianguo.databinding.ActListviewBinding;
import com.dalvovan.jianguo.ui.BaseActivityMy;
import com.lt.bean.RequestResult;
import com.lt.common.StringUtils;

public class ActSetSelect extends BaseActivityMy {
	private ActListviewBinding binding;
	String mType;

	@Override
	protected void receiveMessage(Message msg) {
		final int MsgMax = 10000;
		// Codes above 10000 are request replies, and their obj is cast to RequestResult; lower
		// codes are ignored here.
		if (msg.what > MsgMax) {
			RequestResult result = (RequestResult) msg.obj;
			if (result == null) {
				showToast(R.string.bad_request);
				return;
			}
		}
	}

	@Override
	protected View getLayoutView() {
		binding = ActListviewBinding.inflate(getLayoutInflater());
		return binding.getRoot();
	}


	@Override
	protected void init() {
		mType = getIntent().getStringExtra("optKey");
		if (StringUtils.isBlank(mType)) {
			showToast(R.string.error_app);
			finish();
			return;
		}

		// A non-blank key that matches neither case leaves the list without an adapter and the
		// title unchanged.
		binding.listView.setCacheColorHint(0);
		binding.listView.setDividerHeight(0);
		switch (mType) {
		case "key_reconnect_retry": {
			getTopBarHelper().setTitle(R.string.discon_retry);
			binding.listView.setAdapter(new AdapterDisconRetry(this));
		}
		break;
		case "key_con_mode": {
			getTopBarHelper().setTitle(R.string.con_mode);
			binding.listView.setAdapter(new AdapterConMode(this));
		}
		break;
		}
	}

}
