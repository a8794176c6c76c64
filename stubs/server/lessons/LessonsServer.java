/*
 * Stand-in for the lessons server, which cannot be had here: a small HTTPS server on the JDK's
 * com.sun.net.httpserver, on loopback, that computes every answer from a data folder
 * (stubs/data: catalog folders > lesson folders > PNG step images), as shared/DESIGN.md describes.
 * Its certificate is made at start by the JDK's keytool for HOST; a client trusts it through keys.
 * The app reaches it through the https.proxyHost/https.proxyPort settings: the port is a proxy
 * that joins each CONNECT to the HTTPS server.
 * Alone: java -cp <classpath> lessons.LessonsServer PORT DATA_FOLDER
 */
package lessons;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LessonsServer implements HttpHandler {
    private static final String PREFIX = "/jsonv2/";
    /** The host name on the certificate: the lessons server's. */
    public static final String HOST = "api.drawing-lessons.example";
    private static final char[] PASSWORD = "lessons".toCharArray();

    /** The comment and gcm posts received, each as its form fields. */
    public final List<Map<String, String>> comments = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> gcm = Collections.synchronizedList(new ArrayList<>());

    /** The server's key and certificate. */
    public KeyStore keys;

    private final File data;
    private HttpsServer https;
    private ServerSocket proxy;

    private LessonsServer(File data) {
        this.data = data;
    }

    public static LessonsServer start(int port, File data) throws Exception {
        LessonsServer server = new LessonsServer(data);
        server.keys = certificate();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(server.keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        server.https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.https.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.https.createContext(PREFIX, server);
        server.https.start();
        server.proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(server::accept);
        return server;
    }

    /** The proxy's port. */
    public int port() {
        return proxy.getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        LessonsServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("lessons server on 127.0.0.1:" + server.port());
    }

    /** A new key and self-signed certificate for HOST, made by keytool. */
    private static KeyStore certificate() throws Exception {
        File file = File.createTempFile("lessons", ".p12");
        file.delete();
        file.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
                "-alias", "lessons", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST).inheritIO().start();
        if (keytool.waitFor() != 0)
            throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, PASSWORD);
        }
        return keys;
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        while (true) {
            try {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers a CONNECT, whatever host it names, and then joins the client to the HTTPS server. */
    private void tunnel(Socket client) {
        try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0)
                    return;
                head.write(b);
            }
            boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            client.getOutputStream().write((connect ? "HTTP/1.1 200 Connection established\r\n\r\n"
                    : "HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (!connect)
                return;
            daemon(() -> {
                try (client; server) {
                    in.transferTo(server.getOutputStream());
                } catch (IOException e) {
                    // the other side closed
                }
            });
            server.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException e) {
            // the other side closed
        }
    }

    /** A refused request: its status and the message sent in the JSON array. */
    private static class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Lesson {
        long id;
        long catalogId;
        String name;
        List<byte[]> images = new ArrayList<>();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = answer(exchange.getRequestURI().getPath().substring(PREFIX.length()), form(body));
        } catch (Refused e) {
            code = e.code;
            answer = List.of(e.getMessage());
        } catch (Exception e) {
            code = 500;
            answer = List.of(e.toString());
        }
        byte[] out = answer == null ? new byte[0] : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object answer(String method, Map<String, String> form) throws Exception {
        String key = field(form, "key");
        List<String> catalogs = new ArrayList<>();
        List<Lesson> lessons = scan(catalogs);
        String[] path = method.split("/");
        switch (path[0]) {
            case "catalog":
                if (path.length == 1) {
                    List<Object> rows = new ArrayList<>();
                    for (int i = 0; i < catalogs.size(); i++) {
                        List<Lesson> of = lessonsOf(lessons, i + 1);
                        rows.add(row("id", i + 1, "catalog_name", catalogs.get(i),
                                "small_img", of.isEmpty() ? "" : preview(of.get(0)), "total", of.size()));
                    }
                    return list(rows);
                }
                long catalogId = id(path[1]);
                if (catalogId < 1 || catalogId > catalogs.size())
                    throw new Refused(404, "Unknown catalog " + path[1]);
                List<Object> rows = new ArrayList<>();
                for (Lesson l : lessonsOf(lessons, catalogId)) {
                    long size = 0;
                    for (byte[] image : l.images)
                        size += image.length;
                    rows.add(row("id", l.id, "lesson_name", l.name, "preview", preview(l), "size", size,
                            "catalog_id", l.catalogId, "totalimg", l.images.size()));
                }
                return list(rows);
            case "lesson":
                if (path.length == 1)
                    return row("image", image(lessons, field(form, "hash"), key));
                long lessonId = id(path[1]);
                if (lessonId < 1 || lessonId > lessons.size())
                    throw new Refused(404, "Unknown lesson " + path[1]);
                List<Object> images = new ArrayList<>();
                long imageId = 0;
                for (Lesson l : lessons)
                    for (byte[] image : l.images) {
                        imageId++;
                        if (l.id == lessonId)
                            images.add(row("id", imageId, "hash", sha1(image)));
                    }
                return list(images);
            case "update":
                MessageDigest all = MessageDigest.getInstance("SHA-1");
                for (Lesson l : lessons) {
                    all.update((catalogs.get((int) l.catalogId - 1) + "/" + l.name).getBytes(StandardCharsets.UTF_8));
                    for (byte[] image : l.images)
                        all.update(image);
                }
                return row("update", hex(all.digest()));
            case "comment":
                field(form, "text");
                if (!form.containsKey("name"))
                    throw new Refused(400, "Missing field: name");
                comments.add(form);
                System.out.println("comment: " + form);
                return null;
            case "gcm":
                field(form, "gcm");
                gcm.add(form);
                System.out.println("gcm: " + form.get("gcm") + " key: " + key);
                return null;
            default:
                throw new Refused(404, "Unknown method " + method);
        }
    }

    /** Catalog folders and their lesson folders in sorted order; ids count from 1 in that order. */
    private List<Lesson> scan(List<String> catalogs) throws IOException {
        List<Lesson> lessons = new ArrayList<>();
        for (File catalog : sorted(data.listFiles(File::isDirectory))) {
            catalogs.add(catalog.getName());
            for (File dir : sorted(catalog.listFiles(File::isDirectory))) {
                Lesson lesson = new Lesson();
                lesson.id = lessons.size() + 1;
                lesson.catalogId = catalogs.size();
                lesson.name = dir.getName();
                for (File png : sorted(dir.listFiles((d, name) -> name.endsWith(".png"))))
                    lesson.images.add(Files.readAllBytes(png.toPath()));
                lessons.add(lesson);
            }
        }
        return lessons;
    }

    private static List<File> sorted(File[] files) {
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list);
        return list;
    }

    private static List<Lesson> lessonsOf(List<Lesson> lessons, long catalogId) {
        List<Lesson> of = new ArrayList<>();
        for (Lesson l : lessons)
            if (l.catalogId == catalogId)
                of.add(l);
        return of;
    }

    private static String preview(Lesson lesson) {
        return lesson.images.isEmpty() ? "" : Base64.getEncoder().encodeToString(lesson.images.get(0));
    }

    /** The PNG with this SHA-1, Base64 of its bytes XOR the key's bytes. */
    private static String image(List<Lesson> lessons, String hash, String key) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        for (Lesson l : lessons)
            for (byte[] image : l.images)
                if (sha1(image).equals(hash)) {
                    byte[] xor = new byte[image.length];
                    for (int i = 0; i < image.length; i++)
                        xor[i] = (byte) (image[i] ^ keyBytes[i % keyBytes.length]);
                    return Base64.getEncoder().encodeToString(xor);
                }
        throw new Refused(404, "Unknown image " + hash);
    }

    private static Map<String, Object> row(Object... pairs) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            row.put((String) pairs[i], pairs[i + 1]);
        return row;
    }

    private static Map<String, Object> list(List<Object> rows) {
        return row("meta", row("count", rows.size()), "rows", rows);
    }

    private static String field(Map<String, String> form, String name) throws Refused {
        String value = form.get(name);
        if (value == null || value.isEmpty())
            throw new Refused(400, "Missing field: " + name);
        return value;
    }

    private static long id(String text) throws Refused {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw new Refused(404, "Unknown id " + text);
        }
    }

    /** The form fields of the body, whatever the Content-Type header says. */
    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String sha1(byte[] bytes) throws NoSuchAlgorithmException {
        return hex(MessageDigest.getInstance("SHA-1").digest(bytes));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
