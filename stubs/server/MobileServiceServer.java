/*
 * Stand-in for the MobileService web service that GPSMidlet posts its location updates to (the
 * real server is not available here). It takes POST /MobileService.asmx/UpdateLocation with the
 * form body gpsInfoString=..., groups name[key|value,key|value joined by '*': EventHeader, then
 * Location-0, Location-1 and so on. It prints each event and location and answers 200 with one
 * line of plain ASCII; a body it can't read gets 400.
 *
 * Run: java stubs/server/MobileServiceServer.java [port]   (127.0.0.1, port 80 by default)
 */

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class MobileServiceServer {
    static final String PATH = "/MobileService.asmx/UpdateLocation";
    static final String FIELD = "gpsInfoString=";

    // locations received so far, per device id
    private static final Map<String, Integer> received = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, MobileServiceServer::handle);
        server.start();
        System.out.println("MobileService stand-in listening on http://127.0.0.1:" + port + PATH);
    }

    static void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            reply(exchange, 405, "POST only");
            return;
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String answer = receive(body);
        if (answer == null) {
            reply(exchange, 400, "unreadable gpsInfoString");
        } else {
            reply(exchange, 200, answer);
        }
    }

    /** Parses and prints one update; returns the reply text, or null when the body can't be read. */
    static synchronized String receive(String body) {
        if (!body.startsWith(FIELD)) return null;
        Map<String, Map<String, String>> groups = new TreeMap<>();
        for (String group : body.substring(FIELD.length()).split("\\*")) {
            int open = group.indexOf('[');
            if (open < 1) return null;
            String pairs = group.substring(open + 1);
            if (pairs.endsWith("]")) pairs = pairs.substring(0, pairs.length() - 1);
            Map<String, String> values = new HashMap<>();
            for (String pair : pairs.split(",")) {
                int bar = pair.indexOf('|');
                if (bar < 1) return null;
                values.put(pair.substring(0, bar), pair.substring(bar + 1));
            }
            groups.put(group.substring(0, open), values);
        }
        Map<String, String> header = groups.remove("EventHeader");
        if (header == null || header.get("id") == null || header.get("time") == null) return null;
        String id = header.get("id");
        System.out.println("event from " + id + " at " + header.get("time"));
        int count = 0;
        for (Map.Entry<String, Map<String, String>> location : groups.entrySet()) {
            if (!location.getKey().startsWith("Location-")) continue;
            Map<String, String> fix = location.getValue();
            System.out.println("  " + location.getKey() + ": time " + fix.get("time") + " lat " + fix.get("lat")
                    + " lon " + fix.get("lon") + " speed " + fix.get("speed"));
            count++;
        }
        int total = received.merge(id, count, Integer::sum);
        return "OK " + total + " locations for " + id.replaceAll("[^ -~]", "?");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        return out.toByteArray();
    }

    static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=us-ascii");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
