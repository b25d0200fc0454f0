// Stand-in for the app's own REST server (state-of-the-nation totals and high scores), kept in
// memory on localhost.
package com.ixvovel.ronald.cessationnation.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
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
    private final Map<String, JSONObject> statsByPlayer = new HashMap<String, JSONObject>();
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

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Cessation Nation server on http://localhost:" + args[0] + "/rest/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean post = "POST".equals(exchange.getRequestMethod());
            String body = post ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : null;
            if (path.equals("/rest/sotn") && post) {
                JSONObject stats = new JSONObject(body);
                statsByPlayer.put(stats.getString("PLAYER_ID"), stats);
                reply(exchange, 200, stats.toString());
            } else if (path.equals("/rest/sotn/all")) {
                reply(exchange, 200, totals());
            } else if (scoresByGame.containsKey(path)) {
                reply(exchange, 200, post ? postScore(scoresByGame.get(path), new JSONObject(body)) : topScores(scoresByGame.get(path)));
            } else {
                reply(exchange, 404, "{}");
            }
        } catch (JSONException e) {
            reply(exchange, 400, "{}");
        } finally {
            exchange.close();
        }
    }

    private String totals() throws JSONException {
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

    private String postScore(List<JSONObject> scores, JSONObject body) throws JSONException {
        JSONObject score = new JSONObject();
        score.put("PLAYER_ID", body.getString("PLAYER_ID"));
        score.put("PLAYER_NAME", body.getString("PLAYER_NAME"));
        score.put("SCORE", body.getInt("SCORE"));
        int i = 0;
        while (i < scores.size() && scores.get(i).getInt("SCORE") >= score.getInt("SCORE")) {
            i++;
        }
        scores.add(i, score);
        return score.toString();
    }

    private String topScores(List<JSONObject> scores) throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; i < scores.size() && i < MAX_SCORES; i++) {
            data.put(scores.get(i));
        }
        return new JSONObject().put("data", data).toString();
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
