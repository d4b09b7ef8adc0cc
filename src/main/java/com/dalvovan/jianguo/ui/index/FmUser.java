/*
 * Shows the account page: user name, app version, a remaining-time countdown and a menu of
 * actions. init shows the cached user from xySetting and a "--" time placeholder. Each resume
 * posts /user/myuserinfo, and the reply flows through receiveMessage to handleInfo, which caches
 * the new user, refreshes the name and restarts the countdown. The countdown shares timeRemain
 * with the timer listener l and is stopped in onPause.
 */
package com.dalvovan.jianguo.ui.index;

import android.os.Message;
import android.view.View;

import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.databinding.ViewUserBinding;
import com.dalvovan.jianguo.ui.BaseFragmentMy;
import com.dalvovan.jianguo.ui.fm.ActFm;
import com.dalvovan.jianguo.ui.fm.FmFeedback;
import com.dalvovan.jianguo.ui.fm.FmKefu;
import com.dalvovan.jianguo.ui.fm.FmOnlineClient;
import com.dalvovan.jianguo.ui.info.ActAbout;
import com.dalvovan.jianguo.ui.set.ActSet;
import com.dalvovan.jianguo.ui.user.ActRechargeHistory;
import com.dalvovan.jianguo.ui.user.ActServices;
import com.dalvovan.jianguo.ui.user.ActUser;
import com.dalvovan.jianguo.utils.CommonUtils;
import com.lt.app.AppHelper;
import com.lt.app.ResHelper;
import com.lt.common.StringUtils;
import com.lt.common.ltTimer;
import com.xy.vpnsdk.bean.RequestInfo;
import com.xy.vpnsdk.bean.UserInfo;
import com.xy.vpnsdk.l.OnDialogClickListener;
import com.xy.vpnsdk.util.JsonHelper;
import com.xy.vpnsdk.xySetting;

public class FmUser extends BaseFragmentMy<ActIndex, ViewUserBinding> {

    /**
     * Above 10000, so replies pass the filter in receiveMessage.
     */
    private final int Msg_Info = 10001;

    private ltTimer timerCountDown;
    /**
     * Time left, decremented by one on each timer tick; set by startTimerCountDown.
     */
    private long timeRemain;
    private UserInfo mUserInfo;

    @Override
    protected View getLayoutView() {
        binding = ViewUserBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        getRequest().postFast(Msg_Info, "/user/myuserinfo", null);
    }

