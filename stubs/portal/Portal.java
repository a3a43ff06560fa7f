// Stand-in for the council's portal at play.portal.example, which can't be reached from here.
// It registers devices and serves the notices and agenda feeds from the XML files of a folder
// (xml_notificacions_gcm.xml, xml_agenda_gcm.xml), on 127.0.0.1 port 80 (http) and 443 (https,
// with the key in the JVM's javax.net.ssl.keyStore). Run: java portal.Portal FOLDER
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class Portal implements HttpHandler {
    private static final String ROOT = "/app_town/";

    private final File feeds;
    private final Map<String, Integer> devices = new HashMap<>();
    private int lastPK = 0;
    private HttpServer http;
    private HttpsServer https;

    public Portal(File feeds) {
        this.feeds = feeds;
    }

    public static void main(String[] args) throws Exception {
        new Portal(new File(args[0])).start();
    }

    public Portal start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        for (HttpServer server : new HttpServer[] { http, https }) {
            server.createContext(ROOT, this);
            server.start();
        }
        return this;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(ROOT.length());
        int status = 200;
        byte[] body;
        if (name.equals("register_gcm.php")) {
            String form = exchange.getRequestMethod().equals("POST")
                    ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    : exchange.getRequestURI().getRawQuery();
            body = String.valueOf(register(parse(form))).getBytes(StandardCharsets.UTF_8);
        } else {
            File feed = new File(feeds, name.replace(".php", ".xml"));
            if (feed.isFile()) {
                body = Files.readAllBytes(feed.toPath());
            } else {
                status = 404;
                body = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The device's gcm_PK: a new token gets a new one; a POSTed oldregId hands its own on to regId. */
    private int register(Map<String, String> params) {
        Integer pk = devices.remove(params.get("oldregId"));
        if (pk == null) {
            pk = devices.get(params.get("regId"));
        }
        if (pk == null) {
            pk = ++lastPK;
        }
        devices.put(params.get("regId"), pk);
        return pk;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : (form == null ? "" : form).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }
}
