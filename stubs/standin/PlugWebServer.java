/*
 * Stand-in for the plug web server's electricity statistics (http://web.plug-server.example, port 80), which
 * can't be had here: GET /CommSocket/rest/powerStatistics?devMac=<mac> answers
 * {"energy": kWh, "list": [{"year", "month", "power": kWh}]} from what the stand-in plug of that MAC holds
 * (MeteringPlug.use); an unknown plug gives {"energy": null, "list": []}. Listens on 127.0.0.1 only (the hosts
 * file maps the name there). Only JDK classes: it lives outside the sandbox.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class PlugWebServer {
    public static final int PORT = 80;
    private static HttpServer server;

    /** Starts the server once; later calls keep it. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        server.createContext("/CommSocket/rest/powerStatistics", PlugWebServer::statistics);
        server.start();
    }

    private static void statistics(HttpExchange ex) throws IOException {
        String mac = "";
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("devMac=")) mac = URLDecoder.decode(pair.substring(7), "UTF-8");
            }
        }
        MeteringPlug plug = mac.isEmpty() ? null : MeteringPlug.get(mac);
        String answer = plug == null ? "{\"energy\":null,\"list\":[]}" : plug.statistics();
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
