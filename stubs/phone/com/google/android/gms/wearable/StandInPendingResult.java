// Stand-in for Play services' PendingResult (host service, not rebuilt): the result is ready at once.
package com.google.android.gms.wearable;

public class StandInPendingResult<T> {

    private final T result;

    StandInPendingResult(T result) {
        this.result = result;
    }

    /** await */
    public T a() {
        return result;
    }
}