    @Override
    protected void receiveMessage(Message msg) {
        // Only ids above 10000 are request replies; other messages are ignored here.
        if (msg.what > 10000) {
            RequestInfo request = (RequestInfo) msg.obj;
            if (request == null) {
                showToast(R.string.bad_request);
                return;
            }

            if (msg.what == Msg_Info) {
                handleInfo(request);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimerCountDown();
    }

    @Override
    public void init() {
        // Every item shares clickView, which branches on the view id.
        binding.tvRecharge.setOnClickListener(v -> clickView(v));
        binding.tvRenew.setOnClickListener(v -> clickView(v));
        binding.viewMyService.setOnClickListener(v -> clickView(v));
        binding.viewDevice.setOnClickListener(v -> clickView(v));
        binding.viewUpgrade.setOnClickListener(v -> clickView(v));
        binding.viewBuyHistory.setOnClickListener(v -> clickView(v));
        binding.viewUseHistory.setOnClickListener(v -> clickView(v));

        binding.viewMy.setOnClickListener(v -> clickView(v));
        binding.viewSet.setOnClickListener(v -> clickView(v));
        binding.viewSystemMsg.setOnClickListener(v -> clickView(v));
        binding.viewAbout.setOnClickListener(v -> clickView(v));
        binding.viewLogout.setOnClickListener(v -> clickView(v));

        binding.viewUserKefu.setOnClickListener(v -> clickView(v));
        binding.viewUserFeedback.setOnClickListener(v -> clickView(v));

        // The cached user fills the name before the network reply; it may be null, and updateView
        // then leaves the name unchanged.
        mUserInfo = xySetting.Instance().getUser();
        binding.tvTime.setText(ResHelper.getString(R.string.time_surplus, "--"));
        binding.tvVersion.setText(ResHelper.getString(R.string.version_info, AppHelper.Instance().getAppVersionName(), "2020101611"));
        updateView();
    }

    public void updateView() {
        if (mUserInfo != null) {
            binding.tvUser.setText(mUserInfo.getCustomerName());
        }
    }

    private void clickView(View v) {

        switch (v.getId()) {
            // Asks the hosting ActIndex to switch to index 1.
            case R.id.tv_recharge: {
                if (getActivity() != null)
                    ((ActIndex) getActivity()).changeAct(1);
                break;
            }
            // Renew and My Service both open ActServices.
            case R.id.tv_renew:
            case R.id.view_my_service: {
                startAct(ActServices.class);
                break;
            }
            case R.id.view_device: {
                if (getActivity() != null)
                    ActFm.start(getActivity(), FmOnlineClient.class);
                break;
            }
            case R.id.view_upgrade: {
                if (getActivity() != null)
                    ((ActIndex) getActivity()).checkUpgrade();
                break;
            }
            case R.id.view_buy_history: {
                startAct(ActRechargeHistory.class);
                break;
            }
            case R.id.view_my: {
                startAct(ActUser.class);
                break;
            }
            case R.id.view_set: {
                startAct(ActSet.class);
                break;
            }
            case R.id.view_about: {
                startAct(ActAbout.class);
                break;
            }
            case R.id.view_logout: {
                // Only the left button logs out, through ActIndex; the right button and closing do
                // nothing, so the session stays.
                showDialog(R.string.logout_dialog_tip, R.string.sure, R.string.cancel, new OnDialogClickListener() {
                    @Override
                    public void onClickLeftButton() {
                        if (getActivity() != null)
                            ((ActIndex) getActivity()).logout();
                    }

                    @Override
                    public void onClickRightButton() {

                    }

                    @Override
                    public void onClose() {

                    }
                });
                break;
            }
            case R.id.view_user_kefu: {
                ActFm.start(getActivity(), FmKefu.class);
                break;
            }
            case R.id.view_user_feedback: {
                ActFm.start(getActivity(), FmFeedback.class);
                break;
            }
            // Ids with no case, such as view_use_history and view_system_msg, both of which are
            // registered in init, end here and show the please-expect message.
            default:
                showMsg(R.string.please_expect);
                break;
        }
    }

    private void handleInfo(RequestInfo data) {
        // A reply that parses to no user, or to one with a blank name, is ignored: no message, and
        // the cache and countdown stay as they were.
        if (data.isOk()) {
            UserInfo userInfo = JsonHelper.parseObject(data.data, UserInfo.class);
            if (userInfo != null && !StringUtils.isBlank(userInfo.getCustomerName())) {
                mUserInfo = userInfo;
                // The new user replaces the cached one, so the next init shows it before any
                // reply.
                xySetting.Instance().setUser(mUserInfo);
                updateView();
                // The countdown starts from the server's remaining time on every successful reply.
                startTimerCountDown(mUserInfo.getRemainTime());
            }
        } else {
            showMsg(data.getErrorMsg());
        }
    }

    private void startTimerCountDown(long timeRemain) {
        this.timeRemain = timeRemain;
        // One timer is reused; stopping the previous run keeps repeated resumes from stacking tick
        // listeners.
        if (timerCountDown == null)
            timerCountDown = new ltTimer();
        else
            timerCountDown.stopTimer();
        timerCountDown.startTimer(l, 0, 999);
    }

    /**
     * Each visible tick subtracts one. From 3 the ticks show 2, then 1, and the third tick reaches
     * 0, stops the timer and hides the text.
     */
    ltTimer.ltTimerListener l = timer -> {
        // While hidden, ticks return early without decrementing, so no time is counted down until
        // the fragment is visible again.
        if (!isVisible())
            return;

        timeRemain -= 1;
        if (timeRemain <= 0) {
            stopTimerCountDown();
            binding.tvTime.setVisibility(View.INVISIBLE);
        } else {
            binding.tvTime.setVisibility(View.VISIBLE);
            binding.tvTime.setText(ResHelper.getString(R.string.time_surplus, CommonUtils.getFriendlyTime(timeRemain)));
        }
    };

    private void stopTimerCountDown() {
        // The timer exists only after the first successful info reply, so the null check covers a
        // pause that comes before it.
        if (timerCountDown != null)
            timerCountDown.stopTimer();
    }
}
