/*
 * Sends form requests to two hosts: the lookup address from xySetting, used to find a user's
 * server, and the saved user server for every other call. Public methods fill a parameter map and
 * then call request directly, or call fast, which first resolves the path against the saved
 * server. request runs call on the shared pool, lets an optional ReplyHook see the body on that
 * worker thread, then deliver posts the body to the listener on the main thread. A server must be
 * saved before the fast calls; login stores the token that call then sends with each request.
 */
package com.xy.vpnsdk.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lt.exception.CustomException;
import com.lt.listener.DataServiceListener;
import com.xy.vpnsdk.bean.ServerInfo;
import com.xy.vpnsdk.bean.UserInfo;
import com.xy.vpnsdk.util.JsonHelper;
import com.xy.vpnsdk.xyOpenSdk;
import com.xy.vpnsdk.xySetting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's server calls. Each runs off the main thread; its reply, the body text or null when
 * the request failed, reaches the listener's sendMessage on the main thread as a Message whose
 * what is the caller's code.
 */
public class httpRequest {
    /**
     * One cached pool is shared by every instance: each request takes a thread, and idle threads
     * are reused.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so listener callbacks run on the main thread whatever thread
     * deliver is called from.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DataServiceListener listener;

    public httpRequest(DataServiceListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the server of a user, by account name or by mobile number.
     */
    public void serverUser(int what, String username, String mobile) {
        Map<String, String> data = new HashMap<>();
        if (username != null) data.put("name", username);
        if (mobile != null) data.put("mobile", mobile);
        // Uses the lookup address rather than the saved server, so this works before any server is
        // known. When server.url is unset the address has no scheme, and call returns null.
        request(what, "POST", xySetting.getLookupUrl() + "/api/getuserserver", data, null);
    }

    /**
     * Looks up a server for a new user.
     */
    public void serverIdle(int what) {
        request(what, "POST", xySetting.getLookupUrl() + "/api/getidleserver", null, null);
    }

    /**
     * The full address of a path on the user's server.
     */
    public String server(String path) throws CustomException {
        ServerInfo info = xySetting.Instance().getServer();
        if (info == null || !info.check()) {
            throw new CustomException("no server");
        }
        return info.Host + path;
    }

    /**
     * Logs in; a successful reply keeps its session token and user for later calls.
     */
    public void login(int what, Map<String, String> params) {
        // The hook runs on the worker thread before deliver, so the token and user are saved by
        // the time the listener sees the reply.
        fast(what, "POST", "/api/login", params, body -> {
            if (isOk(body)) {
                // data is a JSON object, which get returns as its JSON text, so Token can be read
                // from it in turn.
                String data = String.valueOf(JsonHelper.get(body, "data"));
                xySetting.Instance().setToken(String.valueOf(JsonHelper.get(data, "Token")));
                xySetting.Instance().setUser(JsonHelper.parseObject(data, UserInfo.class));
            }
        });
    }

    public void postFast(int what, String path, Map<String, String> params) {
        fast(what, "POST", path, params, null);
    }

    public void getFast(int what, String path, Map<String, String> params) {
        fast(what, "GET", path, params, null);
    }

    public void getArea(int what, int vpnType) {
        // type goes in the path's query; with null params, call adds nothing more to it.
        getFast(what, "/api/getareas?type=" + vpnType, null);
    }

    /**
     * Asks for a VPN server in the chosen mode, area and protocol.
     */
    public void getVpnServer(int what) {
        Map<String, String> data = new HashMap<>();
        data.put("type", String.valueOf(xyOpenSdk.getInstance().getConnectMode()));
        data.put("province", xySetting.Instance().getAreaProvince());
        data.put("city", xySetting.Instance().getAreaCity());
        // The protocol comes from the key_con_mode preference, UDP when unset; the connect mode is
        // kept under a separate key.
        data.put("proto", xySetting.Instance().getPreference().getString("key_con_mode", "UDP"));
        postFast(what, "/user/getvpnserver", data);
    }

