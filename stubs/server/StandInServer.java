// Stand-in for the game's online servers, on this machine only: the score server keeps the
// scores sent to it in memory and answers the ten best; the licence server always refuses, with
// a trial value (127) at or above any threshold. Start: java stubs/server/StandInServer.java [port]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class StandInServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8180);
        System.out.println("Stand-in servers on http://localhost:" + server.getAddress().getPort()
                + "/scores and /trial");
    }

    public static HttpServer start(int port) throws IOException {
        final List<String[]> scores = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/trial", exchange -> reply(exchange, "127"));
        server.createContext("/scores", exchange -> {
            String name = null, score = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("name=")) {
                    name = pair.substring(5);
                } else if (pair.startsWith("score=")) {
                    score = pair.substring(6);
                }
            }
            synchronized (scores) {
                if (name != null && score != null && !name.isEmpty() && score.matches("\\d+")) {
                    scores.add(new String[] {name, score});
                    scores.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
                    reply(exchange, "OK");
                    return;
                }
                // The ten best as 'name~~score~~' pairs, 'null~~null' while there are none.
                StringBuilder body = new StringBuilder();
                for (int i = 0; i < Math.min(10, scores.size()); i++) {
                    body.append(scores.get(i)[0]).append("~~").append(scores.get(i)[1]).append("~~");
                }
                reply(exchange, body.length() == 0 ? "null~~null" : body.toString());
            }
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
