/*
 * Stand-in server for the maker's platform, community and talk servers and the app's own servers, on
 * 127.0.0.1 only, state in memory (State, seeded from standin-data.json). Usable in-process by tests
 * (new StandInServer().start(0), getPort(), stop()) and on its own through main.
 *
 * Two wire forms, both with the session cookie "SessionId" and SimpleCrypto (key: setting standin.cipherOption):
 *  - SDK calls (Manager, MobilePlatform): POST /{platform|community|talk}/sdk/<operation>, form field "data" =
 *    encrypted JSON arguments; reply 200 with encrypted JSON carrying "errorCode" (0 = success).
 *  - the app's own calls (e.g. GET /community/v2-3/buddies/all): the query string and the body are encrypted text;
 *    reply 200 with encrypted JSON, or an HTTP error status.
 * The app's plain calls (games, events, employee check, upload, event join), files and pages: EmaApi, no encryption.
 * A call that needs a session and has none gets HTTP 401.
 * The chat socket (ChatSocket, binary TalkProtocol frames) starts and stops with it, on the port of setting standin.wsPort.
 */
package standin.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.zalvovan.m.Session;
import net.zalvovan.m.crypto.SimpleCrypto;

import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {
    private static final String HOST = "127.0.0.1";

    private final int cipherOption = Integer.parseInt(Session.getSetting("standin.cipherOption"));
    private HttpServer server;
    private ExecutorService executor;
    private State state;
    private PlatformApi platform;
    private CommunityApi community;
    private TalkApi talk;
    private AppApi appApi;
    private EmaApi ema;
    private ChatSocket chat;

    /** Starts on the port (0 = any free one), with the seed data; getPort() tells the port taken. */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        String data = Session.getSetting("standin.data");
        InputStream in = StandInServer.class.getClassLoader().getResourceAsStream(data);
        if (in == null) {
            throw new IOException(data + " is not on the class path");
        }
        try {
            state = State.load(in, HOST + ":" + server.getAddress().getPort());
        } catch (JSONException e) {
            throw new IOException("bad seed data " + data, e);
        } finally {
            in.close();
        }
        platform = new PlatformApi(state);
        community = new CommunityApi(state);
        talk = new TalkApi(state);
        appApi = new AppApi(state);
        ema = new EmaApi(state);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        chat = new ChatSocket(state, HOST, Integer.parseInt(Session.getSetting("standin.wsPort")), cipherOption);
        chat.start();
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            // WebSocketServer.stop (Java-WebSocket 1.3.0) deadlocks when a connection closes at the same time (it
            // holds the connection set while closing each; the selector holds a connection while leaving the set):
            // stopping is not waited for longer than a second.
            Thread chatStop = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        chat.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "ChatSocket-stop");
            chatStop.setDaemon(true);
            chatStop.start();
            try {
                chatStop.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs until killed, on the port of the first argument or else of the setting standin.port. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.parseInt(Session.getSetting("standin.port"));
        StandInServer s = new StandInServer();
        s.start(port);
        System.out.println("stand-in server on http://" + HOST + ":" + s.getPort());
        Thread.currentThread().join();
    }

    // ---- one request

    /** A request as read off the wire, before any decryption. */
    static final class Call {
        String method;
        String path;
        String rawQuery;
        String body;
        /** The body as sent (uploads are binary). */
        byte[] bytes;
        Headers headers;
        String sessionToken;
        /** The signed-in user, when the session cookie names a live session. */
        String cn;
        /** SDK calls: the decrypted arguments. */
        JSONObject args;
        int cipherOption;

        /** The app's calls: the plain text of the encrypted query string ("" when there is none). */
        String query() throws ApiError {
            return decrypt(rawQuery);
        }

        /** The app's calls: the plain text of the encrypted body ("" when there is none). */
        String plainBody() throws ApiError {
            return decrypt(body);
        }

        /** The plain text of encrypted text of the app ("" when there is none). */
        String decrypt(String text) throws ApiError {
            if (text == null || text.trim().isEmpty()) {
                return "";
            }
            try {
                return SimpleCrypto.decrypt(text, cipherOption);
            } catch (Exception e) {
                throw new ApiError(400, 400, "cannot decrypt: " + e);
            }
        }

        /** The user of the session; a call without one is refused with HTTP 401. */
        String me() throws ApiError {
            if (cn == null) {
                throw new ApiError(401, 401, "not signed in");
            }
            return cn;
        }
    }

    /** A refused call: HTTP status for the app's calls, errorCode for SDK calls. */
    static final class ApiError extends Exception {
        final int httpStatus;
        final int errorCode;

        ApiError(int httpStatus, int errorCode, String description) {
            super(description);
            this.httpStatus = httpStatus;
            this.errorCode = errorCode;
        }

        /** An SDK-level refusal: HTTP 200 with this errorCode. */
        static ApiError sdk(int errorCode, String description) {
            return new ApiError(200, errorCode, description);
        }
    }

    interface SdkHandler {
        JSONObject handle(String operation, Call call) throws ApiError, JSONException;
    }

    interface AppHandler {
        JSONObject handle(Call call) throws ApiError, Exception;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status;
        String reply;
        try {
            Call call = read(exchange);
            String[] parts = call.path.split("/", 4);  // "", area, "sdk" or version, rest
            String area = parts.length > 1 ? parts[1] : "";
            if (parts.length == 4 && parts[2].equals("sdk")) {
                SdkHandler handler = area.equals("platform") ? platform : area.equals("community") ? community : area.equals("talk") ? talk : null;
                if (handler == null) {
                    throw new ApiError(404, 404, "no such service: " + area);
                }
                status = 200;
                reply = sdk(handler, parts[3], call);
            } else if (area.equals("community")) {
                status = 200;
                reply = app(community, call);
            } else if (area.equals("talk") || call.path.startsWith(AppApi.ORGANIZATION_PATH)) {
                status = 200;
                reply = app(appApi, call);
            } else if (EmaApi.AREAS.contains(area)) {
                plain(exchange, call);
                return;
            } else {
                throw new ApiError(404, 404, "not found: " + call.path);
            }
        } catch (ApiError e) {
            status = e.httpStatus;
            reply = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String sdk(SdkHandler handler, String operation, Call call) throws Exception {
        String data = null;
        for (String pair : call.body.split("&")) {
            if (pair.startsWith("data=")) {
                data = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        if (data == null) {
            throw new ApiError(400, 400, "no data field");
        }
        call.args = new JSONObject(SimpleCrypto.decrypt(data, cipherOption));
        JSONObject result;
        try {
            synchronized (state) {
                call.cn = state.sessions.get(call.sessionToken);
                result = handler.handle(operation, call);
            }
            if (!result.has("errorCode")) {
                result.put("errorCode", 0);
            }
        } catch (ApiError e) {
            if (e.httpStatus != 200) {
                throw e;
            }
            result = new JSONObject().put("errorCode", e.errorCode).put("description", e.getMessage());
        }
        return SimpleCrypto.encrypt(result.toString(), cipherOption);
    }

    private String app(AppHandler handler, Call call) throws Exception {
        JSONObject result;
        synchronized (state) {
            call.cn = state.sessions.get(call.sessionToken);
            result = handler.handle(call);
        }
        return SimpleCrypto.encrypt(result.toString(), cipherOption);
    }

    /** The app's calls that are not encrypted, files and pages: the handler gives the whole reply. */
    private void plain(HttpExchange exchange, Call call) throws Exception {
        EmaApi.Reply r;
        synchronized (state) {
            call.cn = state.sessions.get(call.sessionToken);
            r = ema.handle(call);
        }
        for (Map.Entry<String, String> h : r.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", r.contentType);
        exchange.sendResponseHeaders(r.status, r.bytes.length == 0 ? -1 : r.bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(r.bytes);
        out.close();
    }

    private Call read(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.cipherOption = cipherOption;
        call.method = exchange.getRequestMethod();
        call.path = exchange.getRequestURI().getRawPath();
        call.rawQuery = exchange.getRequestURI().getRawQuery();
        call.bytes = exchange.getRequestBody().readAllBytes();
        call.body = new String(call.bytes, StandardCharsets.UTF_8);
        call.headers = exchange.getRequestHeaders();
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String c = cookie.trim();
                    if (c.startsWith("SessionId=")) {
                        call.sessionToken = c.substring("SessionId=".length());
                    }
                }
            }
        }
        return call;
    }
}
