// Plain in-process stand-in for Play services' Wearable (a host service, not rebuilt): d NodeApi,
// c MessageApi and l the API object, served by Host. A client that is not connected gets no nodes
// and sends nothing.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.n;

import java.util.ArrayList;

public final class u {

    public static final Object l = new Object();
    public static final NodeApi d = new NodeApi();
    public static final MessageApi c = new MessageApi();

    private u() {
    }

    /** A pending result that is already there: a() await. */
    public static final class Result<T> {
        private final T value;

        Result(T value) {
            this.value = value;
        }

        public T a() {
            return value;
        }
    }

    public static final class NodeApi {
        /** getConnectedNodes */
        public Result<r> a(n client) {
            return new Result<r>(new r(client.d() ? Host.nodes() : new ArrayList<p>()));
        }
    }

    public static final class MessageApi {
        /** sendMessage: the result is true when the message went out. */
        public Result<Boolean> a(n client, String node, String path, byte[] data) {
            if (!client.d()) return new Result<Boolean>(false);
            Host.send(node, path);
            return new Result<Boolean>(true);
        }
    }
}
