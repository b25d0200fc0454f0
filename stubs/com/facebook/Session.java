// Stand-in for Facebook SDK 3's Session: sign-in always succeeds at once.
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
    private static Session activeSession;

    private final String applicationId;
    private SessionState state = SessionState.CREATED;
    private List<String> permissions = Collections.emptyList();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        private String applicationId;

        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            return new Session(applicationId);
        }
    }

    public static class OpenRequest {
        private StatusCallback callback;
        private List<String> permissions = Collections.emptyList();

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setRequestCode(int requestCode) {
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
            return this;
        }
    }

    private Session(String applicationId) {
        this.applicationId = applicationId;
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    public void openForRead(OpenRequest request) {
        open(request);
    }

    public void openForPublish(OpenRequest request) {
        open(request);
    }

    private void open(OpenRequest request) {
        synchronized (this) {
            permissions = request.permissions;
            state = SessionState.OPENED;
        }
        if (request.callback != null) {
            request.callback.call(this, SessionState.OPENED, null);
        }
    }

    public synchronized SessionState getState() {
        return state;
    }

    public synchronized boolean isOpened() {
        return state == SessionState.OPENED;
    }

    @Override
    public synchronized String toString() {
        return "Session{app=" + applicationId + ", state=" + state + ", permissions=" + permissions + "}";
    }
}
