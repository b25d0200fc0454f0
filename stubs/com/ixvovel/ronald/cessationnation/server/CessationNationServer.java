// Stand-in for the app's own REST server (state-of-the-nation totals and high scores), kept in
// memory on localhost.
package com.ixvovel.ronald.cessationnation.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CessationNationServer {
    private static final String[] STATS = {
        "DAYS_SMOKE_FREE", "MONEY_SAVED", "CIGARETTES_NOT_SMOKED", "TIME_SAVED"
    };
    private static final int MAX_SCORES = 10;

    private final HttpServer server;
    private final Map<String, JSONObject> statsByPlayer = new LinkedHashMap<String, JSONObject>();
    private final Map<String, List<JSONObject>> scoresByGame = new HashMap<String, List<JSONObject>>();

    private CessationNationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        scoresByGame.put("/rest/bd/scores", new ArrayList<JSONObject>());
        scoresByGame.put("/rest/fvf/scores", new ArrayList<JSONObject>());
        server.createContext("/", this::handle);
    }

    public static CessationNationServer start(int port) throws IOException {
        CessationNationServer s = new CessationNationServer(port);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: CessationNationServer <port>");
            System.exit(2);
        }
        CessationNationServer s = start(Integer.parseInt(args[0]));
        System.out.println("Cessation Nation server on http://localhost:" + s.getPort() + "/rest/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            boolean post = "POST".equals(method);
            if (!post && !"GET".equals(method)) {
                reply(exchange, 405, error("method not allowed"));
            } else if (path.equals("/rest/sotn") && post) {
                reply(exchange, 200, postStatistics(new JSONObject(readBody(exchange))));
            } else if (path.equals("/rest/sotn/all") && !post) {
                reply(exchange, 200, totals());
            } else if (scoresByGame.containsKey(path)) {
                reply(exchange, 200, post
                        ? postScore(path, new JSONObject(readBody(exchange)))
                        : topScores(path));
            } else if (path.equals("/rest/sotn") || path.equals("/rest/sotn/all")) {
                reply(exchange, 405, error("method not allowed"));
            } else {
                reply(exchange, 404, error("not found: " + path));
            }
        } catch (JSONException | IllegalArgumentException e) {
            reply(exchange, 400, error("bad request: " + e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private synchronized String postStatistics(JSONObject body) throws JSONException {
        JSONObject stats = new JSONObject();
        stats.put("PLAYER_ID", requireString(body, "PLAYER_ID"));
        if (body.has("FACEBOOK_ID")) {
            stats.put("FACEBOOK_ID", body.get("FACEBOOK_ID"));
        }
        for (String key : STATS) {
            stats.put(key, body.getDouble(key));
        }
        statsByPlayer.remove(stats.getString("PLAYER_ID"));
        statsByPlayer.put(stats.getString("PLAYER_ID"), stats);
        return stats.toString();
    }

    private synchronized String totals() throws JSONException {
        JSONObject totals = new JSONObject();
        totals.put("CITIZENS", statsByPlayer.size());
        for (String key : STATS) {
            double sum = 0;
            for (JSONObject stats : statsByPlayer.values()) {
                sum += stats.getDouble(key);
            }
            totals.put(key, sum);
        }
        return new JSONArray().put(totals).toString();
    }

    private synchronized String postScore(String game, JSONObject body) throws JSONException {
        JSONObject score = new JSONObject();
        score.put("PLAYER_ID", requireString(body, "PLAYER_ID"));
        score.put("PLAYER_NAME", body.optString("PLAYER_NAME", ""));
        Object value = body.get("SCORE");
        if (!(value instanceof Number)) {
            value = Double.parseDouble(value.toString());
        }
        score.put("SCORE", value);
        List<JSONObject> scores = scoresByGame.get(game);
        int i = 0;
        while (i < scores.size() && scores.get(i).getDouble("SCORE") >= score.getDouble("SCORE")) {
            i++;
        }
        scores.add(i, score);
        return score.toString();
    }

    private synchronized String topScores(String game) throws JSONException {
        List<JSONObject> scores = scoresByGame.get(game);
        JSONArray data = new JSONArray();
        for (int i = 0; i < scores.size() && i < MAX_SCORES; i++) {
            data.put(scores.get(i));
        }
        return new JSONObject().put("data", data).toString();
    }

    private static String requireString(JSONObject body, String key) throws JSONException {
        String value = body.getString(key);
        if (value.isEmpty()) {
            throw new JSONException("empty " + key);
        }
        return value;
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("error", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
