// Stand-in for the app's API server, which can't be had here: a JDK HttpServer on loopback that
// computes its answers from a data folder (stubs/data) and serves the other files in it as they are.
package apiserver;

import com.dalribex.template.utils.TokenUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import commonlibrary.volley.RequestMap;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ApiServer {

    private static final String VERSION = "/version/channelClient";

    public static HttpServer start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(data, path);
            try {
                if (path.equals(VERSION) || path.equals("/advertisement/advertisementList")) {
                    RequestMap params = new RequestMap();
                    for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                        String[] parts = pair.split("=", 2);
                        params.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[parts.length - 1], "UTF-8"));
                    }
                    send(exchange, 200, answer(path, params, data).toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
                }
            } catch (IOException | RuntimeException e) {
                send(exchange, 500, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    private static JsonObject answer(String path, RequestMap params, File data) throws IOException {
        JsonObject answer = new JsonObject();
        String token = params.remove("token");
        boolean version = path.equals(VERSION);
        String key = version ? "clientType" : "imagesType";
        JsonArray matches = new JsonArray();
        File file = new File(data, version ? "releases.json" : "adverts.json");
        for (JsonElement entry : JsonParser.parseString(Files.readString(file.toPath())).getAsJsonArray()) {
            if (entry.getAsJsonObject().get(key).getAsString().equals(params.get(key))) {
                matches.add(entry);
            }
        }
        JsonObject list = new JsonObject();
        list.add("list", matches);
        if (!TokenUtil.getToken(path, params).equals(token)) {
            answer.addProperty("msg", "token invalid");
        } else if (version && matches.isEmpty()) {
            answer.addProperty("msg", "no release for this clientType");
        } else {
            answer.add("data", version ? matches.get(0) : list);
        }
        answer.addProperty("code", answer.has("data") ? "10000" : "20001");
        return answer;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
