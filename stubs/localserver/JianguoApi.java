/*
 * The jianguo app's server, for the local stand-in server: users, sessions, captchas and SMS
 * codes, areas, VPN servers, products, bills and services, all in memory.
 */
package localserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import localserver.LocalServer.Reply;
import localserver.LocalServer.Request;

public class JianguoApi {
    static final long DAY = 24 * 3600;
    private static final SecureRandom random = new SecureRandom();
    /**
     * The user the README names for trying the login.
     */
    public static final String DEMO_MOBILE = "13800000000";
    public static final String DEMO_PASSWORD = "abc123";

    public static class User {
        public String mobile;
        public String name;
        public String password;
        public String registerTime;
        public String lastDialIp = "";
        public final List<Service> services = new CopyOnWriteArrayList<>();
        public final List<Bill> bills = new CopyOnWriteArrayList<>();
        public final List<String> feedback = new CopyOnWriteArrayList<>();
    }

    public static class Service {
        public String id;
        public String name;
        public int lineCount;
        public long expireAt;
        public int productId;
    }

    public static class Bill {
        public String id;
        public int productId;
        public String productName;
        public double price;
        public int lineCount;
        public int time;
        public String serviceId;
        public long createdAt;
        public boolean paid;
    }

    public static class VpnSession {
        public String vpsid;
        public String mobile;
        public String username;
        public String password;
        public String region;
        public volatile Socket socket;
    }

    static class Product {
        final int id;
        final String name;
        final double price;
        final int day;
        final String unit;
        final int multiple;

        Product(int id, String name, double price, int day, String unit, int multiple) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.day = day;
            this.unit = unit;
            this.multiple = multiple;
        }
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /**
     * ticket → {mobile, captcha text}.
     */
    public final Map<String, String[]> tickets = new ConcurrentHashMap<>();
    /**
     * The SMS codes sent, by mobile number: what the phone would receive.
     */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    public final Map<String, VpnSession> vpnSessions = new ConcurrentHashMap<>();
    public final List<String> reports = new CopyOnWriteArrayList<>();
    /**
     * How many of the next connections the VPN port takes but never answers.
     */
    public final java.util.concurrent.atomic.AtomicInteger vpnStalls = new java.util.concurrent.atomic.AtomicInteger();
    /**
     * The newest app version that the upgrade check offers.
     */
    public volatile String latestVersion = "1.0.0";
    private final Map<Integer, List<Map<String, Object>>> areas = new LinkedHashMap<>();
    private final List<Product> products = new ArrayList<>();
    private final String base;
    private final ServerSocket vpnPort;

