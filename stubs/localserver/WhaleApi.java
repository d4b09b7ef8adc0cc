/*
 * The whale app's server, for the local stand-in server: accounts, tokens, captchas, plans, sk5
 * nodes with a SOCKS5 listener each, the sk5 credential packet (RSA-OAEP(SHA-1) wrapped AES-GCM),
 * sessions with heartbeat and close, buy/renew pages that answer unpaid, and IP info.
 */
package localserver;

import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import localserver.LocalServer.Reply;
import localserver.LocalServer.Request;

/**
 * Serves the whale app's endpoints from in-memory maps of accounts, captchas, nodes and sessions,
 * and each node gets its own loopback SOCKS5 listener on a thread. A credential request opens a
 * session with a random SOCKS username and password and returns them sealed to the client's public
 * key. The node's listener accepts only an open session on that node with those credentials, and
 * closing the session closes the socket it holds.
 */
public class WhaleApi {
    private static final SecureRandom random = new SecureRandom();
    /**
     * The account the README names for trying the whale login.
     */
    public static final String DEMO_USER = "whale";
    public static final String DEMO_PASSWORD = "whale123";

    public static class Account {
        public String password;
        public String token;
        /**
         * The sk5 plan: null for none.
         */
        public String planExpireAt;
        public int deviceCount;
        public boolean realNameRequired;
        public final List<Map<String, Object>> accounts = new CopyOnWriteArrayList<>();
    }

    public static class Node {
        public int id;
        public int ipType;
        public String province;
        public String city;
        public String exitIp;
        /**
         * While set, the credential request for the node fails as under maintenance.
         */
        public volatile boolean down;
        ServerSocket socks;
    }

    public static class Session {
        public String id;
        public String user;
        public String clientId;
        public Node node;
        public String username;
        public String password;
        public volatile Socket socket;
        public volatile boolean closed;
    }

    public final Map<String, Account> users = new ConcurrentHashMap<>();
    public final Map<String, String> captchas = new ConcurrentHashMap<>();
    public final List<Node> nodes = new CopyOnWriteArrayList<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /**
     * How many SOCKS clients, on any node, are still to be refused: each is told that none of its
     * methods is acceptable.
     */
    public final AtomicInteger socksRefusals = new AtomicInteger();

    WhaleApi() throws IOException {
        Account demo = addUser(DEMO_USER, DEMO_PASSWORD);
        demo.planExpireAt = LocalDateTime.now().plusDays(30).withNano(0).toString().replace('T', ' ');
        demo.deviceCount = 1;
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("account", "sk5-whale");
        line.put("password", "sk5pass");
        line.put("type", 3);
        line.put("expire_at", demo.planExpireAt);
        demo.accounts.add(line);
        addNode(1, 1, "广东", "广州", "203.0.113.11");
        addNode(2, 1, "广东", "深圳", "203.0.113.12");
        addNode(3, 1, "浙江", "杭州", "203.0.113.13");
        addNode(4, 2, "北京", "北京", "203.0.113.21");
    }

    public Account addUser(String name, String password) {
        Account account = new Account();
        account.password = password;
        users.put(name, account);
        return account;
    }

    private void addNode(int id, int ipType, String province, String city, String exitIp) throws IOException {
        Node node = new Node();
        node.id = id;
        node.ipType = ipType;
        node.province = province;
        node.city = city;
        node.exitIp = exitIp;
        node.socks = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        nodes.add(node);
        Thread accept = new Thread(() -> acceptSocks(node), "local-socks-" + id);
        accept.setDaemon(true);
        accept.start();
    }

    public int nodePort(Node node) {
        return node.socks.getLocalPort();
    }

