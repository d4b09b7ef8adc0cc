/*
 * Lets the user connect, change or drop the VPN and shows the live connection state. A tap
 * requests a server from the backend, and handleSsServer turns the reply into a profile that
 * xyOpenSdk starts. VpnStatus callbacks then drive the image, texts and buttons. Once a profile
 * reports as connected, a 10-second watchdog starts; if the state has not reached CONNECTED by
 * then, the watchdog stops the proxy, reports the failure and asks for another server. A separate
 * one-second countdown shows the remaining account time fetched from user info.
 */
package com.dalvovan.jianguo.ui.index;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dalvovan.jianguo.GlideApp;
import com.dalvovan.jianguo.R;
import com.dalvovan.jianguo.databinding.ViewChangeIpBinding;
import com.dalvovan.jianguo.ui.ActArea;
import com.dalvovan.jianguo.ui.BaseFragmentMy;
import com.dalvovan.jianguo.utils.CommonUtils;
import com.dalvovan.jianguo.utils.GlideLoader;
import com.lt.app.ResHelper;
import com.lt.common.StringUtils;
import com.lt.common.ltTimer;
import com.lt.phone.ScreenHelper;
import com.lt.view.ViewHelper;
import com.xy.vpnsdk.bean.RequestInfo;
import com.xy.vpnsdk.bean.UserInfo;
import com.xy.vpnsdk.bean.VpnInfo;
import com.xy.vpnsdk.l.OnDialogClickListener;
import com.xy.vpnsdk.net.httpErrorReport;
import com.xy.vpnsdk.util.ComUtils;
import com.xy.vpnsdk.util.GlobalProvider;
import com.xy.vpnsdk.util.JsonHelper;
import com.xy.vpnsdk.xyOpenSdk;
import com.xy.vpnsdk.xySetting;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

public class FmChangeIp extends BaseFragmentMy<ActIndex, ViewChangeIpBinding> implements VpnStatus.StateListener {


    /**
     * Millisecond stamps: requestStart is set when a server is requested and conStart when a proxy
     * is started. reportTime resets both to zero, so each pair is reported once.
     */
    private long requestStart = 0, conStart = 0;

    /**
     * Last server parsed in handleSsServer; the watchdog and reportTime both read it when they
     * run.
     */
    private VpnInfo mServerInfo;
    private ltTimer timer;
    /**
     * Watchdog: it stops its own timer first, so it fires once per startTimer. It acts only while
     * the VPN is active but not yet CONNECTED. Clearing isGifShowing lets the next connecting
     * state load the animation again. requestServer starts a fresh request, reply and start cycle.
     */
    private ltTimer.ltTimerListener timeListener = timer -> {
        FmChangeIp.this.stopTimer();
        if (!isVisible()) {
            return;
        }
        if (!"CONNECTED".equals(VpnStatus.getLastState()) && VpnStatus.isVPNActive()) {
            if (getActivity() != null) {
                isGifShowing = false;
                xyOpenSdk.getInstance().stopProxy(getActivity());
                if (mServerInfo != null) {
                    httpErrorReport.Instance().reportConnectVpnError(mServerInfo);
                    getRequest().postFast(0, String.format("/user/dialLogout?vpsid=%1$s", mServerInfo.vpsid), null);
                }
                showMsg(R.string.vpn_connect_timeout);
                requestServer();
            }

        }
    };
    /**
     * Both codes are above 10000, which is how receiveMessage tells request results from other
     * messages.
     */
    private final int msg_ss_server = 10001;
    private final int msg_user_info = 10002;
    private ltTimer timerCountDown;
    /**
     * Remaining time, lowered by one on each tick of the countdown.
     */
    private long timeRemain;
    /**
     * Runs only while visible. A value of 2 shows 1 on the next tick; the tick after that reaches
     * 0, stops the timer and hides the text.
     */
    ltTimer.ltTimerListener countDownListener = timer -> {
        if (isVisible()) {
            timeRemain -= 1;
            if (timeRemain <= 0) {
                stopTimerCountDown();
                binding.tvExpireTime.setVisibility(View.INVISIBLE);
            } else {
                binding.tvExpireTime.setVisibility(View.VISIBLE);
                binding.tvExpireTime.setText(ResHelper.getString(R.string.time_surplus, CommonUtils.getFriendlyTime(timeRemain)));
            }
        }
    };