    public void userInfo(int what) {
        postFast(what, "/user/myuserinfo", null);
    }

    /**
     * Creates a bill for a product; serviceId names the service it renews, or null for a new one.
     */
    public void productBill(int what, int productId, int payType, int lineCount, int time, String serviceId) {
        Map<String, String> data = new HashMap<>();
        data.put("productid", String.valueOf(productId));
        data.put("paytype", String.valueOf(payType));
        data.put("linecount", String.valueOf(lineCount));
        data.put("time", String.valueOf(time));
        if (serviceId != null) data.put("serviceid", serviceId);
        postFast(what, "/user/createbill", data);
    }

    public void productBillHistory(int what, int page, String serviceId) {
        Map<String, String> data = new HashMap<>();
        data.put("page_number", String.valueOf(page));
        // Fixed at 20 rows per page; page picks which page to fetch.
        data.put("page_size", "20");
        if (serviceId != null) data.put("serviceid", serviceId);
        postFast(what, "/user/billhistory", data);
    }

    public void productAliOrder(int what, String billId) {
        Map<String, String> data = new HashMap<>();
        data.put("billid", billId);
        postFast(what, "/user/alipayorder", data);
    }

    public void productWxOrder(int what, String billId) {
        Map<String, String> data = new HashMap<>();
        data.put("billid", billId);
        postFast(what, "/user/wxpayorder", data);
    }

    private interface ReplyHook {
        void onReply(String body);
    }

    /**
     * JsonHelper.get returns numbers as Double, so only a numeric status equal to 0 passes. A
     * missing status, the text "0" or a null body all fail.
     */
    private static boolean isOk(String body) {
        Object status = body == null ? null : JsonHelper.get(body, "status");
        return status instanceof Double && (Double) status == 0;
    }

    private void fast(int what, String method, String path, Map<String, String> params, ReplyHook hook) {
        String url;
        try {
            url = server(path);
        } catch (CustomException e) {
            // With no saved server, the listener still gets a null reply, posted like any failed
            // request, and no connection is made.
            deliver(what, null);
            return;
        }
        request(what, method, url, params, hook);
    }

    private void request(int what, String method, String url, Map<String, String> params, ReplyHook hook) {
        executor.execute(() -> {
            String body = call(method, url, params);
            if (hook != null) {
                hook.onReply(body);
            }
            deliver(what, body);
        });
    }

    private void deliver(int what, String body) {
        // Built on the main thread; what carries the caller's code so one listener can tell
        // replies apart, and obj holds the body or null.
        mainHandler.post(() -> {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = body;
            listener.sendMessage(msg);
        });
    }

    /**
     * Sends the form and returns the reply body; null when the server can't be reached or answers
     * with an HTTP error.
     */
    static String call(String method, String url, Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each pair after the first is preceded by &. Keys and values are URL-encoded in
                // UTF-8, and a null value is sent with nothing after the =.
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), StandardCharsets.UTF_8));
            }
        }
        try {
            boolean get = "GET".equals(method);
            // GET carries the form in the query, joined with & when the URL already has a ?:
            // "/api/getareas?type=1" plus a=b gives "/api/getareas?type=1&a=b".
            String target = get && form.length() > 0 ? url + (url.contains("?") ? "&" : "?") + form : url;
            HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            // Timeouts are in milliseconds: 10 s to connect, 15 s to read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method);
            String token = xySetting.Instance().getToken();
            // The header is sent only once a token is saved, so lookup and login calls go out
            // without it before login.
            if (!token.isEmpty()) {
                conn.setRequestProperty("Token", token);
            }
            // POST writes the form as a UTF-8 body, which is empty when there are no params.
            if (!get) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200, other 2xx codes included, counts as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return bytes.toString(StandardCharsets.UTF_8);
            }
        } catch (IOException | IllegalArgumentException e) {
            // A bad address or any I/O failure, timeouts included, gives null, the same as an HTTP
            // error.
            return null;
        }
    }
}
