/*
 * Shows one bill from the history without making a request of its own. It reads the
 * BillHistoryInfo left in DataHolder under UserOrderInfo and fills in the fields. When nothing is
 * stored there, it closes the screen with an error toast.
 */
package com.dalvovan.jianguo.ui.fm;

import android.os.Message;
import android.view.View;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.databinding.ViewBillDetailBinding;
import com.dalvovan.jianguo.ui.BaseFragmentMy;
import com.dalvovan.jianguo.utils.CommonUtils;
import com.lt.app.DataHolder;
import com.lt.app.ResHelper;
import com.lt.common.FormatHelper;
import com.xy.vpnsdk.bean.BillHistoryData;

/**
 * One bill of the history, handed over by DataHolder as "UserOrderInfo".
 */
public class FmBillDetail extends BaseFragmentMy<ActFm, ViewBillDetailBinding> {
	@Override
	protected View getLayoutView() {
		binding = ViewBillDetailBinding.inflate(getLayoutInflater());
		return binding.getRoot();
	}

	@Override
	protected void init() {
		getAttachActivity().setBarTitle("账单详情");
		// The cast throws ClassCastException if another type was stored under this key; null means
		// nothing was stored.
		BillHistoryData.BillHistoryInfo info = (BillHistoryData.BillHistoryInfo) DataHolder.Instance().getData("UserOrderInfo");
		if (info == null) {
			showToast(R.string.error_app);
			getAttachActivity().finish();
			return;
		}
		binding.tvId.setText(info.BillID);
		binding.tvName.setText(info.ProductName);
		// Price goes through formatCny and is then placed into the rmb string resource.
		binding.tvRechargeMoney.setText(ResHelper.getString(R.string.rmb, FormatHelper.Instance().formatCny(info.Price)));
		binding.tvDeviceCount.setText(String.valueOf(info.LineCount));
		binding.tvBuyTime.setText(info.BuyTime);
		binding.tvBeginTime.setText(info.BeginTime);
		binding.tvExpireTime.setText(info.ExpireTime);
		// RemainTime is treated as seconds: getFriendlyTime turns 90061 into 1天1小时1分1秒 and 59 into
		// 59秒.
		binding.tvSurplusTime.setText(CommonUtils.getFriendlyTime(info.RemainTime));
	}

	@Override
	protected void receiveMessage(Message msg) {
	}
}
