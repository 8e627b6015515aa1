/*
 * Stand-in for the tutoring app's server, written for this project (the real server can't be had).
 * A small HTTP server on the JDK's com.sun.net.httpserver with Gson; its state lives in memory
 * (Backend) and it serves only what the app's requests and replies need:
 *   POST /admin/service/web_services.php          JSON body, dispatched on "action"
 *   POST /admin/service/save_session_recording.php multipart
 *   POST /admin/service/updateTeacher.php          multipart
 *   GET  /uploads/<id>/<file name>                  the files it stored
 *   GET  /admin/teacher_signup.php?uid=N            the teacher sign-up page
 *   GET  /push/outbox[?device_token=T]              the pushes it would have sent through FCM
 * The grade and subject catalogue and the static pages come from catalogue.json (system property
 * kipit.catalogue, else stubs/backend/catalogue.json relative to the working directory).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackendServer {

    private static final String UTF8 = "UTF-8";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Backend backend;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private BackendServer(int port, Backend backend) throws IOException {
        this.backend = backend;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    sendJson(ex, Backend.fail("500", "The server failed: " + e));
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
    }

    /** Starts a server on port (0 = a free port) with the catalogue from kipit.catalogue or the default path. */
    public static BackendServer start(int port) {
        File file = new File(System.getProperty("kipit.catalogue", "stubs/backend/catalogue.json"));
        try {
            String text = new String(Files.readAllBytes(file.toPath()), UTF8);
            JsonObject catalogue = new JsonParser().parse(text).getAsJsonObject();
            return new BackendServer(port, new Backend(catalogue));
        } catch (IOException e) {
            throw new IllegalStateException("Backend stand-in could not start (catalogue "
                    + file.getAbsolutePath() + ", port " + port + "): " + e, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The forms save_session_recording.php took for known sessions, oldest first. */
    public List<Map<String, String>> recordings() {
        synchronized (backend) {
            return backend.recordings();
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + s.url());
    }

    // ---------------------------------------------------------------- routing

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod().toUpperCase(Locale.US);
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.trim().length() == 0) {
            host = "127.0.0.1:" + port();
        }
        if (path.equals("/admin/service/web_services.php")) {
            sendJson(ex, "POST".equals(method) ? action(readAll(ex.getRequestBody()), host)
                    : Backend.fail("405", "Send a POST request with a JSON body"));
        } else if (path.equals("/admin/service/save_session_recording.php")
                || path.equals("/admin/service/updateTeacher.php")) {
            sendJson(ex, "POST".equals(method) ? multipart(ex, path, host)
                    : Backend.fail("405", "Send a multipart/form-data POST request"));
        } else if (path.startsWith("/uploads/") && "GET".equals(method)) {
            Backend.Upload u;
            synchronized (backend) {
                u = backend.upload(path.substring("/uploads/".length()));
            }
            if (u == null) {
                send(ex, 404, "text/plain; charset=utf-8", "No such file".getBytes(UTF8));
            } else {
                send(ex, 200, contentType(u.name), u.bytes);
            }
        } else if (path.equals("/admin/teacher_signup.php") && "GET".equals(method)) {
            String page;
            synchronized (backend) {
                page = backend.signupPage(query(ex, "uid"));
            }
            if (page == null) {
                page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Not found</title></head>"
                        + "<body style=\"font-family:sans-serif\"><h2>Teacher not found</h2>"
                        + "<p>There is no teacher account with this id.</p></body></html>";
                send(ex, 404, "text/html; charset=utf-8", page.getBytes(UTF8));
            } else {
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(UTF8));
            }
        } else if (path.equals("/push/outbox") && "GET".equals(method)) {
            String taken;
            synchronized (backend) {
                taken = gson.toJson(backend.takeOutbox(query(ex, "device_token")));
            }
            send(ex, 200, "application/json; charset=utf-8", taken.getBytes(UTF8));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + method + " " + path).getBytes(UTF8));
        }
    }

    private JsonObject action(byte[] body, String host) throws UnsupportedEncodingException {
        JsonElement request;
        try {
            request = new JsonParser().parse(new String(body, UTF8));
        } catch (JsonParseException e) {
            return Backend.fail("400", "The request body is not valid JSON");
        }
        if (request == null || !request.isJsonObject()) {
            return Backend.fail("400", "The request body must be a JSON object");
        }
        synchronized (backend) {
            return backend.handle(request.getAsJsonObject(), host);
        }
    }

    // ---------------------------------------------------------------- multipart

    private JsonObject multipart(HttpExchange ex, String path, String host) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = type == null ? null : parameter(type, "boundary");
        if (type == null || !type.toLowerCase(Locale.US).startsWith("multipart/form-data") || boundary == null) {
            return Backend.fail("400", "Send multipart/form-data with a boundary");
        }
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Map<String, Backend.Upload> files = new LinkedHashMap<String, Backend.Upload>();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(UTF8);
        // Treat the body as if it began with CRLF, so the first boundary looks like the others.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            int next = indexOf(data, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(UTF8), start);
            if (headersEnd < 0 || headersEnd + 4 > next) {
                return Backend.fail("400", "A multipart part has no headers");
            }
            String headers = new String(data, start, headersEnd - start, UTF8);
            byte[] content = new byte[next - headersEnd - 4];
            System.arraycopy(data, headersEnd + 4, content, 0, content.length);
            String disposition = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.US).startsWith("content-disposition:")) {
                    disposition = line.substring(line.indexOf(':') + 1);
                }
            }
            String name = disposition == null ? null : parameter(disposition, "name");
            if (name != null) {
                String fileName = parameter(disposition, "filename");
                if (fileName == null) {
                    fields.put(name, new String(content, UTF8));
                } else {
                    Backend.Upload u = new Backend.Upload();
                    u.name = fileName;
                    u.bytes = content;
                    files.put(name, u);
                }
            }
            at = next;
        }
        synchronized (backend) {
            return path.endsWith("updateTeacher.php") ? backend.updateTeacher(fields, files, host)
                    : backend.saveRecording(fields, files, host);
        }
    }

    /** The value of name=value (quoted or not) in a header value such as a Content-Type. */
    private static String parameter(String header, String name) {
        for (String part : header.split(";")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static String query(HttpExchange ex, String key) throws UnsupportedEncodingException {
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) {
            return null;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF8);
            if (k.equals(key)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF8);
            }
        }
        return null;
    }

    private static String contentType(String fileName) {
        String n = fileName.toLowerCase(Locale.US);
        Map<String, String> types = new HashMap<String, String>();
        types.put("jpg", "image/jpeg");
        types.put("jpeg", "image/jpeg");
        types.put("png", "image/png");
        types.put("gif", "image/gif");
        types.put("pdf", "application/pdf");
        types.put("doc", "application/msword");
        types.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        types.put("txt", "text/plain; charset=utf-8");
        types.put("html", "text/html; charset=utf-8");
        types.put("mp3", "audio/mpeg");
        types.put("m4a", "audio/mp4");
        types.put("aac", "audio/aac");
        types.put("amr", "audio/amr");
        types.put("3gp", "audio/3gpp");
        types.put("wav", "audio/wav");
        types.put("mp4", "video/mp4");
        String type = types.get(n.substring(n.lastIndexOf('.') + 1));
        return type == null ? "application/octet-stream" : type;
    }

    private void sendJson(HttpExchange ex, JsonObject reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