    void stop() {
        for (Node node : nodes) {
            try {
                node.socks.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static Reply code(int code, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        if (data != null) reply.put("data", data);
        return Reply.json(reply);
    }

    private String account(Request request) {
        String token = request.params.get("token");
        for (Map.Entry<String, Account> entry : users.entrySet()) {
            if (token != null && token.equals(entry.getValue().token)) return entry.getKey();
        }
        return null;
    }

    private static boolean planActive(Account account) {
        return account.planExpireAt != null
                && LocalDateTime.parse(account.planExpireAt.replace(' ', 'T')).isAfter(LocalDateTime.now());
    }

    Reply handle(Request request) {
        switch (request.path) {
            case "/pc_client/login.php": {
                Account account = users.get(String.valueOf(request.params.get("username")));
                if (account == null || !account.password.equals(request.params.get("password"))) {
                    return code(401, "用户名或密码错误", null);
                }
                account.token = UUID.randomUUID().toString().replace("-", "");
                return code(200, "登录成功", Map.of("token", account.token, "username", request.params.get("username")));
            }
            case "/api/captcha.php": {
                String key = UUID.randomUUID().toString();
                String text = JianguoApi.code(4);
                captchas.put(key, text);
                String image = Base64.getEncoder().encodeToString(JianguoApi.image(java.awt.Color.WHITE, text, 100, 40).body);
                return code(200, "", Map.of("key", key, "image", image));
            }
            case "/api/register.php":
                return register(request);
            case "/pc_client/accounts_detail_api.php": {
                String name = account(request);
                if (name == null) return code(401, "登录已失效，请重新登录", null);
                Account account = users.get(name);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("sk5_plan", account.planExpireAt == null ? null
                        : Map.of("expire_at", account.planExpireAt, "device_count", account.deviceCount));
                data.put("accounts", account.accounts);
                return code(200, "", data);
            }
            case "/pc_client/sk5_nodes_api.php": {
                if (account(request) == null) return code(401, "登录已失效，请重新登录", null);
                List<Map<String, Object>> list = new ArrayList<>();
                for (Node node : nodes) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", node.id);
                    item.put("ip_type", node.ipType);
                    item.put("province_code", node.province);
                    item.put("region_name", node.province + node.city);
                    item.put("city_name", node.city);
                    item.put("node_code", "N" + node.id);
                    item.put("host", "127.0.0.1");
                    item.put("port", nodePort(node));
                    list.add(item);
                }
                return code(200, "", Map.of("nodes", list));
            }
            case "/pc_client/sk5_server_api.php":
                return credential(request);
            case "/pc_client/sk5_session_heartbeat.php": {
                Session session = sessions.get(String.valueOf(request.params.get("session_id")));
                if (session == null || session.closed) return code(404, "会话已失效", null);
                return code(200, "", Map.of("exit_ip", session.node.exitIp, "exit_location", session.node.province + " " + session.node.city));
            }
            case "/pc_client/sk5_session_close.php": {
                Session session = sessions.get(String.valueOf(request.params.get("session_id")));
                if (session != null) close(session);
                return code(200, "", null);
            }
            case "/pc_client/sk5_buy.php":
            case "/pc_client/sk5_renew.php":
                // Neither page takes payment or changes any Account, so planExpireAt is set only
                // by the constructor or by code that edits an Account directly.
                return Reply.html(request.path.contains("renew") ? "续费套餐" : "购买套餐",
                        "<p>支付未完成：本服务器不能收款，订单未支付。</p><p><a href=\"?purchase=unpaid\">返回</a></p>");
            case "/privacy.php":
                return Reply.html("隐私政策", "<p>我们只收集提供服务所需的信息。</p>");
            case "/qqip/index.php":
                return ipInfo(request);
            default:
                return null;
        }
    }

    private Reply register(Request request) {
        String name = request.params.getOrDefault("username", "").trim();
        String captcha = captchas.remove(String.valueOf(request.params.get("captcha_key")));
        if (captcha == null || !captcha.equalsIgnoreCase(request.params.get("captcha"))) {
            return code(400, "验证码错误", null);
        }
        if (name.isEmpty() || request.params.getOrDefault("password", "").length() < 6) {
            return code(400, "账号不能为空，密码至少6位", null);
        }
        if (users.containsKey(name)) return code(400, "账号已存在", null);
        addUser(name, request.params.get("password"));
        return code(200, "注册成功", null);
    }

    private Reply ipInfo(Request request) {
        String ip = request.params.get("ip");
        String nodeId = request.params.get("node_id");
        for (Node node : nodes) {
            if (String.valueOf(node.id).equals(nodeId) || node.exitIp.equals(ip)) {
                return code(200, "", Map.of("ip", node.exitIp, "location", node.province + " " + node.city));
            }
        }
        if (nodeId != null) return code(404, "线路不存在", null);
        return code(200, "", Map.of("ip", ip == null ? "127.0.0.1" : ip, "location", "本机"));
    }

    private Reply credential(Request request) {
        String name = account(request);
        if (name == null) return code(401, "登录已失效，请重新登录", null);
        Account account = users.get(name);
        Node node = nodes.stream().filter(n -> String.valueOf(n.id).equals(request.params.get("node_id"))).findFirst().orElse(null);
        if (node == null) return code(404, "线路不存在", null);
        if (!planActive(account)) return code(403, "请先购买SK5套餐", null);
        if (account.realNameRequired) return code(403, "请先完成实名认证", null);
        if (node.down) return code(503, "线路维护中", null);
        String clientId = String.valueOf(request.params.get("client_id"));
        long others = sessions.values().stream().filter(s -> s.user.equals(name) && !s.closed && !s.clientId.equals(clientId)).count();
        if (others >= account.deviceCount) return code(429, "您有设备占线中，请等待90秒后再试。", null);
        sessions.values().stream().filter(s -> s.user.equals(name) && s.clientId.equals(clientId)).forEach(this::close);
        Session session = new Session();
        session.id = UUID.randomUUID().toString();
        session.user = name;
        session.clientId = clientId;
        session.node = node;
        session.username = "s" + JianguoApi.code(6);
        session.password = JianguoApi.code(10);
        sessions.put(session.id, session);
        JsonObject payload = new JsonObject();
        JsonObject nodeJson = new JsonObject();
        nodeJson.addProperty("host", "127.0.0.1");
        nodeJson.addProperty("port", nodePort(node));
        nodeJson.addProperty("username", session.username);
        nodeJson.addProperty("password", session.password);
        payload.add("node", nodeJson);
        payload.addProperty("session_id", session.id);
        payload.addProperty("heartbeat_interval", 15);
        JsonObject plan = new JsonObject();
        plan.addProperty("expire_at", account.planExpireAt);
        payload.add("user_plan", plan);
        try {
            return code(200, "", Map.of("packet", seal(payload.toString(), request.params.get("client_public_key"))));
        } catch (Exception e) {
            sessions.remove(session.id);
            return code(400, "公钥无效", null);
        }
    }

    /**
     * Encrypts the text with a new AES key under GCM and wraps the key to the client's RSA public
     * key (PEM) with OAEP(SHA-1); every part Base64.
     */
    static Map<String, String> seal(String text, String publicKeyPem) throws Exception {
        String base64 = publicKeyPem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey aes = generator.generateKey();
        byte[] nonce = new byte[12];
        random.nextBytes(nonce);
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        gcm.init(Cipher.ENCRYPT_MODE, aes, new GCMParameterSpec(128, nonce));
        byte[] sealed = gcm.doFinal(text.getBytes(StandardCharsets.UTF_8));
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, key);
        Base64.Encoder encoder = Base64.getEncoder();
        Map<String, String> packet = new LinkedHashMap<>();
        packet.put("encrypted_key", encoder.encodeToString(rsa.doFinal(aes.getEncoded())));
        packet.put("nonce", encoder.encodeToString(nonce));
        packet.put("tag", encoder.encodeToString(Arrays.copyOfRange(sealed, sealed.length - 16, sealed.length)));
        packet.put("ciphertext", encoder.encodeToString(Arrays.copyOf(sealed, sealed.length - 16)));
        return packet;
    }

    private void close(Session session) {
        session.closed = true;
        Socket socket = session.socket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void acceptSocks(Node node) {
        while (!node.socks.isClosed()) {
            try {
                Socket socket = node.socks.accept();
                new Thread(() -> serveSocks(node, socket), "local-socks-session").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * SOCKS5 with user/password authentication (RFC 1928, RFC 1929) against the node's open
     * sessions; an authenticated connection is held until it or its session closes.
     */
    private void serveSocks(Node node, Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] greeting = new byte[2];
            in.readFully(greeting);
            byte[] methods = new byte[greeting[1]];
            in.readFully(methods);
            boolean userPass = false;
            for (byte method : methods) userPass |= method == 2;
            boolean refused = socksRefusals.getAndUpdate(n -> Math.max(0, n - 1)) > 0;
            out.write(new byte[]{5, (byte) (userPass && !refused ? 2 : 0xFF)});
            if (greeting[0] != 5 || !userPass || refused) return;
            // The RFC 1929 sub-negotiation version byte is read and dropped without the check for
            // 1 that the standard sets.
            in.readUnsignedByte();
            byte[] user = new byte[in.readUnsignedByte()];
            in.readFully(user);
            byte[] pass = new byte[in.readUnsignedByte()];
            in.readFully(pass);
            String username = new String(user, StandardCharsets.UTF_8);
            String password = new String(pass, StandardCharsets.UTF_8);
            Session session = sessions.values().stream().filter(x -> x.node == node && !x.closed
                    && x.username.equals(username) && x.password.equals(password)).findFirst().orElse(null);
            out.write(new byte[]{1, (byte) (session == null ? 1 : 0)});
            if (session == null) return;
            session.socket = s;
            // After authentication this listener never reads the SOCKS5 request and sends no reply
            // to it, unlike an RFC 1928 server, which answers a CONNECT and then relays traffic.
            // Any bytes the client sends are read and discarded until one side closes.
            while (in.read() >= 0) {
                // held until either side closes
            }
        } catch (IOException ignored) {
        }
    }
}
