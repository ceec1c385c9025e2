package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the chat server (chat-server.example/api/), which can't be had here: a small working
 * replacement of the calls FineActivity makes, answering from users.txt and profiledata/ in its
 * folder. users.txt holds one user a line: idx|email|friend_name|location|profile|reg|user_image.
 */
public class ChatServer {

    /** The server, not yet started, so that a caller may set its executor first. */
    public static HttpServer create(File dir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/process.php", ex -> {
            if (!"mode=userload".equals(ex.getRequestURI().getQuery())) {
                send(ex, 404, new byte[0]);
                return;
            }
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            JSONArray users = new JSONArray();
            for (String line : Files.readAllLines(new File(dir, "users.txt").toPath(), StandardCharsets.UTF_8)) {
                String[] u = line.split("\\|");
                if (u[3].equals(form.get("language_code")) && !u[1].equals(form.get("email"))) {
                    Map<String, Object> user = new LinkedHashMap<>();
                    user.put("chk_result", "ok");
                    user.put("idx", u[0]);
                    user.put("friend_name", u[2]);
                    user.put("location", u[3]);
                    user.put("profile", u[4]);
                    user.put("reg", u[5]);
                    user.put("user_image", u[6]);
                    users.put(new JSONObject(user));
                }
            }
            send(ex, 200, users.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/api/profiledata/", ex -> {
            File image = new File(dir, "profiledata/" + new File(ex.getRequestURI().getPath()).getName());
            if (image.isFile()) {
                send(ex, 200, Files.readAllBytes(image.toPath()));
            } else {
                send(ex, 404, new byte[0]);
            }
        });
        return server;
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
