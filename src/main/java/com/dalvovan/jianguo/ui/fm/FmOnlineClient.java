/*
 * Lists the devices signed in under the account, 20 per page, with the allowed and current
 * connection counts above the list. init and a pull-down both fetch the user info and page 0,
 * while a pull-up fetches the next page as long as the adapter reports more. All replies land in
 * receiveMessage, which fills in the counts, hands each page to the adapter and ends the refresh
 * animations.
 */
package com.dalvovan.jianguo.ui.fm;

import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.dalvovan.jianguo.adapter.AdapterOnlineClient;
import com.dalvovan.jianguo.databinding.ViewOnlineClientsBinding;
import com.dalvovan.jianguo.ui.BaseFragmentMy;
import com.lt.pullrefresh.PullToRefreshBase;
import com.xy.vpnsdk.bean.OnlineClientData;
import com.xy.vpnsdk.bean.RequestInfo;
import com.xy.vpnsdk.bean.UserInfo;
import com.xy.vpnsdk.util.JsonHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The devices online under the account: the allowed and used counts, and the list.
 */
public class FmOnlineClient extends BaseFragmentMy<ActFm, ViewOnlineClientsBinding> implements PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Two distinct codes above 10000, so both replies arrive as RequestInfo and can be told apart.
	 */
	private final int Msg_Info = 10001;
	private final int Msg_Clients = 10002;
	private AdapterOnlineClient mAdapter;

	@Override
	protected View getLayoutView() {
		binding = ViewOnlineClientsBinding.inflate(getLayoutInflater());
		return binding.getRoot();
	}

	@Override
	protected void init() {
		getAttachActivity().setBarTitle("在线设备");
		mAdapter = new AdapterOnlineClient();
		binding.refreshListView.getRefreshableView().setAdapter(mAdapter);
		binding.refreshListView.setOnRefreshListener(this);
		// Loading more starts off until the first page reply says whether more exists.
		binding.refreshListView.setScrollLoadEnabled(true);
		binding.refreshListView.setHasMoreData(false);
		getRequest().userInfo(Msg_Info);
		requestData(0);
	}

	private void requestData(int page) {
		Map<String, String> data = new HashMap<>();
		data.put("page_number", String.valueOf(page));
		data.put("page_size", "20");
		getRequest().postFast(Msg_Clients, "/user/onlineclients", data);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getRequest().userInfo(Msg_Info);
		requestData(0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (mAdapter.getData().hasMore()) {
			// Asks for the page after the index the adapter's data currently reports.
			requestData(mAdapter.getData().getPageIndex() + 1);
		}
	}

	@Override
	protected void receiveMessage(Message msg) {
		RequestInfo info = (RequestInfo) msg.obj;
		// A failed user-info reply falls through to the last branch and shows its error; a
		// successful one that parses to null changes nothing.
		if (msg.what == Msg_Info && info.isOk()) {
			UserInfo user = JsonHelper.parseObject(info.data, UserInfo.class);
			if (user != null) {
				binding.tvDeviceMax.setText(String.valueOf(user.getMaxConnections()));
				binding.tvDeviceUse.setText(String.valueOf(user.getCurConnections()));
			}
		} else if (msg.what == Msg_Clients) {
			// Both animations are ended on every list reply, success or failure, since the code
			// does not track which gesture started the request.
			binding.refreshListView.onPullDownRefreshComplete();
			binding.refreshListView.onPullUpRefreshComplete();
			if (info.isOk()) {
				// Every successful page, whether page 0 or a later one, goes to setData, and the
				// more-data flag follows what the adapter then reports.
				mAdapter.setData(JsonHelper.parseObject(info.data, OnlineClientData.class));
				binding.refreshListView.setHasMoreData(mAdapter.getData().hasMore());
			} else {
				showMsg(info.getErrorMsg());
			}
		} else if (!info.isOk()) {
			showMsg(info.getErrorMsg());
		}
	}
}
