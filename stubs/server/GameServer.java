// Stand-in for the game's server, which is not part of this app: takes the player info that
// DB.savePlayerInfo posts to /player, checks that it carries a token and prints it.
// Run: java stubs/server/GameServer.java [port], port 8080 by default.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
    private static final Pattern TOKEN = Pattern.compile("\"token\":\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/player", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher token = TOKEN.matcher(body);
            boolean ok = "POST".equals(exchange.getRequestMethod()) && token.find();
            if (ok) {
                System.out.println("player info: " + body);
            }
            exchange.sendResponseHeaders(ok ? 200 : 400, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Game server stand-in on http://localhost:" + port + "/player");
    }
}
