/*
 * Shows a paged bill or renewal history list. init picks the title by whether a "serviceid" extra
 * is present, sets up pull-to-refresh and requests page 0. Pull-down reloads page 0, and pull-up
 * asks for the adapter's next page while it reports more. Each reply passes through receiveMessage
 * to handleBillHistory, which stops both refresh indicators, gives the parsed data to the adapter
 * and shows or removes the empty view. Tapping an item stores it in DataHolder under
 * "UserOrderInfo" and opens the bill detail fragment.
 */
package com.dalvovan.jianguo.ui.user;

import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.adapter.AdapterRechargeHistory;
import com.dalvovan.jianguo.databinding.ActRefreshListviewBinding;
import com.dalvovan.jianguo.plug.EmptyViewHelper;
import com.dalvovan.jianguo.ui.BaseActivityMy;
import com.dalvovan.jianguo.ui.fm.ActFm;
import com.dalvovan.jianguo.ui.fm.FmBillDetail;
import com.lt.app.DataHolder;
import com.lt.app.ResHelper;
import com.lt.common.StringUtils;
import com.lt.phone.ScreenHelper;
import com.lt.pullrefresh.PullToRefreshBase;
import com.xy.vpnsdk.bean.BillHistoryData;
import com.xy.vpnsdk.bean.RequestInfo;
import com.xy.vpnsdk.util.JsonHelper;

/**
 * 充值记录
 */

public class ActRechargeHistory extends BaseActivityMy implements PullToRefreshBase.OnRefreshListener<ListView> {
	ActRefreshListviewBinding binding;
	EmptyViewHelper mEmptyViewHelper;
	AdapterRechargeHistory mAdapter;//充值记录的适配器

	private final int Msg_Bill_History = 10001;

	private String serviceId;

	/**
	 * ActServices sets this extra to a service id to show the renewals of that one service.
	 */
	public static final String KEY = "serviceid";


	@Override
	protected void receiveMessage(Message msg) {
		final int MsgMax = 10000;
		if (msg.what > MsgMax) {
			RequestInfo result = (RequestInfo) msg.obj;
			if (result == null) {
				showToast(R.string.bad_request);
				return;
			}
			if (msg.what == Msg_Bill_History) {
				handleBillHistory(result);
			}
		}
	}

	@Override
	protected View getLayoutView() {
		binding = ActRefreshListviewBinding.inflate(getLayoutInflater());
		return binding.getRoot();
	}

	@Override
	protected void init() {
		serviceId = getIntent().getStringExtra(KEY);
		// With no id, the title is the general bill record; the same serviceId, possibly null, is
		// passed on to every productBillHistory request.
		if (StringUtils.isEmpty(serviceId)) {
			getTopBarHelper().setTitle(R.string.bill_record);
		} else {
			getTopBarHelper().setTitle(R.string.renew_history);
		}
		//初始化PullToRefresh
		binding.refreshListView.setOnRefreshListener(this);
		// 设置是否允许滚动到底部时自动加载
		binding.refreshListView.setScrollLoadEnabled(true);
		// No further pages are assumed until a reply's data says otherwise.
		binding.refreshListView.setHasMoreData(false);

		ListView listView = binding.refreshListView.getRefreshableView();
		listView.setCacheColorHint(0);
		//设置间隔线
		listView.setDivider(new ColorDrawable(ResHelper.Instance().getColor(R.color.grey_8)));
		listView.setSelector(new ColorDrawable(ResHelper.Instance().getColor(R.color.Transparent)));
		listView.setDividerHeight(ScreenHelper.Instance().dip2px(15));
		mAdapter = new AdapterRechargeHistory();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		requestData(0);
	}

	/**
	 * If getItemData gives null for the position, the tap does nothing.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) -> {
		BillHistoryData.BillHistoryInfo info = mAdapter.getItemData(position);
		if (info != null) {
			DataHolder.Instance().setData("UserOrderInfo", info);
			ActFm.start(this, FmBillDetail.class);
		}

	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestData(0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (mAdapter.getData().hasMore()) {
			// For example, an adapter holding page 2 with more left requests page 3; once hasMore
			// is false, pulling up sends nothing.
			requestData(mAdapter.getData().getPageIndex() + 1);
		}
	}

	private void requestData(int page) {
		getRequest().productBillHistory(Msg_Bill_History, page, serviceId);
	}

	private void handleBillHistory(RequestInfo obj) {
		// Both indicators are completed whichever gesture started the request, and on failure too,
		// so neither keeps spinning.
		binding.refreshListView.onPullDownRefreshComplete();
		binding.refreshListView.onPullUpRefreshComplete();
		if (obj.isOk()) {
			BillHistoryData data = JsonHelper.parseObject(obj.data, BillHistoryData.class);
			mAdapter.setData(data);
			if (mAdapter.getData().hasMore()) {
				binding.refreshListView.setHasMoreData(true);
			} else {
				binding.refreshListView.setHasMoreData(false);
			}
		} else {
			showMsg(obj.getErrorMsg());
		}
		// Also checked after a failed reply, so a failed first load shows the empty view while a
		// failed later load keeps the rows already shown.
		if (mAdapter.getCount() == 0) {
			getEmptyViewHelper().add();
		} else {
			getEmptyViewHelper().remove();
		}
	}

	/**
	 * Created and attached to the refresh list on first use; later calls reuse the same helper.
	 */
	private EmptyViewHelper getEmptyViewHelper() {
		if (mEmptyViewHelper == null) {
			mEmptyViewHelper = new EmptyViewHelper(this);
			mEmptyViewHelper.init(binding.refreshListView);
		}
		return mEmptyViewHelper;
	}

}
