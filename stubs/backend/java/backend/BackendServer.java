package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's own backend (the server behind R.string.host and R.string.buy_host), for
 * tests and the README's start command on this machine. It answers every path of the app's Retrofit
 * interfaces and the version check with the envelope
 * {"result":{"status":{"code":0,"msg":""},"data":…,"cur_page":…,"total_page":…,"total_num":…}},
 * computed from the request and the data; the app_token signature is not checked.
 *
 * Data: one JSON file per table in the data folder (books, chapters, users, shelves, reads, tasks,
 * sign-ins, feedback, push settings, ads, version, config…). On start the folder is copied to a
 * fresh temp folder ({@link #dataDir()}); every change is written back to that copy only, so the
 * committed data stays clean; {@link #stop()} deletes the copy. Issued SMS codes are kept in
 * sms.json of the copy and printed to stdout ("sms <phone> <code>"). Pay orders are created unpaid
 * and stay so: no pay provider is served.
 *
 * Codes: 0 ok; 10001 a wrong or empty field; 10002 no such user; 10003 wrong SMS code; 10004 not
 * allowed now (already claimed, too few beans…); 21021 book taken down, or signed in already today;
 * 91000 paid chapter not bought; 70100 balance too low to buy it.
 *
 * Handlers: {@link BookHandlers} (books, chapters, shelf, search, downloads) and {@link UserHandlers}
 * (users, login, tasks, sign-in, money, pay, feedback, push, config, ads, version).
 */
public class BackendServer {
    static final int OK = 0, BAD_PARAM = 10001, NO_USER = 10002, BAD_CODE = 10003, NOT_ALLOWED = 10004,
            OFFLINE = 21021, BUY_TO_READ = 91000, NO_BALANCE = 70100;

    interface Handler {
        JsonElement handle(Req r);
    }

    /** One request: path, query and form params merged, the Host header. */
    static class Req {
        String path;
        String host;
        final Map<String, String> params = new HashMap<>();

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(p(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    final Gson gson = new GsonBuilder().serializeNulls().create();
    final Map<String, Handler> routes = new HashMap<>();
    final Map<String, JsonElement> tables = new LinkedHashMap<>();
    private final File dir;
    private HttpServer http;

    BackendServer(File dataDir) throws IOException {
        dir = Files.createTempDirectory("backend-data").toFile();
        File[] files = dataDir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new IOException("no data folder " + dataDir);
        for (File f : files) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            tables.put(f.getName().replace(".json", ""),
                    new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
        }
        new BookHandlers(this).register();
        new UserHandlers(this).register();
        new CityHandlers(this).register();
        new ReaderHandlers(this).register();
        new EarnHandlers(this).register();
    }

    /** Starts the server on localhost:port over a working copy of dataDir. */
    public static BackendServer start(int port, File dataDir) throws IOException {
        BackendServer s = new BackendServer(dataDir);
        s.http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    /** Stops the server and deletes its working copy of the data. */
    public void stop() {
        http.stop(0);
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
        dir.delete();
    }

    /** The working copy of the data folder (changes and issued SMS codes land here). */
    public File dataDir() {
        return dir;
    }

    /** A table of the working copy as the backend last wrote it (what the tests check). */
    public String table(String name) {
        try {
            return new String(Files.readAllBytes(new File(dir, name + ".json").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(18088, new File("stubs/backend/data"));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("backend on http://localhost:18088/ data " + s.dataDir());
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        r.host = ex.getRequestHeaders().getFirst("Host");
        parse(ex.getRequestURI().getRawQuery(), r.params);
        parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), r.params);
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (r.path.startsWith("cover/")) {
            body = png(r.path.hashCode());
            type = "image/png";
        } else {
            Handler h = routes.get(r.path);
            JsonElement out;
            try {
                out = h == null ? null : h.handle(r);
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = err(BAD_PARAM, String.valueOf(e));
            }
            if (out == null) status = 404;
            else absolute(out, "http://" + r.host + "/");
            body = (out == null ? err(404, "no such path " + r.path) : out).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void parse(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Image paths of the data ("cover/…", served above) become urls of this server. */
    private static void absolute(JsonElement e, String base) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                if (a.get(i).isJsonPrimitive() && a.get(i).getAsString().startsWith("cover/")) a.set(i, new JsonPrimitive(base + a.get(i).getAsString()));
                else absolute(a.get(i), base);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
                if (kv.getValue().isJsonPrimitive() && kv.getValue().getAsString().startsWith("cover/")) kv.setValue(new JsonPrimitive(base + kv.getValue().getAsString()));
                else absolute(kv.getValue(), base);
            }
        }
    }

    // ---- data ----

    JsonArray arr(String table) {
        return tables.get(table).getAsJsonArray();
    }

    JsonObject obj(String table) {
        return tables.get(table).getAsJsonObject();
    }

    /** The per-user list of a map table (shelves, reads, …), created on first use. */
    JsonArray userList(String table, String userId) {
        JsonObject t = obj(table);
        if (!t.has(userId)) t.add(userId, new JsonArray());
        return t.getAsJsonArray(userId);
    }

    /** Writes a table back to the working copy. */
    void save(String table) {
        try {
            Files.write(new File(dir, table + ".json").toPath(),
                    new GsonBuilder().setPrettyPrinting().create().toJson(tables.get(table)).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static int n(JsonObject o, String key) {
        try {
            return o.has(key) ? o.get(key).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The caller: by user_id, else the latest guest (no phone) registered for device_id; null if none. */
    JsonObject user(Req r) {
        JsonArray users = arr("users");
        JsonObject u = r.p("user_id").isEmpty() ? null : find(users, "user_id", r.p("user_id"));
        if (u == null && !r.p("device_id").isEmpty()) {
            for (JsonElement e : users) {
                JsonObject o = e.getAsJsonObject();
                if (s(o, "device_id").equals(r.p("device_id")) && s(o, "phone").isEmpty()) u = o;
            }
        }
        return u;
    }

    // ---- envelope ----

    static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("msg", msg);
        JsonObject result = new JsonObject();
        result.add("status", status);
        result.add("data", data == null ? JsonNull.INSTANCE : data);
        JsonObject root = new JsonObject();
        root.add("result", result);
        return root;
    }

    JsonObject ok(Object data) {
        return envelope(OK, "", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
    }

    static JsonObject err(int code, String msg) {
        return envelope(code, msg, null);
    }

    /** One page of list, as asked by page and page_size (or num); paging fields set. */
    static JsonObject page(JsonArray list, Req r) {
        int page = Math.max(1, r.i("page", 1));
        int size = r.i("page_size", r.i("num", 20));
        if (size <= 0) size = 20;
        int total = list.size();
        int pages = (total + size - 1) / size;
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(total, page * size); i++) slice.add(list.get(i));
        JsonObject env = envelope(OK, "", slice);
        JsonObject result = env.getAsJsonObject("result");
        result.addProperty("num", size);
        result.addProperty("cur_page", page);
        result.addProperty("total_page", pages);
        result.addProperty("total_num", String.valueOf(total));
        return env;
    }

    // ---- cover images ----

    /** A 4x6 PNG of one solid colour picked from seed. */
    static byte[] png(int seed) {
        int w = 4, h = 6;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int o = y * (1 + w * 3) + 1 + x * 3;
                raw[o] = (byte) (60 + (seed & 0x7f));
                raw[o + 1] = (byte) (60 + ((seed >> 7) & 0x7f));
                raw[o + 2] = (byte) (60 + ((seed >> 14) & 0x7f));
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[1024];
        int len = d.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        byte[] idat = new byte[len];
        System.arraycopy(buf, 0, idat, 0, len);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
