// Stand-in for Facebook SDK 3's Request: the Graph is a folder of JSON files, one per path
// (system property facebook.graph.dir, default ./graph). GET reads <dir>/<path>.json; POST
// appends its parameters, with a new id, to the "data" array of that file.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    private static final Object GRAPH_LOCK = new Object();

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod method;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod method,
            Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        this.method = method == null ? HttpMethod.GET : method;
        this.callback = callback;
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null, HttpMethod.GET, callback);
    }

    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                final Response response = execute();
                if (callback != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompleted(response);
                        }
                    });
                }
            }
        });
    }

    private Response execute() {
        if (session == null || !session.isOpened()) {
            return failure("session is not open");
        }
        if (graphPath == null || graphPath.isEmpty() || graphPath.startsWith("/")
                || ("/" + graphPath + "/").contains("/../")) {
            return failure("invalid graph path: " + graphPath);
        }
        String dir = System.getProperty("facebook.graph.dir",
                new File(System.getProperty("user.dir"), "graph").getPath());
        File file = new File(dir, graphPath + ".json");
        synchronized (GRAPH_LOCK) {
            try {
                if (method == HttpMethod.POST) {
                    return post(file);
                }
                if (!file.isFile()) {
                    return failure("no graph object at " + graphPath);
                }
                return new Response(new JSONObject(read(file)), null);
            } catch (IOException | JSONException e) {
                return failure(method + " " + graphPath + " failed: " + e);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private Response post(File file) throws IOException, JSONException {
        JSONObject stored = file.exists() ? new JSONObject(read(file)) : new JSONObject();
        JSONArray data = stored.optJSONArray("data");
        if (data == null) {
            data = new JSONArray();
            stored.put("data", data);
        }
        String id = UUID.randomUUID().toString();
        JSONObject entry = new JSONObject();
        for (String key : parameters.keySet()) {
            entry.put(key, String.valueOf(parameters.get(key)));
        }
        entry.put("id", id);
        data.put(entry);
        File parent = file.getAbsoluteFile().getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        Files.write(file.toPath(), stored.toString(2).getBytes(StandardCharsets.UTF_8));
        return new Response(new JSONObject().put("id", id), null);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static Response failure(String message) {
        return new Response(null, new FacebookRequestError(message));
    }
}
