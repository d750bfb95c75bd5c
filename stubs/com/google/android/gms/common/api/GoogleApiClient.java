// Stand-in for the Play services class of the same name, which can't be had in this build.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Client for the in-process stand-in APIs. connect() returns at once; the client becomes connected
 * on the main looper's next turn, when the ConnectionCallbacks hear onConnected(null). A connection
 * never fails here.
 */
public class GoogleApiClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ConnectionCallbacks> connectionCallbacks;
    private volatile boolean connected;
    /**
     * The posted connect that has not run yet, or null. disconnect() clears it so it does nothing
     * when it runs.
     */
    private Runnable pendingConnect;

    private GoogleApiClient(List<ConnectionCallbacks> connectionCallbacks) {
        this.connectionCallbacks = connectionCallbacks;
    }

    public void connect() {
        synchronized (this) {
            if (connected || pendingConnect != null)
                return;
            postConnect();
        }
    }

    /**
     * Connects at once. If a connect() was still pending, or none was made, the callbacks still
     * hear onConnected(null) on the main looper's next turn.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        synchronized (this) {
            if (!connected) {
                if (pendingConnect == null)
                    postConnect();
                connected = true;
            }
        }
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public void disconnect() {
        synchronized (this) {
            if (pendingConnect != null) {
                mainHandler.removeCallbacks(pendingConnect);
                pendingConnect = null;
            }
            connected = false;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    // Must be called holding the lock on this.
    private void postConnect() {
        pendingConnect = new Runnable() {
            @Override
            public void run() {
                finishConnect(this);
            }
        };
        mainHandler.post(pendingConnect);
    }

    private void finishConnect(Runnable connect) {
        synchronized (this) {
            // A disconnect() since the post leaves nothing to finish.
            if (pendingConnect != connect)
                return;
            pendingConnect = null;
            connected = true;
        }
        for (ConnectionCallbacks callbacks : connectionCallbacks)
            callbacks.onConnected(null);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /**
         * Accepted for the callers' sake; a connection never fails here, so the listener is never
         * called.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new ArrayList<>(connectionCallbacks));
        }
    }
}
