package org.quavoto.matrix.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.quavoto.matrix.container.Container;

/**
 * Stand-in for the account sign-in server: serves the six account calls on loopback, at the port
 * of Container.ACCOUNT_SERVER, with its users in memory. Every reply is HTTP 200 with the envelope
 * {"errorCode", "errorMessage", "data"}; on success errorCode is 200 and data is the user (or the
 * issued code) as JSON text.
 */
public class AccountServer {
    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, JSONObject> phoneUsers = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> weixinUsers = new HashMap<String, JSONObject>();
    private long lastSkyId = 100000;

    private AccountServer() throws IOException {
        int port = URI.create(Container.ACCOUNT_SERVER).getPort();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/account/", this::handle);
    }

    public static AccountServer start() throws IOException {
        AccountServer accountServer = new AccountServer();
        accountServer.server.start();
        return accountServer;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        String call = exchange.getRequestURI().getPath().substring("/account/".length());
        byte[] bytes = answer(call, form).toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String call, Map<String, String> form) {
        String phone = form.getOrDefault("phone", "");
        String password = form.getOrDefault("password", "");
        JSONObject user = phoneUsers.get(phone);
        switch (call) {
            case "getCode":
                if (phone.isEmpty()) {
                    return reply(400, "phone is empty");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                JSONObject issued = new JSONObject();
                issued.put("phone", phone);
                issued.put("identifyingCode", code);
                return success(issued);
            case "phoneRegist":
                if (!useCode(phone, form.get("identifyingCode"))) {
                    return reply(401, "wrong verification code");
                }
                if (user != null) {
                    return reply(409, "phone already registered");
                }
                if (password.isEmpty()) {
                    return reply(400, "password is empty");
                }
                user = newUser();
                user.put("phone", phone);
                user.put("password", password);
                phoneUsers.put(phone, user);
                return success(user);
            case "weiChatRegist":
                String weixinId = form.getOrDefault("weixinId", "");
                if (weixinId.isEmpty()) {
                    return reply(400, "weixinId is empty");
                }
                if (!weixinUsers.containsKey(weixinId)) {
                    weixinUsers.put(weixinId, newUser());
                    weixinUsers.get(weixinId).put("weixinId", weixinId);
                }
                return success(weixinUsers.get(weixinId));
            case "phoneModifyPwd":
                if (!useCode(phone, form.get("identifyingCode"))) {
                    return reply(401, "wrong verification code");
                }
                return setPassword(user, password);
            case "updatePwd":
                if (user == null || !user.getString("password").equals(form.get("passwordOld"))) {
                    return reply(401, "wrong phone or old password");
                }
                return setPassword(user, password);
            case "login":
                if (user == null || !user.getString("password").equals(password)) {
                    return reply(401, "wrong phone or password");
                }
                user.put("guuId", UUID.randomUUID().toString());
                return success(user);
            default:
                return reply(404, "no such call: " + call);
        }
    }

    /** True when code is the one issued to phone; an issued code serves once. */
    private boolean useCode(String phone, String code) {
        return code != null && codes.remove(phone, code);
    }

    private JSONObject newUser() {
        JSONObject user = new JSONObject();
        user.put("skyId", ++lastSkyId);
        user.put("guuId", UUID.randomUUID().toString());
        user.put("createTime", System.currentTimeMillis());
        return user;
    }

    private JSONObject setPassword(JSONObject user, String password) {
        if (user == null) {
            return reply(404, "no user with this phone");
        }
        if (password.isEmpty()) {
            return reply(400, "password is empty");
        }
        user.put("password", password);
        return success(user);
    }

    private static JSONObject success(JSONObject data) {
        JSONObject reply = reply(200, "ok");
        reply.put("data", data.toJSONString());
        return reply;
    }

    private static JSONObject reply(int errorCode, String errorMessage) {
        JSONObject reply = new JSONObject();
        reply.put("errorCode", errorCode);
        reply.put("errorMessage", errorMessage);
        return reply;
    }
}
