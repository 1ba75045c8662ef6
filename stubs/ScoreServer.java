import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's world score server, on localhost, for trying the game and for its
 * tests. It keeps the records sent to it in memory, best first. POST /scores with a record
 * "name::score::country::" answers the record's place; GET /scores answers the best ten, one a
 * line. Start it with: java stubs/ScoreServer.java PORT
 */
public class ScoreServer {

    static final List<String> records = new ArrayList<>();

    static int score(String record) {
        return Integer.parseInt(record.split("::")[1]);
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/scores", exchange -> {
            StringBuilder answer = new StringBuilder();
            synchronized (records) {
                if (exchange.getRequestMethod().equals("POST")) {
                    String record = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                    // after every record with the same score or more, as the local table orders them
                    int place = 0;
                    while (place < records.size() && score(records.get(place)) >= score(record)) {
                        place++;
                    }
                    records.add(place, record);
                    answer.append(place + 1);
                } else {
                    for (String record : records.subList(0, Math.min(10, records.size()))) {
                        answer.append(record).append('\n');
                    }
                }
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("World score stand-in at http://localhost:" + args[0] + "/scores");
    }
}
