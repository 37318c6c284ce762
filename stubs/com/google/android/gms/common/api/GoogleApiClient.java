// Stand-in for the Google Play services client (com.google.android.gms.*, obfuscated names): connecting always
// succeeds, and the connection callbacks run on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleApiClient extends j {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new CopyOnWriteArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder a(Api api) {
            return this;
        }

        public Builder a(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder a(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient a() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private volatile boolean connecting;
    private volatile boolean connected;

    GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void b() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connecting) {
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void c() {
        connecting = false;
        connected = false;
    }

    public void b(ConnectionCallbacks callback) {
        callbacks.remove(callback);
    }

    public void b(OnConnectionFailedListener listener) {
    }

    @Override
    public boolean d() {
        return connected;
    }

    @Override
    public Context getContext() {
        return context;
    }
}
