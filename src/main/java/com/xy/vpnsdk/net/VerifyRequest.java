/*
 * Runs a chain of server calls for phone verification: fetch a server, check whether the mobile
 * number is registered, get an auth ticket, return a captcha image URL, and then send a
 * verification SMS once the user enters the captcha code. Each request is tagged with a msg_ code,
 * and replies come back through sendMessage, which dispatches on msg.what. Each handler either
 * starts the next request or reports onError. getVerifyCaptcha must run first, because getSms
 * relies on the mobile number and ticket it leaves behind.
 */
package com.xy.vpnsdk.net;

import android.os.Message;

import com.lt.app.ResHelper;
import com.lt.common.DeviceUuidFactory;
import com.lt.common.StringUtils;
import com.lt.exception.CustomException;
import com.lt.listener.DataServiceListener;
import com.xy.vpnsdk.R;
import com.xy.vpnsdk.bean.RequestInfo;
import com.xy.vpnsdk.bean.ServerInfo;
import com.xy.vpnsdk.util.ComUtils;
import com.xy.vpnsdk.util.JsonHelper;
import com.xy.vpnsdk.xySetting;

import java.util.HashMap;
import java.util.Map;

public class VerifyRequest implements DataServiceListener {
    private VerifyCallBack mCallback;
    private httpRequest _request;
    private int w;
    private int h;
    private String mobile;
    private final int msg_ticket = 101;
    private final int msg_sms = 102;
    private final int msg_server = 103;
    private final int msg_mobile_check = 104;
    /**
     * Static, so every instance shares it and it outlives this object; getSms sends whichever
     * ticket was fetched last.
     */
    private static String ticket;
    /**
     * Chooses the registration or the existing-user flow, which decides both the server request
     * made and which mobile-check result counts as success.
     */
    private boolean isReg = false;

    public VerifyRequest(VerifyCallBack resp, boolean isReg) {
        mCallback = resp;
        _request = new httpRequest(this);
        this.isReg = isReg;
    }

    @Override
    public void sendMessage(Message msg) {
        // The reply is parsed before the switch; a what that matches no code is ignored.
        RequestInfo result = ComUtils.formatRequest(msg);

        switch (msg.what) {
            case msg_ticket:
                handleTicket(result);
                break;
            case msg_sms:
                handleSms(result);
                break;
            case msg_server:
                handleServer(result);
                break;
            case msg_mobile_check:
                handleMobileCheck(result);
                break;
        }
    }

    /**
     * A width or height of 0 falls back to 100 or 45 in the captcha URL.
     */
    public void getVerifyCaptcha(String mobile, int w, int h) {
        this.mobile = mobile;
        this.w = w;
        this.h = h;
        requestServer();
    }

    /**
     * Only stores the number and starts no request.
     */
    public void getphone(String mobile)
    {
        this.mobile = mobile;
    }

    /**
     * Relies on an earlier getVerifyCaptcha run, which set the mobile number and the static ticket
     * sent here.
     */
    public void getSms(String valcode)
    {
        requestSms(valcode);
    }

    private void requestServer() {
        // Registration asks for an idle server; other users request one by mobile number.
        if (isReg)
            _request.serverIdle(msg_server);
        else
            _request.serverUser(msg_server, null, mobile);
    }

    private void requestTicket() {
        Map<String, String> data = new HashMap<>();
        data.put("cid", DeviceUuidFactory.Instance().getDeviceId());
        data.put("mobile", mobile);
        _request.postFast(msg_ticket, "/api/getauthticket", data);
    }

    private void requestMobileCheck() {
        Map<String, String> data = new HashMap<>();
        data.put("mobile", mobile);
        _request.postFast(msg_mobile_check, "/api/mobileexists", data);
    }

    private void requestSms(String valcode) {
        Map<String, String> data = new HashMap<>();
        data.put("ticket", ticket);
        data.put("mobile", mobile);
        data.put("valtype", "3");
        data.put("valcode", valcode);
        _request.postFast(msg_sms, "/api/sendvalsms", data);
    }

    private void handleServer(RequestInfo result) {
        if (result.isOk()) {
            final ServerInfo server = JsonHelper.parseObject(result.data, ServerInfo.class);
            // The server is stored globally before the mobile check, so later requests use it.
            if (server != null && server.check()) {
                xySetting.Instance().setServer(server);
                requestMobileCheck();
            } else
                error(ResHelper.getString(R.string.error_get_user_server));
        } else
            error(result.getErrorMsg());
    }

    private void handleMobileCheck(RequestInfo result) {
        // An OK reply means the number exists: an error for registration, the next step for other
        // users. Status -7 takes the opposite path: registration continues, and other users get
        // the mobile_not_exist message.
        if (result.isOk()) {
            if (isReg) {
                error(ResHelper.getString(R.string.mobile_exist));
            } else
                requestTicket();
        } else if (result.status == -7) {
            if (isReg)
                requestTicket();
            else
                error(ResHelper.getString(R.string.mobile_not_exist));
        } else
            error(result.getErrorMsg());
    }


    private void handleTicket(RequestInfo result) {
        if (result.isOk()) {
            ticket = (String) JsonHelper.get(result.data, "Ticket");

            if (StringUtils.isBlank(ticket))
                error(ResHelper.getString(R.string.error_captcha_ticket));

            else
                try {
                    // With w 0, h 60 and ticket T, the query is width=100&height=60&ticket=T on
                    // the base from _request.server; if that call throws, the server error message
                    // is reported instead.
                    mCallback.onCaptcha(String.format(_request.server("/img/captcha.jpg?width=%1s&height=%2s&ticket=%3s"), w == 0 ? 100 : w, h == 0 ? 45 : h, ticket));
                } catch (CustomException e) {
                    e.printStackTrace();
                    error(ResHelper.getString(R.string.error_get_user_server));
                }
        } else
            error(result.getErrorMsg());
    }

    private void handleSms(RequestInfo result) {
        if (result.isOk()) {
            if (mCallback != null)
                mCallback.onSuccess();
        } else
            error(result.getErrorMsg());
    }

    /**
     * Errors are dropped when no callback was given.
     */
    private void error(String msg) {
        if (mCallback != null)
            mCallback.onError(msg);
    }

    public interface VerifyCallBack {
        void onCaptcha(String url);

        void onSuccess();

        void onError(String error);
    }
}
