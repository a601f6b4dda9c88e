/*
 * A stand-in for the product's online sign-in service, which can't be had here. It knows the users
 * given on its command line, signs in one whose name (or email) and password match, and ends a
 * session at sign-out. Start it as:
 *
 *     java stubs/signin/SignInService.java PORT USER:PASSWORD:EMAIL ...
 */
package signin;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SignInService {

    /** Starts the service on the loopback port (0 for a free one); users as USER:PASSWORD:EMAIL. */
    public static HttpServer start(int port, String... users) throws IOException {
        List<String[]> known = new ArrayList<>();
        for (String user : users)
            known.add(user.split(":", 3));
        Set<String> sessions = ConcurrentHashMap.newKeySet();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/signin", exchange -> {
            Map<String, String> form = readForm(exchange.getRequestBody());
            for (String[] user : known) {
                boolean named = user[0].equals(form.get("user")) || user[2].equals(form.get("user"));
                if (named && user[1].equals(form.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    sessions.add(token);
                    answer(exchange, 200, "token=" + token + "\nuser=" + user[0]
                            + "\nprimary_email=" + user[2] + "\n");
                    return;
                }
            }
            answer(exchange, 401, "");
        });
        server.createContext("/signout", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            boolean ended = auth != null && sessions.remove(auth.replace("Bearer ", ""));
            answer(exchange, ended ? 200 : 401, "");
        });
        server.start();
        return server;
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2)
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        String[] users = java.util.Arrays.copyOfRange(args, 1, args.length);
        HttpServer server = start(Integer.parseInt(args[0]), users);
        System.out.println("Sign-in service stand-in on http://127.0.0.1:"
                + server.getAddress().getPort());
    }

}