    @Override
    protected void receiveMessage(Message msg) {
        // Results of requests carry a RequestInfo in obj. A null result is reported with a toast
        // and not dispatched.
        if (msg.what > 10000) {
            RequestInfo requestInfo = (RequestInfo) msg.obj;
            if (requestInfo == null) {
                showToast(R.string.bad_request);
                return;
            }
            switch (msg.what) {
                case msg_ss_server:
                    handleSsServer(requestInfo);
                    break;
                case msg_user_info:
                    handleInfo(requestInfo);
                    break;
            }
        }
    }

    @Override
    protected View getLayoutView() {
        binding = ViewChangeIpBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    private Animation animation_ip;

    private boolean isGifShowing = false;

    @Override
    public void init() {
        binding.tvConnect.setOnClickListener(view -> clickView(view));
        binding.tvDisconnect.setOnClickListener(view -> clickView(view));
        binding.viewArea.setOnClickListener(view -> clickView(view));
        // Square logo two fifths of the screen width, for example 432 px on a 1080 px screen.
        ViewHelper.Instance().setViewSize(binding.flLogo, ScreenHelper.getScreenWidth() * 2 / 5, ScreenHelper.getScreenWidth() * 2 / 5);
        animation_ip = AnimationUtils.loadAnimation(getActivity(),
                R.anim.home_animation);
        // The listener restarts the animation each time it ends, for as long as isGifShowing stays
        // true.
        animation_ip.setAnimationListener(this.animationListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        //核心：注册vpn连接状态的监听者
        VpnStatus.addStateListener(this);
        //设置选择的线路
        binding.tvArea.setText(xySetting.Instance().getLineAndArea());
        //设置自动换ip
        int changeAutoTime = GlobalProvider.getInt(getActivity(), "key_change_auto", 0);
        binding.tvChangeAuto.setText(R.string.change_ip_auto);
        if (changeAutoTime == 0) {
            binding.tvChangeAuto.append(ResHelper.getString(R.string.close));
        } else {
            binding.tvChangeAuto.append(ResHelper.getString(R.string.time_s, changeAutoTime));
        }
        //请求剩余vpn时间
        requestExpireTime();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes onResume: the state listener is removed and the countdown stopped. Clearing the
        // flag lets loadGif run again after the next resume.
        isGifShowing = false;
        VpnStatus.removeStateListener(this);
        stopTimerCountDown();
    }

    private void clickView(View view) {
        switch (view.getId()) {
            case R.id.view_area:
                startAct(ActArea.class);
                break;
            case R.id.tv_connect:
                // The dialog is closed by closeAllDialog, either in handleSsServer or on the next
                // state update.
                showProgressDialog(R.string.request_server);
                if (VpnStatus.isVPNActive()) {
                    xyOpenSdk.getInstance().stopProxy(getActivity());
                    // 必须要等待断开ovpn才能正常connect
                    new Handler().postDelayed(() -> requestServer(), 1000);
                } else {
                    requestServer();
                }
                break;
            case R.id.tv_disconnect:
                xyOpenSdk.getInstance().stopProxy(getActivity());
                break;
        }
    }

    /**
     * Can arrive off the UI thread, so all view work is posted through runOnUiThread. Updates are
     * skipped while hidden or when there is no level.
     */
    @Override
    public void updateState(String state, String logmessage, int localizedResId, final ConnectionStatus level, final Intent Intent) {

        log("state->" + state + "         level->" + level);

        if (!isVisible() || level == null) {
            return;
        }
        Runnable runnable = () -> {
            closeAllDialog();
            switch (level) {

                case LEVEL_CONNECTED:
                    // reportTime runs first because it needs conStart. stopTimer then keeps the
                    // watchdog from tearing down a connection that succeeded.
                    reportTime();
                    stopTimer();
                    loadConnected();
                    updateDisconnectView(true);
                    binding.tvState.setText(R.string.connected);
                    binding.tvConnect.setText(R.string.change_ip);
                    VpnInfo vpnInfo = xyOpenSdk.getInstance().getLastVpn();
                    if (vpnInfo != null) {
                        binding.tvIpNow.setText(vpnInfo.host);
                        binding.tvPlaceNow.setText(vpnInfo.getRegion());
                    }
                    break;
                case LEVEL_NOTCONNECTED:
                    loadNotConnect();
                    binding.tvState.setText(R.string.not_connect);
                    binding.tvIpNow.setText(R.string.not_yet);
                    binding.tvPlaceNow.setText("");
                    binding.tvConnect.setText(R.string.change_ip_now);
                    updateDisconnectView(false);
                    break;
                // These levels only reset the button text; the image and state text stay as they
                // were.
                case LEVEL_NONETWORK:
                case UNKNOWN_LEVEL:
                case LEVEL_AUTH_FAILED:
                case LEVEL_WAITING_FOR_USER_INPUT:
                    binding.tvConnect.setText(R.string.change_ip_now);
                    break;
                case LEVEL_VPNPAUSED:
                    loadNotConnect();
                    binding.tvState.setText(R.string.c_vpn_state_pause);
                    binding.tvConnect.setText(R.string.change_ip_now);
                    updateDisconnectView(true);
                    break;
                case LEVEL_START:
                case LEVEL_CONNECTING_SERVER_REPLIED:
                case LEVEL_CONNECTING_NO_SERVER_REPLY_YET:
                    loadGif();
                    // These three levels share one look; the raw state string picks the status
                    // text.
                    if ("RECONNECTING".equals(state)) {
                        binding.tvState.setText(R.string.c_vpn_state_reconnect);
                    } else if ("WAIT".equals(state)) {
                        binding.tvState.setText(R.string.c_vpn_state_wait);
                    } else {
                        binding.tvState.setText(R.string.state_connecting);
                    }
                    binding.tvIpNow.setText(R.string.not_yet);
                    binding.tvPlaceNow.setText("");
                    binding.tvConnect.setText(R.string.change_ip);
                    updateDisconnectView(true);
                    break;
            }
        };
        getAttachActivity().runOnUiThread(runnable);
    }

    @Override
    public void setConnectedVPN(String uuid) {
        log("ConnectedVPN:" + uuid);
        // A non-blank uuid arms the watchdog and shows the loading animation, so a slow connect is
        // caught after 10 seconds.
        if (!StringUtils.isBlank(uuid)) {
            Runnable runnable = () -> {
                FmChangeIp.this.startTimer();
                FmChangeIp.this.loadGif();
            };
            if (getActivity() != null) {
                getActivity().runOnUiThread(runnable);
            }
        }
    }

    /**
     * 启动或停止vpn service的方法
     */
    private void startOrStopVPN(VpnProfile vpnProfile) {
        // Acts as a toggle: if the same profile, by UUID, is already active, it is stopped.
        // Otherwise it is started and conStart is stamped for reportTime; the stop path leaves the
        // stamps unchanged.
        if (VpnStatus.isVPNActive() && vpnProfile.getUUIDString().equals(VpnStatus.getLastConnectedVPNProfile())) {
            xyOpenSdk.getInstance().stopProxy(getActivity());
        } else {
            xyOpenSdk.getInstance().startProxy(getActivity(), vpnProfile);
            conStart = System.currentTimeMillis();
        }
    }

    private void requestServer() {
        requestStart = System.currentTimeMillis();
        getRequest().getVpnServer(msg_ss_server);
    }

    private void requestExpireTime() {
        if (xySetting.Instance().isLogin()) {
            getRequest().userInfo(msg_user_info);
        }
    }

    /**
     * 上报联通与时间
     */
    private void reportTime() {
        // Request sent at 1000 ms, proxy started at 1800 ms and connected at 4300 ms give
        // requestTime 800 and conTime 2500. Without a start since the last report, such as after
        // a reconnect, there is no connect time to report.
        if (conStart == 0) return;
        long requestTime = conStart - requestStart;
        long conTime = System.currentTimeMillis() - conStart;
        // Resetting both makes a later CONNECTED without a new start skip the report.
        conStart = requestStart = 0;
        log("requestTime:" + requestTime + "conTime:" + conTime);
        // The two durations are captured as locals, but mServerInfo is read when the delayed task
        // runs, one second later.
        new Handler().postDelayed(() -> httpErrorReport.Instance().reportConnectTime(mServerInfo, requestTime, conTime), 1000);

    }

    /**
     * 处理请求的vpn server信息
     */
    private void handleSsServer(RequestInfo info) {
        closeAllDialog();
        if (info.isOk()) {
            // A null profile from the parsed server is treated as bad data, and nothing is
            // started.
            mServerInfo = JsonHelper.parseObject(info.data, VpnInfo.class);
            VpnProfile vpnProfile = ComUtils.getVpnVpnProfile(mServerInfo);
            if (vpnProfile == null) {
                showMsg(R.string.error_data);
            } else {
                startOrStopVPN(vpnProfile);
            }
        } else if (info.status == -19) {//没有购买套餐
            showDialog(R.string.vpn_get_auth_fail, R.string.i_know, R.string.buy_now, new OnDialogClickListener() {
                @Override
                public void onClickRightButton() {
                    // The buy button asks the host activity to switch to index 1 through
                    // changeAct.
                    if (getActivity() != null) {
                        ((ActIndex) getActivity()).changeAct(1);
                    }
                }

                @Override
                public void onClickLeftButton() {

                }

                @Override
                public void onClose() {

                }
            });
        } else {
            showDialogTips(info.getErrorMsg());
        }
    }

    /**
     * 处理请求的用户信息,目前主要是时长剩余与倒计时
     */
    private void handleInfo(RequestInfo info) {
        if (info.isOk()) {
            UserInfo userInfo = JsonHelper.parseObject(info.data, UserInfo.class);
            // The user is stored and the countdown started only when the reply names a customer; a
            // failed request hides the expiry text.
            if (userInfo != null && !StringUtils.isBlank(userInfo.getCustomerName())) {
                xySetting.Instance().setUser(userInfo);
                startTimerCountDown(userInfo.getRemainTime());
            }
        } else {
            binding.tvExpireTime.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Enabled shows the button in blue; disabled shows it in black.
     */
    private void updateDisconnectView(boolean can) {
        binding.tvDisconnect.setEnabled(can);
        if (can) {
            binding.tvDisconnect.setTextColor(ResHelper.Instance().getColor(R.color.blue_2));
        } else {
            binding.tvDisconnect.setTextColor(ResHelper.Instance().getColor(R.color.font_black));
        }
    }

    private void startTimer() {
        // The timer is reused, and any pending run is stopped first, so only one watchdog is
        // armed. The first fire comes after 10000 ms, and the listener stops the timer then.
        if (timer != null) {
            timer.stopTimer();
        } else {
            timer = new ltTimer();
        }
        timer.startTimer(timeListener, 1000 * 10, 1000 * 10);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.stopTimer();
        }
    }

    private void startTimerCountDown(long remainTime) {
        // Restarting replaces the remaining time. The first tick comes at once, then every 999 ms.
        timeRemain = remainTime;
        if (timerCountDown == null) {
            timerCountDown = new ltTimer();
        } else {
            timerCountDown.stopTimer();
        }
        timerCountDown.startTimer(countDownListener, 0, 999);
    }

    private void stopTimerCountDown() {
        if (timerCountDown != null) {
            timerCountDown.stopTimer();
        }
    }

    //region 加载gif
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (isGifShowing) {
                binding.ivWq.startAnimation(animation_ip);
            }
        }
    };

    private void loadGif() {
        // The flag keeps repeated connecting states from reloading the animation.
        if (isVisible() && !isGifShowing) {
            isGifShowing = true;
            GlideApp
                    .with(this)
                    .load(R.drawable.loading)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false in both callbacks lets Glide handle the result
                            // normally, setting the drawable into ivWq.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(new RequestOptions().centerCrop())
                    .into(binding.ivWq);
        }
    }

    private void loadConnected() {
        // Clearing the flag stops the end-of-animation restart and lets loadGif run again on the
        // next connecting state.
        isGifShowing = false;
        GlideLoader.load(this, R.drawable.img_state_connect, binding.ivWq);
    }

    private void loadNotConnect() {
        isGifShowing = false;
        GlideLoader.load(this, R.drawable.img_state_normal, binding.ivWq);
    }

    //endregion
}