    JianguoApi(String base) throws IOException {
        this.base = base;
        products.add(new Product(1, "新用户体验", 1, 1, "天", 0));
        products.add(new Product(2, "包月套餐", 30, 30, "月", 1));
        products.add(new Product(3, "包年套餐", 300, 365, "年", 1));
        areas.put(1, List.of(area("广东", "广州", "深圳"), area("浙江", "杭州", "宁波")));
        areas.put(32, List.of(area("北京", "北京"), area("上海", "上海")));
        User demo = addUser(DEMO_MOBILE, DEMO_PASSWORD);
        Service service = new Service();
        service.id = "S1001";
        service.name = "包月套餐";
        service.lineCount = 2;
        service.productId = 2;
        service.expireAt = now() + 30 * DAY;
        demo.services.add(service);
        Bill bill = new Bill();
        bill.id = "B1001";
        bill.productId = 2;
        bill.productName = service.name;
        bill.price = 60;
        bill.lineCount = 2;
        bill.time = 1;
        bill.serviceId = service.id;
        bill.createdAt = now();
        bill.paid = true;
        demo.bills.add(bill);
        vpnPort = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptVpn, "local-vpn-port");
        accept.setDaemon(true);
        accept.start();
    }

    public int vpnPort() {
        return vpnPort.getLocalPort();
    }

    void stop() {
        try {
            vpnPort.close();
        } catch (IOException ignored) {
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(seconds * 1000));
    }

    private static Map<String, Object> area(String province, String... cities) {
        Map<String, Object> area = new LinkedHashMap<>();
        area.put("province", province);
        area.put("citys", cities);
        return area;
    }

    public User addUser(String mobile, String password) {
        User user = new User();
        user.mobile = mobile;
        user.password = password;
        user.registerTime = time(now());
        users.put(mobile, user);
        return user;
    }

    static String code(int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    private static Reply ok(Object data) {
        return LocalServer.result(0, "", data);
    }

    private static Reply fail(int status, String msg) {
        return LocalServer.result(status, msg, null);
    }

    private Product product(int id) {
        for (Product product : products) {
            if (product.id == id) return product;
        }
        return null;
    }

    static int intParam(Request request, String key, int def) {
        try {
            return Integer.parseInt(request.params.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    Reply handle(Request request) {
        String path = request.path;
        if (path.endsWith(".html")) {
            return page(path);
        }
        switch (path) {
            case "/api/getuserserver":
            case "/api/getidleserver":
                return ok(Map.of("Host", base + "/user"));
            case "/api/mobileexists":
                return users.containsKey(String.valueOf(request.params.get("mobile"))) ? ok(null) : fail(-7, "手机号未注册");
            case "/api/getauthticket": {
                String ticket = UUID.randomUUID().toString().replace("-", "");
                tickets.put(ticket, new String[]{request.params.get("mobile"), code(4)});
                return ok(Map.of("Ticket", ticket));
            }
            case "/img/captcha.jpg":
                return captcha(request);
            case "/api/sendvalsms":
                return sendSms(request);
            case "/api/register":
                return register(request);
            case "/api/resetpwd":
                return resetPassword(request);
            case "/api/login":
                return login(request);
            case "/api/getareas": {
                List<Map<String, Object>> list = areas.get(intParam(request, "type", 1));
                return list == null ? fail(-1, "没有该模式的地区") : ok(list);
            }
            case "/api/getproducts":
                return ok(productList());
            case "/api/getpromotion":
                return ok(Map.of("MSloganImg", "/img/promotion.png"));
            case "/img/promotion.png":
                return image(new Color(0xFF, 0x98, 0x00), null, 750, 270);
            case "/api/isfirstbuy": {
                User user = user(request);
                return ok(user == null || user.bills.stream().noneMatch(b -> b.paid) ? "1" : "0");
            }
            case "/api/checkupgrade":
                return ok(Map.of("Version", latestVersion, "Url", base + "/www/download/jianguo.apk"));
            case "/api/reportconnecterror":
            case "/api/reportconnecttime":
                reports.add(path + " " + request.params);
                return ok(null);
            default:
                break;
        }
        if (!path.startsWith("/user/")) {
            return null;
        }
        User user = user(request);
        if (user == null) {
            return fail(-9, "登录已过期，请重新登录");
        }
        switch (path) {
            case "/user/myuserinfo":
                return ok(userInfo(user));
            case "/user/getvpnserver":
                return vpnServer(user, request);
            case "/user/dialLogout": {
                VpnSession session = vpnSessions.remove(String.valueOf(request.params.get("vpsid")));
                closeQuietly(session);
                return ok(null);
            }
            case "/user/createbill":
                return createBill(user, request);
            case "/user/alipayorder":
            case "/user/wxpayorder":
                return payOrder(user, request, path.equals("/user/wxpayorder"));
            case "/user/billhistory": {
                String serviceId = request.params.get("serviceid");
                List<Map<String, Object>> list = new ArrayList<>();
                for (Bill bill : user.bills) {
                    if (bill.paid && (serviceId == null || serviceId.equals(bill.serviceId))) {
                        list.add(billInfo(user, bill));
                    }
                }
                return ok(page(list, request));
            }
            case "/user/getservices": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Service service : user.services) {
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("ServiceID", service.id);
                    info.put("ServiceName", service.name);
                    info.put("LineCount", service.lineCount);
                    info.put("ExpireTime", time(service.expireAt));
                    info.put("RemainTime", Math.max(0, service.expireAt - now()));
                    info.put("DefProductID", service.productId);
                    list.add(info);
                }
                return ok(page(list, request));
            }
            case "/user/onlineclients": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (VpnSession session : vpnSessions.values()) {
                    Socket socket = session.socket;
                    if (session.mobile.equals(user.mobile) && socket != null && !socket.isClosed()) {
                        list.add(Map.of("IP", socket.getInetAddress().getHostAddress(), "LastActiveTime", time(now())));
                    }
                }
                return ok(page(list, request));
            }
            case "/user/feedback": {
                String content = request.params.get("content");
                if (content == null || content.trim().isEmpty()) {
                    return fail(-1, "反馈内容不能为空");
                }
                user.feedback.add(content);
                return ok(null);
            }
            default:
                return null;
        }
    }

    User user(Request request) {
        String mobile = request.token == null ? null : sessions.get(request.token);
        return mobile == null ? null : users.get(mobile);
    }

    private Reply page(String path) {
        switch (path) {
            case "/wap/help.html":
                return Reply.html("帮助中心", "<p>连接失败时请切换地区后重试。</p><p><a href=\"/www/download/jianguo.apk\">下载最新版本</a></p>");
            case "/wap/protocol.html":
                return Reply.html("用户协议", "<p>使用本服务即表示同意本协议。</p>");
            case "/wap/privacy-protocol.html":
                return Reply.html("隐私政策", "<p>我们只收集提供服务所需的信息。</p>");
            case "/wap/kefu.html":
                return Reply.html("在线客服", "<p>客服时间：每天 9:00-22:00</p>");
            case "/user/index.html":
                return Reply.html("官方网站", "<p>欢迎使用坚果加速器。</p>");
            default:
                return null;
        }
    }

    private Reply captcha(Request request) {
        String[] ticket = tickets.get(String.valueOf(request.params.get("ticket")));
        if (ticket == null) {
            return null;
        }
        return image(Color.WHITE, ticket[1], intParam(request, "width", 100), intParam(request, "height", 45));
    }

    /**
     * A plain image; with text, the text drawn across it.
     */
    static Reply image(Color color, String text, int width, int height) {
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        if (text != null) {
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, Math.max(10, height * 2 / 3)));
            g.drawString(text, 4, height * 3 / 4);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    private Reply sendSms(Request request) {
        String mobile = request.params.get("mobile");
        String[] ticket = tickets.get(String.valueOf(request.params.get("ticket")));
        if (ticket == null || !ticket[0].equals(mobile)) {
            return fail(-4, "验证码已失效，请重新获取");
        }
        if (!ticket[1].equalsIgnoreCase(String.valueOf(request.params.get("valcode")))) {
            return fail(-5, "图形验证码错误");
        }
        tickets.remove(request.params.get("ticket"));
        smsCodes.put(mobile, code(6));
        return ok(null);
    }

    private boolean takeSmsCode(Request request) {
        String mobile = request.params.get("mobile");
        String sent = mobile == null ? null : smsCodes.get(mobile);
        if (sent == null || !sent.equals(request.params.get("smscode"))) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    private Reply register(Request request) {
        String mobile = request.params.get("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail(-1, "手机号格式不正确");
        }
        if (users.containsKey(mobile)) {
            return fail(-6, "该手机号已注册");
        }
        if (!takeSmsCode(request)) {
            return fail(-5, "短信验证码错误");
        }
        addUser(mobile, request.params.get("password")).name = request.params.get("name");
        return ok(null);
    }

    private Reply resetPassword(Request request) {
        User user = users.get(String.valueOf(request.params.get("mobile")));
        if (user == null) {
            return fail(-7, "手机号未注册");
        }
        if (!takeSmsCode(request)) {
            return fail(-5, "短信验证码错误");
        }
        user.password = request.params.get("password");
        return ok(null);
    }

    private Reply login(Request request) {
        User user = users.get(String.valueOf(request.params.get("name")));
        if (user == null || !user.password.equals(request.params.get("password"))) {
            return fail(-3, "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.mobile);
        Map<String, Object> data = userInfo(user);
        data.put("Token", token);
        return ok(data);
    }

    long remainTime(User user) {
        long remain = 0;
        for (Service service : user.services) {
            remain = Math.max(remain, service.expireAt - now());
        }
        return remain;
    }

    Map<String, Object> userInfo(User user) {
        int max = 0;
        for (Service service : user.services) {
            if (service.expireAt > now()) max += service.lineCount;
        }
        long used = vpnSessions.values().stream().filter(s -> s.mobile.equals(user.mobile) && s.socket != null && !s.socket.isClosed()).count();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("CustomerName", user.name == null || user.name.isEmpty() ? user.mobile : user.name);
        info.put("Mobile", user.mobile);
        info.put("RegisterTime", user.registerTime);
        info.put("MaxConnections", max);
        info.put("CurConnections", used);
        info.put("LastDialIP", user.lastDialIp);
        info.put("VipLevel", max > 0 ? 1 : 0);
        info.put("RemainTime", remainTime(user));
        return info;
    }

    private Reply vpnServer(User user, Request request) {
        if (remainTime(user) <= 0) {
            return fail(-19, "您还没有购买套餐");
        }
        int type = intParam(request, "type", 1);
        List<Map<String, Object>> list = areas.get(type);
        if (list == null) {
            return fail(-1, "没有该模式的地区");
        }
        String province = request.params.getOrDefault("province", "");
        String city = request.params.getOrDefault("city", "");
        if (province.isEmpty()) {
            Map<String, Object> area = list.get(random.nextInt(list.size()));
            String[] cities = (String[]) area.get("citys");
            province = (String) area.get("province");
            city = cities[random.nextInt(cities.length)];
        } else if (city.isEmpty()) {
            for (Map<String, Object> area : list) {
                if (province.equals(area.get("province"))) {
                    String[] cities = (String[]) area.get("citys");
                    city = cities[random.nextInt(cities.length)];
                }
            }
        }
        VpnSession session = new VpnSession();
        session.vpsid = "V" + code(8);
        session.mobile = user.mobile;
        session.username = "u" + code(6);
        session.password = code(8);
        session.region = province + city;
        vpnSessions.put(session.vpsid, session);
        user.lastDialIp = "127.0.0.1";
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("host", "127.0.0.1");
        info.put("port", vpnPort());
        info.put("proto", request.params.getOrDefault("proto", "UDP"));
        info.put("vpsid", session.vpsid);
        info.put("region", session.region);
        info.put("username", session.username);
        info.put("password", session.password);
        return ok(info);
    }

    private List<Map<String, Object>> productList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Product product : products) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("ProductID", product.id);
            info.put("ProductName", product.name);
            info.put("Price", product.price);
            info.put("Day", product.day);
            info.put("DurUnit", product.unit);
            info.put("IsMultiple", product.multiple);
            info.put("PromotionMImg", "/img/promotion.png");
            list.add(info);
        }
        return list;
    }

    private Reply createBill(User user, Request request) {
        Product product = product(intParam(request, "productid", 0));
        if (product == null) {
            return fail(-1, "套餐不存在");
        }
        int lineCount = Math.max(1, intParam(request, "linecount", 1));
        int time = Math.max(1, intParam(request, "time", 1));
        String serviceId = request.params.get("serviceid");
        if (serviceId != null && user.services.stream().noneMatch(s -> s.id.equals(serviceId))) {
            return fail(-1, "服务不存在");
        }
        if (product.id == 1 && user.bills.stream().anyMatch(b -> b.paid)) {
            return fail(-21, "该套餐仅限首次购买");
        }
        Bill bill = new Bill();
        bill.id = "B" + code(8);
        bill.productId = product.id;
        bill.productName = product.name;
        bill.lineCount = product.id == 1 ? 1 : lineCount;
        bill.time = product.multiple == 1 ? time : 1;
        bill.price = product.id == 1 ? 1 : product.price * bill.lineCount * bill.time;
        bill.serviceId = serviceId;
        bill.createdAt = now();
        user.bills.add(bill);
        return ok(Map.of("BillID", bill.id));
    }

    /**
     * The payment order of a bill. Payments can't be made here, so no bill is ever paid by this
     * server; a bill already paid answers -20.
     */
    private Reply payOrder(User user, Request request, boolean wx) {
        String id = String.valueOf(request.params.get("billid"));
        Bill bill = user.bills.stream().filter(b -> b.id.equals(id)).findFirst().orElse(null);
        if (bill == null) {
            return fail(-1, "订单不存在");
        }
        if (bill.paid) {
            return fail(-20, "订单已支付");
        }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        if (!wx) {
            // This order string has no app_id, method or sign field, all of which an Alipay
            // app-payment order carries.
            return ok("out_trade_no=" + bill.id + "&total_amount=" + String.format("%.2f", bill.price) + "&nonce=" + nonce);
        }
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("appid", "wx0000000000000000");
        order.put("partnerid", "1900000109");
        order.put("prepayid", "wx" + bill.id);
        order.put("package", "Sign=WXPay");
        order.put("noncestr", nonce);
        order.put("timestamp", String.valueOf(now()));
        // The sign is the hex of a Java string hash code, not the MD5 or HMAC-SHA256 signature
        // over the sorted fields that WeChat Pay uses.
        order.put("sign", Integer.toHexString((bill.id + nonce).hashCode()));
        return ok(order);
    }

    private Map<String, Object> billInfo(User user, Bill bill) {
        Service service = user.services.stream().filter(s -> s.id.equals(bill.serviceId)).findFirst().orElse(null);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("BillID", bill.id);
        info.put("ProductName", bill.productName);
        info.put("Price", bill.price);
        info.put("LineCount", bill.lineCount);
        info.put("BuyTime", time(bill.createdAt));
        info.put("BeginTime", time(bill.createdAt));
        info.put("ExpireTime", service == null ? "" : time(service.expireAt));
        info.put("RemainTime", service == null ? 0 : Math.max(0, service.expireAt - now()));
        return info;
    }

    /**
     * One page of a list, by page_number (from 0) and page_size.
     */
    static Map<String, Object> page(List<?> list, Request request) {
        int index = Math.max(0, intParam(request, "page_number", 0));
        int size = Math.max(1, intParam(request, "page_size", 20));
        int from = Math.min(list.size(), index * size);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("PageIndex", index);
        page.put("PageSize", size);
        page.put("TotalCount", list.size());
        page.put("Data", list.subList(from, Math.min(list.size(), from + size)));
        return page;
    }

    /**
     * The VPN port: a client sends its user name and password, one line each, and is answered OK
     * while its session lasts, or AUTH_FAILED.
     */
    private void acceptVpn() {
        while (!vpnPort.isClosed()) {
            try {
                Socket socket = vpnPort.accept();
                new Thread(() -> serveVpn(socket), "local-vpn-session").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveVpn(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String username = in.readLine();
            String password = in.readLine();
            if (vpnStalls.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                in.read();
                return;
            }
            VpnSession session = vpnSessions.values().stream()
                    .filter(s -> s.username.equals(username) && s.password.equals(password)).findFirst().orElse(null);
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            if (session == null) {
                out.println("AUTH_FAILED");
                socket.close();
                return;
            }
            session.socket = socket;
            out.println("OK");
            while (in.read() >= 0) {
                // held open until the client or dialLogout closes it
            }
        } catch (IOException ignored) {
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void closeQuietly(VpnSession session) {
        if (session != null && session.socket != null) {
            try {
                session.socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
