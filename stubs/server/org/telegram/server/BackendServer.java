package org.telegram.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.telegram.bean.UploadPhotoResp;
import org.telegram.tgnet.TLJson;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend, which is not available here: a small HTTP server on 127.0.0.1
 * that keeps its state in memory ({@link Seed}) and answers the app with real work on it.
 * <ul>
 * <li>POST /api: a request object as JSON ({@link TLJson}); the answer is the response object or
 * a TL_error. The "X-Session" header names the client; a new session is bound to the seed's
 * signed_in account.</li>
 * <li>POST /upload: multipart photo upload (user_id, access_hash, file_names, one part per file);
 * answers as {@link UploadPhotoResp}. POST /logs: a log upload, stored the same way.</li>
 * <li>GET /files/NAME: a stored file.</li>
 * </ul>
 * Run: {@code java -cp ... org.telegram.server.BackendServer [seed.json] [port]}.
 */
public class BackendServer {

    /** Answers one kind of request for the signed-in user userId; throws Fail for an error answer. */
    public interface Handler<T extends TLObject> {
        TLObject handle(int userId, T request) throws Fail;
    }

    /** An error answer (TL_error). */
    public static class Fail extends Exception {
        public final int code;

        public Fail(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    public final Seed state;
    private final Map<String, Handler<TLObject>> handlers = new HashMap<>();
    private final Map<String, com.sun.net.httpserver.HttpHandler> routes = new HashMap<>();
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private final File filesDir;
    private HttpServer http;
    private ExecutorService executor;
    private int fileCounter;

    public BackendServer(Seed seed) throws IOException {
        state = seed;
        filesDir = Files.createTempDirectory("longchat-files").toFile();
        on(TLRPC.TL_users_getUsers.class, this::getUsers);
        GroupHandlers.register(this);
        PushHandlers.register(this);
        ShopHandlers.register(this);
        WalletHandlers.register(this);
        ContactsHandlers.register(this);
        ChatHandlers.register(this);
        MomentsHandlers.register(this);
        SettingsHandlers.register(this);
        GoldHandlers.register(this);
        on(TLRPC.TL_account_registerDevice.class, (userId, req) -> {
            state.push_tokens.put(userId, req.token);
            return new TLRPC.TL_boolTrue();
        });
    }

    /** Serves the HTTP path with handler (besides /api), e.g. an upload of its own format; set before start. */
    public void route(String path, com.sun.net.httpserver.HttpHandler handler) {
        routes.put(path, handler);
    }

    @SuppressWarnings("unchecked")
    public <T extends TLObject> void on(Class<T> type, Handler<T> handler) {
        handlers.put(type.getSimpleName(), (Handler<TLObject>) handler);
    }

    /** Starts listening on 127.0.0.1:port (0 for a free port). */
    public BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api", this::api);
        http.createContext("/upload", exchange -> upload(exchange, false));
        http.createContext("/logs", exchange -> upload(exchange, true));
        http.createContext("/files/", this::file);
        routes.forEach(http::createContext);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Where uploads are stored; logs go to its "logs" folder. */
    public File getFilesDir() {
        return filesDir;
    }

    /** Signs the session in as the user (as a sign-in would). */
    public void bind(String session, int userId) {
        sessions.put(session, userId);
    }

    // ---------------------------------------------------------------- transport

    private void api(HttpExchange exchange) throws IOException {
        TLObject answer;
        try {
            String session = exchange.getRequestHeaders().getFirst("X-Session");
            int userId = session == null ? 0 : sessions.computeIfAbsent(session, s -> state.signed_in);
            TLObject request = TLJson.fromJson(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            Handler<TLObject> handler = request == null ? null : handlers.get(request.getClass().getSimpleName());
            if (handler == null) {
                throw new Fail(400, "METHOD_NOT_SUPPORTED");
            }
            if (userId == 0 || state.user(userId) == null) {
                throw new Fail(401, "AUTH_KEY_UNREGISTERED");
            }
            synchronized (state) {
                answer = handler.handle(userId, request);
            }
        } catch (Fail e) {
            answer = new TLRPC.TL_error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            answer = new TLRPC.TL_error(400, "BAD_REQUEST");
        }
        reply(exchange, 200, TLJson.toJson(answer));
    }

    static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    /** A copy of the object, so that an answer can differ from the stored state. */
    @SuppressWarnings("unchecked")
    public static <T extends TLObject> T copy(T object) {
        return (T) TLJson.fromJson(TLJson.toJson(object));
    }

    // ---------------------------------------------------------------- users

    private TLObject getUsers(int userId, TLRPC.TL_users_getUsers req) {
        TLRPC.Vector vector = new TLRPC.Vector();
        for (TLRPC.InputUser input : req.id) {
            TLRPC.TL_user user = state.user(input instanceof TLRPC.TL_inputUserSelf ? userId : input.user_id);
            if (user != null) {
                TLRPC.TL_user answer = ContactsHandlers.asSeenBy(state, userId, user);
                if (!SettingsHandlers.allows(state, user.id, 0, userId)) {
                    answer.status = new TLRPC.TL_userStatusEmpty();
                }
                if (answer.photo == null) {
                    answer.photo = new TLRPC.TL_userProfilePhotoEmpty();
                }
                vector.objects.add(answer);
            }
        }
        return vector;
    }

    // ---------------------------------------------------------------- files

    static class Part {
        String name;
        String fileName;
        byte[] data;
    }

    private static final Pattern DISPOSITION = Pattern.compile("(name|filename)=\"([^\"]*)\"");

    static List<Part> parseMultipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        byte[] delimiter = ("--" + contentType.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int dataStart = indexOf(body, headerEnd, start);
            if (next < 0 || dataStart < 0 || dataStart > next) {
                break;
            }
            Part part = new Part();
            Matcher matcher = DISPOSITION.matcher(new String(body, start, dataStart - start, StandardCharsets.UTF_8));
            while (matcher.find()) {
                if (matcher.group(1).equals("name")) {
                    part.name = matcher.group(2);
                } else {
                    part.fileName = matcher.group(2);
                }
            }
            part.data = Arrays.copyOfRange(body, dataStart + 4, next - 2);
            parts.add(part);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * Stores the file parts of an upload by a known user (user_id and access_hash must match) and
     * answers {"error":0,"data":{"list":[{"path":URL,"file_name":..,"file_url_prefix":..}]}}.
     */
    private void upload(HttpExchange exchange, boolean log) throws IOException {
        List<Part> parts = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
        Map<String, String> fields = new HashMap<>();
        List<Part> files = new ArrayList<>();
        for (Part part : parts) {
            if (part.fileName != null) {
                files.add(part);
            } else {
                fields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            }
        }
        UploadPhotoResp resp = new UploadPhotoResp();
        TLRPC.TL_user user;
        try {
            user = state.user(Integer.parseInt(fields.get("user_id")));
        } catch (NumberFormatException e) {
            user = null;
        }
        if (user == null || !String.valueOf(user.access_hash).equals(fields.get("access_hash")) || files.isEmpty()) {
            resp.error = 403;
            resp.msg = user == null ? "USER_INVALID" : files.isEmpty() ? "FILES_EMPTY" : "ACCESS_HASH_INVALID";
            reply(exchange, 403, TLJson.gson.toJson(resp));
            return;
        }
        String prefix = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        resp.msg = "ok";
        resp.data = new UploadPhotoResp.UploadPhotoRespData();
        resp.data.list = new ArrayList<>();
        File dir = log ? new File(filesDir, "logs") : filesDir;
        dir.mkdirs();
        for (Part part : files) {
            String stored;
            synchronized (this) {
                stored = "u" + user.id + "_" + (++fileCounter) + "_" + part.name.replaceAll("[^A-Za-z0-9._-]", "_");
            }
            Files.write(new File(dir, stored).toPath(), part.data);
            UploadPhotoResp.UploadPhotoRespData.PhotoBean bean = new UploadPhotoResp.UploadPhotoRespData.PhotoBean();
            bean.path = log ? stored : prefix + stored;
            bean.file_name = part.name;
            bean.file_url_prefix = log ? null : prefix;
            resp.data.list.add(bean);
        }
        reply(exchange, 200, TLJson.gson.toJson(resp));
    }

    /** Serves a stored upload by its name. */
    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(filesDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    public static void main(String[] args) throws IOException {
        Seed seed = Seed.load(new File(args.length > 0 ? args[0] : "stubs/server/seed.json"));
        BackendServer server = new BackendServer(seed).start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("backend stand-in at " + server.getUrl() + ", files in " + server.getFilesDir());
    }
}
