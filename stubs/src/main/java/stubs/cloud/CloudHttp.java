package stubs.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.update.UpdateServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the cloud server's web side (the URLs in the cashdesk's model/ApplicationStatic), answering from
 * the same shop data as the socket side: the update check (stubs.update.UpdateServer, versions folder
 * {@code <data>/versions}), access token, the Meituan/Eleme order calls (they change the stored order and push it
 * as 4001), database and print-cache uploads (kept in {@code <data>/uploads}), the ManagerV3 back-office login
 * page (staff accounts, the cashdesk's own password digest), /Uploads/ images and getOemData (no OEM data: {}).
 * /stub/order, /stub/change/&lt;table&gt; and /stub/command/&lt;action&gt; stand for the shop's back office and
 * customers: they place an order, change a row, or send a command, each pushed to the cashdesks.
 */
public class CloudHttp {

    /** The digest salt the cashdesk's LoginController uses for staff passwords. */
    private static final String PASSWORD_SALT = "#&%@##%%^^&@$#%@$#^%&";

    private final CloudServer cloud;
    private final ShopData data;
    private final File folder;
    /** Back-office sessions: id -> the staff account logged in on it ("" before the login). */
    private final Map<String, String> managerSessions = new ConcurrentHashMap<>();

    private CloudHttp(CloudServer cloud, File folder) {
        this.cloud = cloud;
        this.data = cloud.getData();
        this.folder = folder;
    }

    public static HttpServer start(CloudServer cloud, int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        CloudHttp web = new CloudHttp(cloud, folder);
        server.createContext(UpdateServer.PATH, new UpdateServer(new File(folder == null ? new File(".") : folder, "versions")));
        server.createContext("/Front/App/getOemData", ex -> web.send(ex, 200, "application/json", "{}".getBytes(UTF_8)));
        server.createContext("/Front/App/uploadPadDb", ex -> web.upload(ex, "pc_database"));
        server.createContext("/Front/App/uploadPrint", ex -> web.upload(ex, "pc_print_cache"));
        server.createContext("/Server/Base/getAccessToken", web::token);
        server.createContext("/Server/MtApi/", web::platform);
        server.createContext("/Server/ElemeApi/", web::platform);
        server.createContext("/ManagerV3/User/login", web::manager);
        server.createContext("/Uploads/", web::image);
        server.createContext("/stub/", web::control);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        front(new ServerSocket(port), server.getAddress().getPort());
        return server;
    }

    /**
     * The web side's port. The JDK's HttpServer writes header names in its own casing ("Set-cookie"), while the
     * cashdesk looks the back office's cookie up by the name its server sends (CateOfficialWebsiteController reads
     * "Set-Cookie"): each connection is passed on to the HttpServer, and the answers' cookie headers go back under
     * that name (same length, so nothing else of the answer changes).
     */
    private static void front(ServerSocket front, int inner) {
        Thread accept = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    Socket server = new Socket(InetAddress.getLoopbackAddress(), inner);
                    pass(client, server, false);
                    pass(server, client, true);
                } catch (IOException e) {
                    // closed
                }
            }
        }, "cloud-http-front");
        accept.setDaemon(true);
        accept.start();
    }

    private static void pass(Socket from, Socket to, boolean answers) {
        byte[] name = "\r\nSet-cookie:".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        Thread pass = new Thread(() -> {
            try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    for (int i = 0; answers && i + name.length <= n; i++) {
                        if (java.util.Arrays.equals(buffer, i, i + name.length, name, 0, name.length)) {
                            buffer[i + 6] = 'C';
                        }
                    }
                    out.write(buffer, 0, n);
                    out.flush();
                }
            } catch (IOException e) {
                // one side closed
            } finally {
                try {
                    from.close();
                    to.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }, "cloud-http-pass");
        pass.setDaemon(true);
        pass.start();
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : ";charset=utf-8"));
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void json(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json", JSON.toJSONString(body).getBytes(UTF_8));
    }

    /** Form fields of the body (url-encoded) and of the query string. */
    private static Map<String, String> form(HttpExchange ex, byte[] body) {
        String text = new String(body, UTF_8);
        if (ex.getRequestURI().getRawQuery() != null) {
            text += "&" + ex.getRequestURI().getRawQuery();
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                params.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
        }
        return params;
    }

    private void token(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        JSONObject reply = CloudActions.ok("");
        reply.put("accessToken", CloudServer.uuid());
        reply.put("expireTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 7200_000L)));
        json(ex, reply);
    }

    /** Meituan (/Server/MtApi/x) and Eleme (/Server/ElemeApi/x) calls; the platforms themselves are not rebuilt. */
    private void platform(HttpExchange ex) throws IOException {
        Map<String, String> params = form(ex, ex.getRequestBody().readAllBytes());
        String call = ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length());
        JSONObject subbranch = data.rows("subbranch").isEmpty() ? new JSONObject() : data.rows("subbranch").get(0);
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        switch (call) {
            case "getUrl":
                JSONObject url = CloudActions.ok("");
                url.put("url", host + "/Server/MtApi/page");
                json(ex, url);
                return;
            case "page":
                send(ex, 200, "text/html", String.format("<html><body><h3>美团外卖</h3><p>门店：%s</p><p>营业状态：%s</p></body></html>",
                        subbranch.getString("businessName"), subbranch.getIntValue("mtPoiStatus") == 3 ? "休息中" : "营业中").getBytes(UTF_8));
                return;
            case "heartbeat":
                json(ex, CloudActions.ok(""));
                return;
            case "queryPoiInfo":
                JSONObject poi = CloudActions.ok("");
                poi.put("poiName", subbranch.getString("businessName"));
                poi.put("poiStatus", subbranch.getIntValue("mtPoiStatus") == 0 ? 1 : subbranch.getIntValue("mtPoiStatus"));
                json(ex, poi);
                return;
            case "changePoiStatus":
                subbranch.put("mtPoiStatus", Integer.parseInt(params.getOrDefault("poiStatus", params.getOrDefault("status", "1"))));
                data.put("subbranch", subbranch);
                json(ex, CloudActions.ok("门店状态已修改"));
                return;
            default:
                break;
        }
        JSONObject order = data.find("order_info", Long.parseLong(params.getOrDefault("orderId", "0")));
        if (order == null) {
            json(ex, CloudActions.error(CloudActions.E_QUIET, "订单不存在"));
            return;
        }
        boolean yes = "1".equals(params.getOrDefault("isAccept", params.getOrDefault("isAgree", params.getOrDefault("type", "1"))));
        switch (call) {
            case "confirmOrder":
            case "cancelOrder":
            case "orderDeal":
                order.put("deliverStatus", call.equals("confirmOrder") || (call.equals("orderDeal") && yes) ? 2 : 5);
                cloud.pushOrder(data.put("order_info", CloudActions.merge(order, new JSONObject())));
                break;
            case "orderRefundDeal":
                JSONObject trade = data.find("order_trade", order.getLongValue("tradeId"));
                if (trade != null) {
                    trade.put("afterSaleStatus", yes ? 2 : 3);
                    data.put("order_trade", CloudActions.merge(trade, new JSONObject()));
                }
                cloud.pushOrder(order);
                break;
            default:
                send(ex, 404, "text/plain", new byte[0]);
                return;
        }
        json(ex, CloudActions.ok("处理成功"));
    }

    /** uploadPadDb / uploadPrint: the file part of a multipart body (or the whole body) is kept. */
    private void upload(HttpExchange ex, String kind) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String name = kind + ".zip";
        if (type != null && type.contains("boundary=")) {
            String raw = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            int file = raw.indexOf("filename=\"");
            if (file >= 0) {
                name = raw.substring(file + 10, raw.indexOf('"', file + 10));
                int start = raw.indexOf("\r\n\r\n", file) + 4;
                int end = raw.indexOf("\r\n" + boundary, start);
                body = java.util.Arrays.copyOfRange(body, start, end < 0 ? body.length : end);
            }
        }
        name = new File(name).getName();
        JSONObject row = new JSONObject();
        row.put("kind", kind);
        row.put("fileName", name);
        row.put("size", body.length);
        if (folder != null) {
            File dir = new File(folder, "uploads");
            dir.mkdirs();
            File saved = new File(dir, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_" + name);
            Files.write(saved.toPath(), body);
            row.put("path", saved.getPath());
        }
        data.put("upload_file", row);
        json(ex, CloudActions.ok("上传成功"));
    }

    static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The back office: a login form for the shop's staff accounts, then a summary of the shop's day. Every answer
     * sets the session cookie (a new session when the request names none), and a login marks that session logged in.
     */
    private void manager(HttpExchange ex) throws IOException {
        Map<String, String> params = form(ex, ex.getRequestBody().readAllBytes());
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        String session = null;
        for (String part : cookie == null ? new String[0] : cookie.split(";")) {
            if (part.trim().startsWith("mx_manager=") && managerSessions.containsKey(part.trim().substring(11))) {
                session = part.trim().substring(11);
            }
        }
        if (session == null) {
            session = CloudServer.uuid();
            managerSessions.put(session, "");
        }
        ex.getResponseHeaders().add("Set-Cookie", "mx_manager=" + session + "; Path=/");
        String message = "";
        if ("POST".equals(ex.getRequestMethod())) {
            JSONObject staff = data.findBy("staff_account", "account", params.getOrDefault("account", ""));
            if (staff != null && digest(params.getOrDefault("password", "") + PASSWORD_SALT).equals(staff.getString("pwd"))) {
                managerSessions.put(session, staff.getString("account"));
            } else {
                message = "<p style=\"color:#b00\">账号或密码错误</p>";
            }
        }
        JSONObject subbranch = data.rows("subbranch").isEmpty() ? new JSONObject() : data.rows("subbranch").get(0);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>商家后台</title></head><body>");
        html.append("<h2>").append(escape(subbranch.getString("businessName"))).append(" 商家后台</h2>");
        if (managerSessions.get(session).isEmpty()) {
            html.append(message).append("<form method=\"post\" action=\"").append(ex.getHttpContext().getPath())
                    .append("\"><p>账号 <input name=\"account\"></p><p>密码 <input name=\"password\" type=\"password\"></p>")
                    .append("<p><button type=\"submit\">登录</button></p></form>");
        } else {
            String today = ShopData.now().substring(0, 10);
            int orders = 0;
            BigDecimal income = BigDecimal.ZERO;
            for (JSONObject order : data.rows("order_info")) {
                orders += order.getString("createTime").startsWith(today) ? 1 : 0;
            }
            for (JSONObject trade : data.rows("order_trade")) {
                if (trade.getString("createTime").startsWith(today)) {
                    income = income.add(ShopData.money(trade.get("incomeAmount")));
                }
            }
            html.append("<table border=\"1\" cellpadding=\"4\">")
                    .append("<tr><td>今日订单</td><td>").append(orders).append("</td></tr>")
                    .append("<tr><td>今日收入</td><td>").append(income.toPlainString()).append("</td></tr>")
                    .append("<tr><td>商品</td><td>").append(data.rows("product").size()).append("</td></tr>")
                    .append("<tr><td>会员</td><td>").append(data.rows("member_info").size()).append("</td></tr>")
                    .append("</table>");
        }
        send(ex, 200, "text/html", html.append("</body></html>").toString().getBytes(UTF_8));
    }

    /** /Uploads/x: a file of {@code <data>/Uploads}, else a plain placeholder for a picture the shop's data names. */
    private void image(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/Uploads/".length());
        File file = folder == null ? null : new File(new File(folder, "Uploads"), path);
        if (file != null && file.isFile() && file.getCanonicalPath().startsWith(new File(folder, "Uploads").getCanonicalPath())) {
            send(ex, 200, Files.probeContentType(file.toPath()) == null ? "image/png" : Files.probeContentType(file.toPath()),
                    Files.readAllBytes(file.toPath()));
        } else if (!path.isEmpty() && (data.mentions(path) || data.mentions("/Uploads/" + path))) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(Color.getHSBColor((path.hashCode() & 0xFF) / 255f, 0.45f, 0.85f));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, path.toLowerCase().endsWith(".jpg") ? "jpg" : "png", png);
            send(ex, 200, path.toLowerCase().endsWith(".jpg") ? "image/jpeg" : "image/png", png.toByteArray());
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** POST /stub/order {order}, /stub/change/&lt;table&gt; {row}, /stub/command/&lt;action&gt; [syncList]. */
    private void control(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
        String[] path = ex.getRequestURI().getPath().substring("/stub/".length()).split("/");
        try {
            if (path[0].equals("order")) {
                json(ex, cloud.placeOrder(JSON.parseObject(body)));
            } else if (path[0].equals("change") && path.length > 1) {
                json(ex, cloud.change(path[1], JSON.parseObject(body)));
            } else if (path[0].equals("command") && path.length > 1) {
                JSONObject reply = new JSONObject();
                reply.put("recordId", cloud.command(Integer.parseInt(path[1]), body.isEmpty() ? null : JSON.parseArray(body)));
                json(ex, reply);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(UTF_8));
        }
    }
}
