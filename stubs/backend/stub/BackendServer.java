// Stand-in for the app's backend service, which cannot be had: an HTTPS server on 127.0.0.1:3030 answering
// every path the app calls, from in-memory data seeded from stubs/seed.json. Its certificate is made by the
// build (target/stub-tls.p12, for the host names in stubs/hosts), and the tests trust it.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    static final String IMAGES = "https://api.example:3030/images/";
    static Db db;
    private static HttpsServer server;
    private static final Map<String, Api> ROUTES = new HashMap<>();
    private static final Set<String> OPEN = new HashSet<>();

    interface Api {
        JSONObject call(Req r) throws Exception;
    }

    /** A refusal: answered with status 201 and its message. */
    static final class No extends RuntimeException {
        private static final long serialVersionUID = 1L;

        No(String message) {
            super(message);
        }
    }

    static No no(String message) {
        return new No(message);
    }

    public static synchronized void start() throws IOException {
        if (server != null) return;
        reset();
        AccountApi.register();
        SalonApi.register();
        AppointmentApi.register();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 3030), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", BackendServer::handle);
        server.start();
    }

    /** The TLS context with the build's certificate for the host names. */
    private static SSLContext tls() throws IOException {
        char[] password = "stand-in".toCharArray();
        try (FileInputStream in = new FileInputStream("target/stub-tls.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException("target/stub-tls.p12: " + e.getMessage(), e);
        }
    }

    public static synchronized void reset() throws IOException {
        try {
            db = new Db(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("stubs/seed.json: " + e.getMessage(), e);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in backend on https://127.0.0.1:3030 (seed stubs/seed.json); stop with Ctrl+C");
    }

    /** A path that needs the access token of a signed-in user. */
    static void on(String path, Api api) {
        ROUTES.put(path, api);
    }

    /** A path open without a token. */
    static void open(String path, Api api) {
        OPEN.add(path);
        ROUTES.put(path, api);
    }

    /** A JSON object from key, value pairs (null values left out). */
    static JSONObject obj(Object... kv) {
        return with(new JSONObject(), kv);
    }

    /** The object with these key, value pairs put in (null values left out). */
    static JSONObject with(JSONObject o, Object... kv) {
        try {
            for (int k = 0; k < kv.length; k += 2) o.putOpt((String) kv[k], kv[k + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONArray arr(Stream<?> items) {
        JSONArray a = new JSONArray();
        items.forEach(a::put);
        return a;
    }

    static JSONObject ok(String message, Object data) {
        return obj("status", 200, "message", message, "data", data);
    }

    static JSONObject fail(int status, String message) {
        return obj("status", status, "message", message);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] out;
        int code = 200;
        String type = "application/json; charset=utf-8";
        synchronized (BackendServer.class) {
            if (path.startsWith("images/")) {
                out = db.image(path.substring(7));
                type = out[1] == 'P' ? "image/png" : "image/jpeg";
            } else {
                Api api = ROUTES.get(path);
                JSONObject res;
                try {
                    Req r = new Req(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestURI().getRawQuery(), body);
                    r.user = db.user(db.tokens.getOrDefault(r.s("access_token"), -1));
                    res = api == null ? fail(404, "Unknown path " + path)
                            : r.user == null && !OPEN.contains(path) ? fail(401, "Your session has expired, please log in again")
                            : api.call(r);
                } catch (No e) {
                    res = fail(201, e.getMessage());
                } catch (Exception e) {
                    res = fail(400, "Bad request: " + e);
                }
                code = api == null ? 404 : 200;
                out = res.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** One request: its form, multipart or JSON parameters, its files and the signed-in user. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JSONObject json;
        JSONObject user;

        Req(String contentType, String query, byte[] body) throws Exception {
            String ct = contentType == null ? "" : contentType;
            form(query);
            if (ct.startsWith("application/json")) {
                json = new JSONObject(new String(body, StandardCharsets.ISO_8859_1));
                p.put("access_token", json.optString("access_token"));
            } else if (ct.startsWith("multipart/form-data")) {
                multipart(ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), body);
            } else {
                form(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void form(String s) throws Exception {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private void multipart(String boundary, byte[] body) {
            Pattern name = Pattern.compile("name=\"([^\"]*)\"");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher m = name.matcher(h < 0 ? "" : part.substring(0, h));
                if (!m.find()) continue;
                String v = part.substring(h + 4);
                byte[] b = (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, h).contains("filename=")) files.put(m.group(1), b);
                else p.put(m.group(1), new String(b, StandardCharsets.UTF_8));
            }
        }

        boolean has(String k) {
            return p.containsKey(k);
        }

        String s(String k) {
            return p.getOrDefault(k, "").trim();
        }

        int i(String k) {
            return (int) Double.parseDouble(s(k));
        }

        double d(String k) {
            return s(k).isEmpty() ? 0 : Double.parseDouble(s(k));
        }

        int uid() {
            return user.optInt("service_provider_id");
        }

        int bid() {
            return user.optInt("business_id");
        }

        int role() {
            return user.optInt("current_user_role");
        }

        JSONObject biz() {
            return db.one("businesses", "business_id", bid());
        }
    }
}
