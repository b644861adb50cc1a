// Stand-in for the company's server (service.example, h.service.example, h.app.example): a small HTTP
// server on 127.0.0.1 that keeps accounts, tokens, push channels, replies, positions, alerts and the
// newest version with its APK in memory, and answers JSON with "status" ("1" or "0") and "info".
// The app reaches it through the okhttputils stand-in's stubs.server setting.
// Run by itself: java -cp target/classes example.service.Backend PORT PHONE:PASSWORD [VERSION_CODE APK_FILE]
package example.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Backend implements HttpHandler {
    private final HttpServer mServer;
    private final Map<String, String> mPasswords = new ConcurrentHashMap<String, String>();
    /** Issued tokens and the phone each belongs to. */
    public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    /** Push channels by phone: the parameters of set_member_key. */
    public final Map<String, Map<String, String>> channels = new ConcurrentHashMap<String, Map<String, String>>();
    /** Parameters of each recorded dispatch reply, position and alert. */
    public final List<Map<String, String>> replies = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> positions = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> alerts = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, List<Map<String, String>>> mRecords = new HashMap<String, List<Map<String, String>>>();
    private volatile int mVersion;
    private volatile File mApk;

    public Backend(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mRecords.put("/mobile/member/return_tuisong_log.html", replies);
        mRecords.put("/Mobile/member/post_yunjing_adress.html", positions);
        mRecords.put("/Mobile/member/post_yunjing_baojing.html", alerts);
        mServer.createContext("/", this);
        mServer.start();
    }

    public void addAccount(String phone, String password) {
        mPasswords.put(phone, password);
    }

    public void setNewestVersion(int versionCode, File apk) {
        mVersion = versionCode;
        mApk = apk;
    }

    public String address() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (mApk != null && path.equals("/apk/" + mApk.getName())) {
            send(exchange, 200, Files.readAllBytes(mApk.toPath()));
            return;
        }
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        String answer = answer(path, params);
        if (answer == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String answer(String path, Map<String, String> params) {
        if (path.equals("/mobile/index/login.html")) {
            String phone = params.get("phone");
            String password = phone == null ? null : mPasswords.get(phone);
            if (password == null || !password.equals(params.get("pass"))) {
                return json("0", "账号或密码错误");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, phone);
            return json("1", "登录成功", "token", token, "ukey", UUID.randomUUID().toString());
        }
        if (path.equals("/mobile/index/version.html")) {
            int asked;
            try {
                asked = Integer.parseInt(params.get("version"));
            } catch (NumberFormatException e) {
                return json("0", "版本号错误");
            }
            if (mApk == null || mVersion <= asked) {
                return json("0", "已是最新版本");
            }
            return json("1", "发现新版本 " + mVersion, "url", address() + "/apk/" + mApk.getName());
        }
        boolean bind = path.equals("/mobile/member/set_member_key.html");
        boolean unbind = path.equals("/mobile/member/del_member_key.html");
        List<Map<String, String>> records = mRecords.get(path);
        if (!bind && !unbind && records == null) {
            return null;
        }
        String token = params.get("token");
        String phone = token == null ? null : tokens.get(token);
        if (phone == null) {
            return json("0", "请重新登录");
        }
        if (records != null) {
            records.add(params);
        } else if (bind) {
            channels.put(phone, params);
        } else {
            tokens.remove(token);
            channels.remove(phone);
        }
        return json("1", "提交成功");
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int len; (len = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static String json(String status, String info, String... more) {
        StringBuilder json = new StringBuilder("{\"status\":\"").append(status).append("\",\"info\":\"").append(quote(info)).append('"');
        for (int i = 0; i + 1 < more.length; i += 2) {
            json.append(",\"").append(more[i]).append("\":\"").append(quote(more[i + 1])).append('"');
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(Integer.parseInt(args[0]));
        String[] account = args[1].split(":", 2);
        backend.addAccount(account[0], account[1]);
        if (args.length > 3) {
            backend.setNewestVersion(Integer.parseInt(args[2]), new File(args[3]));
        }
        System.out.println("Backend stand-in on " + backend.address());
    }
}
