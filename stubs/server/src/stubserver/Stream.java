// Server stand-in for the broker's servers (see Main.java): the price-stream hosts. Protocol of
// the socket stand-in (stubs/java/io/socket): the client sends GET <url>; the answer is 200 with
// one JSON object a line, {"name": <event>, "args": [<argument>, ...]}, a line each tick, until
// either side closes. GET /stream/<symbol> sends "senddata" ticks of that symbol (id, pr, cl, vo,
// va, dt, ...); GET /stream/BidOffer/<stock id> sends "senddata" with the five bid and offer
// levels ({"Bid":{"DataList":{price: volume}}, "Offer":{...}}). An unknown symbol gives 404.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public final class Stream {
    static long tickMillis = Long.getLong("stub.tickMillis", 2000);

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] parts = path.split("/");
        Data.Stock s = null;
        boolean bidOffer = false;
        if (parts.length >= 3 && parts[1].equalsIgnoreCase("stream")) {
            if (parts.length >= 4 && parts[2].equalsIgnoreCase("BidOffer")) {
                bidOffer = true;
                s = Data.stock(parts[3]);
            } else {
                s = Data.stock(java.net.URLDecoder.decode(parts[2], StandardCharsets.UTF_8));
            }
        }
        System.out.println("STREAM " + path + (s == null ? " -> 404" : " -> 200"));
        if (s == null || !"GET".equals(ex.getRequestMethod())) {
            byte[] b = "{\"name\":\"error\",\"args\":[\"unknown stream\"]}\n".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/x-ndjson; charset=utf-8");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream os = ex.getResponseBody()) {
            while (true) {
                Object arg = bidOffer
                        ? Json.obj("Bid", Json.obj("DataList", Data.book(s, true)), "Offer", Json.obj("DataList", Data.book(s, false)))
                        : Data.tick(s);
                Map<String, Object> event = Json.obj("name", "senddata", "args", List.of(arg));
                os.write((Json.write(event) + "\n").getBytes(StandardCharsets.UTF_8));
                os.flush();
                Thread.sleep(tickMillis);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }
}
