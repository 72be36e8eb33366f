package com.belritra.webapi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the maker's web API and the catalog's media files: an HTTP server on 127.0.0.1
 * with a free port, whose address goes into the system property tictoz.api.host. It serves
 * api/ads (the banners of webapi/data.json, data as JSON text), api/user?guid= (never pro),
 * media/<file> (webapi/media on the class path) and the pages of data.json (help, price).
 */
public class WebApiServer {
    private static WebApiServer mInstance;
    private final String mHost;

    private WebApiServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mHost = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public static synchronized WebApiServer start() {
        if (mInstance == null) {
            try {
                mInstance = new WebApiServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("tictoz.api.host", mInstance.mHost);
        }
        return mInstance;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getQuery();
        JsonObject data = JsonParser.parseString(new String(read("webapi/data.json"), StandardCharsets.UTF_8)
                .replace("{host}", mHost)).getAsJsonObject();
        JsonObject reply = new JsonObject();
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        if (path.equals("api/ads")) {
            reply.addProperty("data", data.get("ads").toString());
        } else if (path.equals("api/user")) {
            JsonObject user = new JsonObject();
            user.addProperty("guid", query != null && query.startsWith("guid=") ? query.substring(5) : "");
            user.addProperty("name", "Guest");
            user.addProperty("pro", false);
            reply.add("data", user);
        } else if (path.startsWith("media/")) {
            body = read("webapi/" + path);
            type = URLConnection.guessContentTypeFromName(path);
        } else if (data.getAsJsonObject("pages").has(path)) {
            body = data.getAsJsonObject("pages").get(path).getAsString().getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        }
        if (reply.has("data")) {
            // a ResponseBean reply with success code "00000"
            JsonObject code = new JsonObject();
            code.addProperty("error", "00000");
            code.addProperty("msg", "");
            reply.add("code", code);
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (body != null) {
            out.write(body);
        }
        out.close();
    }

    private byte[] read(String resource) throws IOException {
        try (InputStream in = WebApiServer.class.getClassLoader().getResourceAsStream(resource)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
