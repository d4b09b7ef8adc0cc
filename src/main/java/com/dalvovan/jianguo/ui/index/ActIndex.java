package com.dalvovan.jianguo.ui.index;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.databinding.ActIndexBinding;
import com.dalvovan.jianguo.ui.BaseActivityMy;
import com.dalvovan.jianguo.ui.user.ActLogin;
import com.lt.app.AppHelper;
import com.lt.app.ResHelper;
import com.lt.system.SystemHelper;
import com.xy.vpnsdk.bean.RequestInfo;
import com.xy.vpnsdk.l.OnDialogClickListener;
import com.xy.vpnsdk.util.JsonHelper;
import com.xy.vpnsdk.xyOpenSdk;
import com.xy.vpnsdk.xySetting;

/**
 * The main screen: four tabs (change IP, buy, help, personal) switched by the bottom menu.
 */
public class ActIndex extends BaseActivityMy {
	private final int Msg_Upgrade = 10001;
	private ActIndexBinding binding;
	private int current = -1;

	@Override
	protected View getLayoutView() {
		binding = ActIndexBinding.inflate(getLayoutInflater());
		return binding.getRoot();
	}

	@Override
	protected void init() {
		binding.viewIndex.setOnClickListener(v -> changeAct(0));
		binding.viewBuy.setOnClickListener(v -> changeAct(1));
		binding.viewHelp.setOnClickListener(v -> changeAct(2));
		binding.viewPersonal.setOnClickListener(v -> changeAct(3));
		// Added once the window is attached: a tab only takes states while it is visible, and the
		// first one is answered with the current state as it resumes.
		binding.getRoot().post(() -> changeAct(0));
	}

	/**
	 * Sends a user who is not logged in to the login screen each time this screen comes to the
	 * front: back on the login screen leaves it for the home screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!xySetting.Instance().isLogin()) {
			startAct(ActLogin.class);
		}
	}

	/**
	 * Shows tab index: 0 change IP, 1 buy, 2 help, 3 personal.
	 */
	public void changeAct(int index) {
		if (index == current) {
			return;
		}
		Fragment fragment = index == 0 ? new FmChangeIp() : index == 1 ? new FmMall() : index == 2 ? new FmHelp() : new FmUser();
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commitNow();
		current = index;
		ImageView[] icons = {binding.ivIndex, binding.ivBuy, binding.ivHelp, binding.ivPersonal};
		TextView[] texts = {binding.tvIndex, binding.tvBuy, binding.tvHelp, binding.tvPersonal};
		for (int i = 0; i < texts.length; i++) {
			texts[i].setTextColor(ResHelper.Instance().getColor(i == index ? R.color.blue_1 : R.color.font_grey));
			icons[i].setImageResource(i == index ? R.drawable.img_selected : R.drawable.img_unselected);
		}
	}

	/**
	 * Ends the session, drops the VPN and goes to the login screen.
	 */
	public void logout() {
		xyOpenSdk.getInstance().stopProxy(this);
		xySetting.Instance().logout();
		startAct(ActLogin.class);
	}

	/**
	 * Asks the server for the newest version and offers its download when it is newer.
	 */
	public void checkUpgrade() {
		showProgressDialog();
		getRequest().getFast(Msg_Upgrade, "/api/checkupgrade", null);
	}

	@Override
	protected void receiveMessage(Message msg) {
		if (msg.what != Msg_Upgrade) {
			return;
		}
		closeAllDialog();
		RequestInfo info = (RequestInfo) msg.obj;
		if (!info.isOk()) {
			showMsg(info.getErrorMsg());
			return;
		}
		String version = String.valueOf(JsonHelper.get(info.data, "Version"));
		String url = String.valueOf(JsonHelper.get(info.data, "Url"));
		if (compareVersion(version, AppHelper.Instance().getAppVersionName()) <= 0) {
			showMsg("已是最新版本");
			return;
		}
		showDialog("发现新版本 " + version, R.string.cancel, "立即更新", new OnDialogClickListener() {
			@Override
			public void onClickLeftButton() {
			}

			@Override
			public void onClickRightButton() {
				SystemHelper.Instance().openWebView(ActIndex.this, url);
			}

			@Override
			public void onClose() {
			}
		});
	}

	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parse(x[i]) : 0;
			int q = i < y.length ? parse(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	private static int parse(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
