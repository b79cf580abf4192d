package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game platform's HTTP server, on this machine. It answers each path that the
 * SDK posts to with "result" 1 and the fields the SDK reads, computed from the form it got: one
 * uid per login channel and id ("is_login" 0 the first time), an order id per order, its own
 * address as "apiUrl". A form whose "sign" is not the MD5 of its sorted fields and the signing
 * key gets result 10001. Each request is printed and kept in {@link #requests}, its path under
 * "path".
 */
public class PlatformServer {
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    // Item_id -> store product id, listed by pay/pay/getPayItem
    public final Map<String, String> payItems = Collections.synchronizedMap(new TreeMap<>());
    private final Map<String, String> accounts = new HashMap<>();
    private final HttpServer server;
    private final String signKey;
    private final boolean h5Pay;
    private int orderCount = 0;

    /** h5Pay: getPayStatus sends the player to the H5 pay page. */
    public PlatformServer(String signKey, boolean h5Pay) throws IOException {
        this.signKey = signKey;
        this.h5Pay = h5Pay;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = new TreeMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        System.out.println("server " + path + " " + form);
        Map<String, String> request = new HashMap<>(form);
        request.put("path", path);
        requests.add(request);
        JSONObject reply;
        try {
            reply = signed(form) ? answer(path, form) : new JSONObject().put("result", 10001).put("msg", "sign error");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean signed(Map<String, String> form) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (!entry.getKey().equals("sign")) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        text.append("key=").append(signKey);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5)).equals(form.get("sign"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reply to one request, or null for a path the server does not have. */
    protected JSONObject answer(String path, Map<String, String> form) throws JSONException {
        JSONObject data = new JSONObject();
        switch (path) {
            case "sys/sys/initSdk":
                data.put("apiUrl", url()).put("protocol", url() + "page/protocol").put("privacy", url() + "page/privacy");
                break;
            case "account/directLogin":
                data.put("user", user("GUEST", form.get("loginId")));
                break;
            case "account/GpLogin":
                data.put("user", user("GOGL", form.get("idToken")));
                break;
            case "account/FbLogin":
                data.put("user", user("FCBK", form.get("uid")));
                break;
            case "account/Bind":
                data.put("user", new JSONObject().put("uid", form.get("uid"))
                        .put("lastLoginChannel", form.get("bindType")).put("is_login", 1));
                break;
            case "pay/pay/getPayStatus":
                data.put("h5_status", h5Pay ? 1 : 0).put("h5_payUrl", url() + "pay/h5?deviceId=" + form.get("deviceId"));
                break;
            case "pay/pay/createOrder":
                synchronized (this) {
                    data.put("order_id", "O" + (++orderCount));
                }
                data.put("product_id", form.get("itemId"));
                break;
            case "pay/googlePay/payBack":
                data.put("order_id", form.get("orderId"));
                break;
            case "pay/pay/getPayItem":
                JSONArray items = new JSONArray();
                synchronized (payItems) {
                    for (Map.Entry<String, String> item : payItems.entrySet()) {
                        items.put(new JSONObject().put("Item_id", item.getKey()).put("product_id", item.getValue()));
                    }
                }
                return new JSONObject().put("result", 1).put("msg", "ok").put("data", items);
            case "account/bind/untied":
            case "account/login/logOut/":
            case "account/gameReport/report/":
            case "account/FbLogin/fbShare":
            case "pay/googlePay/payReport":
            case "appsfly/afcb/notify/":
                break;
            default:
                return null;
        }
        return new JSONObject().put("result", 1).put("msg", "ok").put("data", data);
    }

    private synchronized JSONObject user(String channel, String id) throws JSONException {
        String key = channel + ":" + id;
        boolean known = accounts.containsKey(key);
        if (!known) {
            accounts.put(key, "U" + (accounts.size() + 1));
        }
        return new JSONObject().put("uid", accounts.get(key)).put("lastLoginChannel", channel).put("is_login", known ? 1 : 0);
    }
}
