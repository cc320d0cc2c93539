// Stand-in for the app's backend: its API server (<base>/<function>/?params, answering
// {"result": ..., "error": {"code": N}}) and its comet long-poll server, in memory on loopback.
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** Error codes, as in the app's assets (<locale>_min.json, "errors"). */
    public static final int E_UNKNOWN_FUNCTION = 1, E_PARAM = 2, E_BAD_VALUE = 3, E_WRONG_LOGIN = 100,
            E_LOGIN_TAKEN = 101, E_NO_ACCOUNT = 102, E_WRONG_CODE = 103, E_WRONG_PHONE = 104, E_NICK_TAKEN = 105,
            E_NO_TRANSLATION = 110, E_TRANSLATION_OVER = 111, E_PASSWORD_NEEDED = 115, E_WRONG_PASSWORD = 116,
            E_NO_GOLD = 120, E_LEVEL = 121, E_ALREADY_FRIEND = 130, E_NOT_FRIEND = 131, E_RESTRICTED = 132,
            E_NO_PHOTO = 140, E_NO_VIDEO = 141, E_EMPTY_MESSAGE = 150, E_DENIED = 200, E_GUEST = 201,
            E_SESSION = 213, E_INTERNAL = 500;
    public static final ObjectMapper JSON = new ObjectMapper();

    public interface Function {
        Object call(Req r) throws Exception;
    }

    /** Thrown by a function to answer with an error code (and, as for 115, still a result). */
    public static class ApiError extends RuntimeException {
        public final int code;
        public final Object result;

        public ApiError(int code) {
            this(code, null);
        }

        public ApiError(int code, Object result) {
            super("error " + code);
            this.code = code;
            this.result = result;
        }
    }

    public final CometHub comet = new CometHub();
    public final State state;
    private final Map<String, Function> functions = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> groups = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer http;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(pool);
        http.createContext("/", this::api);
        http.createContext("/comet/", this::comet);
        http.createContext("/files/", this::serveFile);
        state = new State(this);
        // Function groups: each registers its functions in its constructor.
        add(new LoginApi(this));
        add(new MainApi(this));
        add(new TranslationApi(this));
        add(new ProfileApi(this));
        add(new GiftsApi(this));
    }

    /** Starts a server on a free loopback port. */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        s.http.start();
        return s;
    }

    public void stop() {
        comet.close();
        http.stop(0);
        pool.shutdownNow();
    }

    /** What ApiParametersBuilder.baseUrl is set to, e.g. http://127.0.0.1:40123 */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void register(String function, Function f) {
        functions.put(function, f);
    }

    private void add(Object group) {
        groups.put(group.getClass(), group);
    }

    public <T> T group(Class<T> type) {
        return type.cast(groups.get(type));
    }

    /** Keeps the bytes and returns the URL they are served at. */
    public String storeFile(byte[] bytes) {
        String id = UUID.randomUUID().toString();
        files.put(id, bytes);
        return baseUrl() + "/files/" + id;
    }

    /** The bytes stored under a URL that storeFile returned, or null. */
    public byte[] file(String url) {
        return files.get(url.substring(url.lastIndexOf('/') + 1));
    }

    private void api(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        ObjectNode envelope = JSON.createObjectNode();
        try {
            Function f = functions.get(name);
            if (f == null) {
                System.err.println("stub server: unknown function " + name);
                throw new ApiError(E_UNKNOWN_FUNCTION);
            }
            envelope.set("result", JSON.valueToTree(f.call(new Req(this, ex))));
        } catch (ApiError e) {
            if (e.result != null) envelope.set("result", JSON.valueToTree(e.result));
            envelope.putObject("error").put("code", e.code);
        } catch (NumberFormatException e) {
            envelope.putObject("error").put("code", E_BAD_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
            envelope.putObject("error").put("code", E_INTERNAL);
        }
        send(ex, 200, "application/json; charset=UTF-8", JSON.writeValueAsBytes(envelope));
    }

    /** Long poll: /comet/<aid>/<channel>/<channel>/?tag=N[&time=...]; tag is the client's cursor. */
    private void comet(HttpExchange ex) throws IOException {
        List<String> channels = new ArrayList<>();
        for (String c : ex.getRequestURI().getPath().substring("/comet/".length()).split("/")) {
            if (!c.isEmpty()) channels.add(c);
        }
        String subscriber = channels.isEmpty() ? "" : channels.remove(0);
        Map<String, String> query = new HashMap<>();
        Req.parse(ex.getRequestURI().getRawQuery(), query);
        ObjectNode envelope = JSON.createObjectNode();
        try {
            String tag = query.get("tag");
            envelope.set("result", JSON.valueToTree(comet.poll(subscriber, channels,
                    tag == null || tag.isEmpty() ? 0 : Integer.parseInt(tag))));
        } catch (InterruptedException e) {
            envelope.putArray("result");
        }
        send(ex, 200, "application/json; charset=UTF-8", JSON.writeValueAsBytes(envelope));
    }

    private void serveFile(HttpExchange ex) throws IOException {
        byte[] bytes = file(ex.getRequestURI().getPath());
        if (bytes == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
        send(ex, 200, type == null ? "application/octet-stream" : type, bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** One call's parameters: query string, form body and multipart fields; uploaded files by field name. */
    public static class Req {
        private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        private final StubServer server;

        Req(StubServer server, HttpExchange ex) throws IOException {
            this.server = server;
            parse(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9));
            } else {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        public String get(String name) {
            return params.get(name);
        }

        /** The parameter, or error 2 when it is missing or empty. */
        public String need(String name) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) throw new ApiError(E_PARAM);
            return v;
        }

        public int getInt(String name, int def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }

        public boolean is(String name) {
            return Boolean.parseBoolean(params.get(name));
        }

        /** The account of the "sid" session, or error 213. */
        public State.Account user() {
            return server.state.bySid(params.get("sid"));
        }

        /** The session's account, error 201 for a guest. */
        public State.Account notGuest() {
            State.Account a = user();
            if (a.guest) throw new ApiError(E_GUEST);
            return a;
        }

        static void parse(String query, Map<String, String> into) {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, sep, 0);
            while (pos >= 0) {
                int start = pos + sep.length + 2, next = indexOf(body, sep, start);
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || headEnd < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                Matcher m = NAME.matcher(head);
                if (m.find()) {
                    if (head.contains("filename=")) files.put(m.group(1), content);
                    else params.put(m.group(1), new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] data, byte[] what, int from) {
            outer:
            for (int i = from; i <= data.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) {
                    if (data[i + j] != what[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
