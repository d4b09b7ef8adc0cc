/*
 * Lists the user's services page by page. requestData posts page_number and a fixed page_size of
 * 20 to "/user/getservices", and receiveMessage routes the reply to handleUserService. That
 * handler stops the refresh indicators, updates the adapter and toggles the empty view. Item
 * callbacks either hand the service to the product screen through DataHolder under "ActProduct" or
 * open its renewal history. A "n_pay_success" notification reloads page 0 after a 500 ms delay.
 */
package com.dalvovan.jianguo.ui.user;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.adapter.AdapterMyService;
import com.dalvovan.jianguo.databinding.ActRefreshListviewBinding;
import com.dalvovan.jianguo.plug.EmptyViewHelper;
import com.dalvovan.jianguo.ui.BaseActivityMy;
import com.dalvovan.jianguo.ui.product.ActProduct;
import com.lt.app.DataHolder;
import com.lt.app.ResHelper;
import com.lt.phone.ScreenHelper;
import com.lt.pullrefresh.PullToRefreshBase;
import com.xy.vpnsdk.bean.RequestInfo;
import com.xy.vpnsdk.bean.UserServiceData;
import com.xy.vpnsdk.util.JsonHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的服务
 */

public class ActServices extends BaseActivityMy implements PullToRefreshBase.OnRefreshListener<ListView> {
	ActRefreshListviewBinding binding;
	EmptyViewHelper mEmptyViewHelper;
	AdapterMyService mAdapter;//我的服务的适配器

	/**
	 * Above 10000, so receiveMessage treats replies with this code as request results.
	 */
	private final int msg_user_service = 10001;

	@Override
	protected void receiveMessage(Message msg) {
		final int MsgMax = 10000;
		if (msg.what > MsgMax) {
			RequestInfo result = (RequestInfo) msg.obj;
			if (result == null) {
				showToast(R.string.bad_request);
				return;
			}
			if (msg.what == msg_user_service) {
				handleUserService(result);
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
		getTopBarHelper().setTitle(R.string.my_service);
		//初始化PullToRefresh
		binding.refreshListView.setOnRefreshListener(this);
		// 设置是否允许滚动到底部时自动加载
		binding.refreshListView.setScrollLoadEnabled(true);
		binding.refreshListView.setHasMoreData(false);

		ListView listView = binding.refreshListView.getRefreshableView();
		listView.setCacheColorHint(0);
		//设置间隔线
		listView.setDivider(new ColorDrawable(ResHelper.Instance().getColor(R.color.grey_8)));
		listView.setSelector(new ColorDrawable(ResHelper.Instance().getColor(R.color.Transparent)));
		listView.setDividerHeight(ScreenHelper.Instance().dip2px(15));
		// onItemClick is declared further down but set by a field initializer at construction, so
		// it is already non-null here.
		mAdapter = new AdapterMyService(onItemClick);
		listView.setAdapter(mAdapter);

		requestData(0);
		// From here on, each payment-success notification triggers callBackPay.
		addNotification("n_pay_success", "callBackPay");
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestData(0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (mAdapter.getData().hasMore()) {
			// For example, after page 0 with more available, pulling up requests page 1; with no
			// more, nothing is sent.
			requestData(mAdapter.getData().getPageIndex() + 1);
		}
	}

	private void requestData(int page) {
		Map<String, String> mapParam = new HashMap<>();
		mapParam.put("page_number", String.valueOf(page));
		// Every request asks for 20 items, whichever page is requested.
		mapParam.put("page_size", String.valueOf(20));

		getRequest().postFast(msg_user_service, "/user/getservices", mapParam);
	}

	private void handleUserService(RequestInfo obj) {
		// Both indicators are completed regardless of which gesture started the request, and on
		// failure too.
		binding.refreshListView.onPullDownRefreshComplete();
		binding.refreshListView.onPullUpRefreshComplete();
		if (obj.isOk()) {
			UserServiceData data = JsonHelper.parseObject(obj.data, UserServiceData.class);
			mAdapter.setData(data);
			if (mAdapter.getData().hasMore()) {
				binding.refreshListView.setHasMoreData(true);
			} else {
				binding.refreshListView.setHasMoreData(false);
			}
		} else {
			showMsg(obj.getErrorMsg());
		}
		// Runs after failures as well, so an empty adapter always ends with the empty view shown.
		if (mAdapter.getCount() == 0) {
			getEmptyViewHelper().add();
		} else {
			getEmptyViewHelper().remove();
		}

	}

	private EmptyViewHelper getEmptyViewHelper() {
		if (mEmptyViewHelper == null) {
			mEmptyViewHelper = new EmptyViewHelper(this);
			mEmptyViewHelper.init(binding.refreshListView);
		}
		return mEmptyViewHelper;
	}

	private AdapterMyService.onItemClick onItemClick = new AdapterMyService.onItemClick() {

		@Override
		public void clickRenew(UserServiceData.UserServiceInfo info) {
			DataHolder.Instance().setData("ActProduct", info);
			startAct(ActProduct.class);
		}

		@Override
		public void clickDetail(UserServiceData.UserServiceInfo info) {
			mIntent = new Intent();
			mIntent.setClass(ActServices.this, ActRechargeHistory.class);
			// ActRechargeHistory reads this id under its KEY and titles itself as renewal history
			// for this service.
			mIntent.putExtra(ActRechargeHistory.KEY, info.ServiceID);
			startAct(mIntent);
		}
	};

	/**
	 * Invoked through the "n_pay_success" registration made in init; the reload of page 0 runs
	 * after a 500 ms delay.
	 */
	public void callBackPay(Object obj) {
		Runnable run = () -> requestData(0);
		new Handler().postDelayed(run, 500);
	}

}
