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
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod method;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    /**
     * The session is ignored here, unlike the Facebook SDK, which uses its access token to
     * authorize the Graph call.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.method = method;
        this.callback = callback;
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null, HttpMethod.GET, callback);
    }

    /**
     * The file lookup runs on the main thread inside the posted runnable, unlike the SDK, which
     * makes the network call in the background and posts only the callback.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(execute());
            }
        });
    }

    private Response execute() {
        File file = new File(System.getProperty("facebook.graph.dir", "graph"), graphPath + ".json");
        try {
            if (method == HttpMethod.POST) {
                return post(file);
            }
            if (!file.isFile()) {
                return new Response(null, new FacebookRequestError("no graph object at " + graphPath));
            }
            return new Response(new JSONObject(read(file)), null);
        } catch (IOException | JSONException e) {
            return new Response(null, new FacebookRequestError(method + " " + graphPath + " failed: " + e));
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
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), stored.toString(2).getBytes(StandardCharsets.UTF_8));
        return new Response(new JSONObject().put("id", id), null);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
