/*
 * Base class for pages shown inside a BaseActivityMy screen. Subclasses assign binding in
 * getLayoutView, whose result onCreateView returns, and wire up the page in init, which runs once
 * the view exists. Request replies arrive through sendMessage and are re-posted to the main
 * thread. They are dropped once the screen is gone or closing. For codes above 10000 they are
 * formatted into a RequestInfo, and an expired-session status sends the user to login instead of
 * reaching receiveMessage. The dialog, toast and log methods forward to the host screen.
 */
package com.dalvovan.jianguo.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.lt.listener.DataServiceListener;
import com.xy.vpnsdk.bean.RequestInfo;
import com.xy.vpnsdk.l.OnDialogClickListener;
import com.xy.vpnsdk.net.httpRequest;
import com.xy.vpnsdk.util.ComUtils;

/**
 * Base page inside a BaseActivityMy screen: the page's binding, its requests, whose replies are
 * formatted and checked for an expired session as the screens do, and the screen's dialogs.
 */
public abstract class BaseFragmentMy<A extends BaseActivityMy, B extends ViewBinding> extends Fragment implements DataServiceListener {
	protected final String TAG = getClass().getSimpleName();
	protected B binding;
	private httpRequest _request;
	/**
	 * Every reply passes through this main-looper handler, so handleMessage and receiveMessage
	 * always run on the main thread.
	 */
	private final Handler _handler = new Handler(Looper.getMainLooper(), msg -> {
		handleMessage(msg);
		return true;
	});

	/**
	 * Must assign binding before returning its root, because handleMessage ignores every reply
	 * while binding is null.
	 */
	protected abstract View getLayoutView();

	protected abstract void init();

	protected abstract void receiveMessage(Message msg);

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return getLayoutView();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	@Override
	public void sendMessage(Message message) {
		_handler.sendMessage(message);
	}

	private void handleMessage(Message msg) {
		// Replies that arrive after the screen has finished, or before the view was bound, are
		// discarded, so receiveMessage can use binding and the host screen directly.
		if (getActivity() == null || getActivity().isFinishing() || binding == null)
			return;
		// Only codes above 10000 count as request replies. For those, receiveMessage finds the
		// formatted RequestInfo in msg.obj rather than the raw reply.
		if (msg.what > 10000) {
			final RequestInfo info = ComUtils.formatRequest(msg);
			// session expired or not logged in
			if (info.status == -9 || info.status == -15 || info.status == 1001) {
				// Dropping the request makes getRequest build a fresh one for the first call after
				// login.
				_request = null;
				getAttachActivity().startLoginAct();
				return;
			}
			msg.obj = info;
		}
		receiveMessage(msg);
	}

	protected httpRequest getRequest() {
		if (_request == null) {
			_request = new httpRequest(this);
		}
		return _request;
	}

	/**
	 * Null while the page is not attached. The cast is unchecked, so a host of another type only
	 * fails where the caller uses it.
	 */
	@SuppressWarnings("unchecked")
	public A getAttachActivity() {
		return (A) getActivity();
	}

	protected void startAct(Class<?> clazz) {
		getAttachActivity().startAct(clazz);
	}

	public void showToast(Object strOrId) {
		getAttachActivity().showToast(strOrId);
	}

	public void showMsg(Object msg) {
		getAttachActivity().showMsg(msg);
	}

	public void showDialog(Object text, Object left, Object right, OnDialogClickListener listener) {
		getAttachActivity().showDialog(text, left, right, listener);
	}

	public void showDialog(Object text, Object left, OnDialogClickListener listener) {
		getAttachActivity().showDialog(text, left, listener);
	}

	public void showDialogTips(Object text) {
		getAttachActivity().showDialogTips(text);
	}

	public void showProgressDialog() {
		getAttachActivity().showProgressDialog();
	}

	public void showProgressDialog(Object msg) {
		getAttachActivity().showProgressDialog(msg);
	}

	public void closeAllDialog() {
		getAttachActivity().closeAllDialog();
	}

	public void log(String msg) {
		getAttachActivity().log(msg);
	}
}
