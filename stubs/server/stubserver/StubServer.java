/*
 * Stand-in for the app's backend, which can't be had: a small working in-memory API server on the JDK's
 * HttpServer, speaking the envelope and endpoints the app's RequestFactory uses (see
 * ../shared/api-contract.md). Run: StubServer.main([port]) (default 8765, the app's
 * api_host_url_online), or from a test: StubServer s = StubServer.start(port); ... s.stop().
 * Every start has fresh state. It logs one line per request, the SMS codes it "sends" and the pushes.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import stubserver.Model.Promotion;
import stubserver.Req.ApiError;

public class StubServer {

    public static final int DEFAULT_PORT = 8765;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Endpoints that need no login; every other one needs a known token. */
    private static final Set<String> PUBLIC = new HashSet<String>(Arrays.asList("prelogin", "login",
            "getVersion", "queryPromotion", "getCarBrand", "getCarModel"));

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Object[]> endpoints = new HashMap<String, Object[]>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(http.getAddress().getPort());
        AccountApi accountApi = new AccountApi(store);
        Object[] apis = {accountApi, new OrderApi(store, accountApi)};
        for (Object api : apis) {
            for (Method m : api.getClass().getDeclaredMethods()) {
                if (Arrays.equals(m.getParameterTypes(), new Class<?>[] {Req.class}) && m.getReturnType() == Map.class) {
                    m.setAccessible(true);
                    endpoints.put(m.getName(), new Object[] {api, m});
                }
            }
        }
        pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Throwable t) {
                    t.printStackTrace();
                    send(exchange, 500, "text/plain; charset=utf-8", "internal error".getBytes("UTF-8"));
                } finally {
                    exchange.close();
                }
            }
        });
        http.start();
    }

    /** Starts a server with fresh in-memory state on localhost:port (0 picks a free port: see getPort()). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        System.out.println("[stub] listening on " + s.store.base);
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        System.out.println("[stub] stopped");
    }

    public int getPort() {
        return store.port;
    }

    /** The last SMS text "sent" to the phone (as a phone's inbox would hold it), or null. */
    public String lastSms(String phone) {
        synchronized (store) {
            return store.lastSms.get(phone);
        }
    }

    /** The push payloads (JSON, as the app's push receiver reads them) "sent" to the customer with this phone. */
    public List<String> pushes(String phone) {
        synchronized (store) {
            List<String> list = new ArrayList<String>();
            String id = store.phoneIndex.get(phone);
            for (String[] p : store.pushes) {
                if (p[0].equals(id)) {
                    list.add(p[1]);
                }
            }
            return list;
        }
    }

    /** Moves the server's clock forward, so that a test can let the grab or pay window run out. */
    public void advanceClock(long millis) {
        synchronized (store) {
            store.clockOffset += millis;
        }
    }

    /**
     * The back office's review of a submitted driver check (2 passed, 3 failed with the opinion), which the
     * app has no screen for; it sends the check-result push (16) as the real backend would.
     */
    public void reviewDriverCheck(String phone, int status, String opinion) {
        synchronized (store) {
            String id = store.phoneIndex.get(phone);
            Model.DriverCheck c = store.driverChecks.get(id);
            c.status = status;
            c.opinion = opinion;
            store.push(id, 16, status == 2 ? "您的车主认证已通过" : "您的车主认证未通过", null, null);
        }
    }

    /**
     * The back office's review of an uploaded avatar (2 passed, 3 failed with the opinion); a passed one
     * becomes the customer's avatar. It sends the avatar-check push (3) as the real backend would.
     */
    public void reviewAvatarCheck(String phone, int status, String opinion) {
        synchronized (store) {
            String id = store.phoneIndex.get(phone);
            Model.PhotoCheck c = store.avatarChecks.get(id);
            c.status = status;
            c.opinion = opinion;
            if (status == 2) {
                store.customers.get(id).avatar = c.avatar;
            }
            store.push(id, 3, status == 2 ? "您的头像审核已通过" : "您的头像审核未通过", null, null);
        }
    }

    /** The version getVersion offers (default Store.LATEST_VERSION). */
    public void setLatestVersion(String version) {
        synchronized (store) {
            store.latestVersion = version;
        }
    }

    public static void main(String[] args) throws Exception {
        final StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                s.stop();
                stopped.countDown();
            }
        });
        stopped.await();
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring(1);
        if (path.startsWith("pic/")) {
            byte[] bytes;
            synchronized (store) {
                bytes = store.pictures.get(path.substring(4));
            }
            log(exchange, path, bytes == null ? "404" : "200 " + bytes.length + " bytes");
            if (bytes == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "no such picture".getBytes("UTF-8"));
            } else {
                boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
                send(exchange, 200, png ? "image/png" : "image/jpeg", bytes);
            }
        } else if (path.startsWith("download/pinche-") && path.endsWith(".apk")) {
            log(exchange, path, "200 package");
            // Unlike a real package download, the body here is a short UTF-8 text line sent under
            // the Android package content type, so it is not an installable archive, and any step
            // that tries to open or install it as one will fail.
            send(exchange, 200, "application/vnd.android.package-archive",
                    ("stand-in package " + path.substring(9) + " from the stub server\n").getBytes("UTF-8"));
        } else if (path.startsWith("page/promotion/")) {
            Promotion found = null;
            synchronized (store) {
                for (Promotion p : store.promotions) {
                    if (p.id.equals(path.substring(15))) {
                        found = p;
                    }
                }
            }
            log(exchange, path, found == null ? "404" : "200 page");
            byte[] page = found == null ? "<html><body>活动不存在</body></html>".getBytes("UTF-8")
                    : ("<html><head><meta charset=\"utf-8\"><title>" + found.name + "</title></head><body><h3>"
                    + found.name + "</h3><p>" + found.description + "</p><p>截止：" + found.deadTime
                    + "</p></body></html>").getBytes("UTF-8");
            send(exchange, found == null ? 404 : 200, "text/html; charset=utf-8", page);
        } else {
            api(exchange, path);
        }
    }

    @SuppressWarnings("unchecked")
    private void api(HttpExchange exchange, String endpoint) throws IOException {
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8")));
        }
        Object[] target = endpoints.get(endpoint);
        if (target == null) {
            log(exchange, endpoint, "404 unknown endpoint");
            send(exchange, 404, "application/json; charset=utf-8",
                    GSON.toJson(envelope(404, "未知接口" + endpoint, null)).getBytes("UTF-8"));
            return;
        }
        Req r = new Req(endpoint, params);
        Map<String, Object> reply;
        synchronized (store) {
            store.refresh();
            try {
                String customerId = store.sessions.get(r.token);
                r.me = customerId == null ? null : store.customers.get(customerId);
                if (r.me == null && !PUBLIC.contains(endpoint)) {
                    throw r.token.length() == 0 ? new ApiError(2, "请先登录") : new ApiError(1, "登录已过期，请重新登录");
                }
                reply = envelope(0, "成功", (Map<String, Object>) ((Method) target[1]).invoke(target[0], r));
            } catch (InvocationTargetException e) {
                if (!(e.getCause() instanceof ApiError)) {
                    throw new IOException(e.getCause());
                }
                ApiError error = (ApiError) e.getCause();
                reply = envelope(error.code, error.getMessage(), null);
            } catch (ApiError error) {
                reply = envelope(error.code, error.getMessage(), null);
            } catch (IllegalAccessException e) {
                throw new IOException(e);
            }
            log(exchange, endpoint + (r.me == null ? "" : " by customer " + r.me.id),
                    reply.get("code") + " " + reply.get("message"));
        }
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes("UTF-8"));
    }

    private static Map<String, Object> envelope(int code, String message, Map<String, Object> data) {
        return Store.obj("code", code, "message", message, "data", data == null ? Store.obj() : data);
    }

    /** Decodes "a=1&b=%E4%BD%A0&" as UTF-8 (a trailing '&' and empty pairs are skipped). */
    private static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (form == null) {
            return params;
        }
        for (String pair : form.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void log(HttpExchange exchange, String what, String outcome) {
        System.out.println("[stub] " + exchange.getRequestMethod() + " " + what + " -> " + outcome);
    }

    /** A plain 640x240 PNG banner in one colour (RRGGBB), for the seeded promotions. */
    static byte[] banner(String rgb) {
        BufferedImage image = new BufferedImage(640, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(rgb, 16)));
        g.fillRect(0, 0, 640, 240);
        g.setColor(Color.WHITE);
        g.fillRect(40, 100, 560, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
