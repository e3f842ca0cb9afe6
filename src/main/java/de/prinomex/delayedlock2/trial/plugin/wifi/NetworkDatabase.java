/*
 * Keeps the listed Wi-Fi network names in a one-column SQLite table and hands out one shared
 * helper. Each getInstance call raises a count that close() lowers, and the database is only
 * really closed when every getInstance has been matched by a close. The receiver takes and
 * releases it once per broadcast. The settings fragment holds it from onResume to onPause.
 */
package de.prinomex.delayedlock2.trial.plugin.wifi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Database storing the listed networks, shared as a reference-counted instance
 */
class NetworkDatabase extends SQLiteOpenHelper {

    private static NetworkDatabase instance;
    /**
     * Number of getInstance calls not yet matched by close(); the helper stays open while it is
     * above zero.
     */
    private static final AtomicInteger refCount = new AtomicInteger();

    static synchronized NetworkDatabase getInstance(Context context) {
        // The application context is kept, so the shared helper is not tied to the caller's
        // activity or receiver.
        if (instance == null) instance = new NetworkDatabase(context.getApplicationContext());
        refCount.incrementAndGet();
        return instance;
    }

    @Override
    public void close() {
        // Example: two getInstance calls then one close leave the count at 1 and the database
        // open; the second close brings it to 0 and closes it.
        if (refCount.decrementAndGet() == 0) {
            super.close();
        }
    }

    private NetworkDatabase(Context context) {
        super(context, "networks", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE networks (ssid TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    boolean isNetworkListed(String ssid) {
        if (ssid == null) return false;
        Cursor c =
                getReadableDatabase().query("networks", null, "ssid = ?", new String[]{ssid}, null,
                        null, null);
        boolean listed = c.getCount() > 0;
        c.close();
        return listed;
    }

    long addNetwork(String ssid) {
        // Returns -1 for a name already present, the same value insert gives on failure, so
        // callers treat both as not added.
        if (isNetworkListed(ssid)) return -1;
        ContentValues values = new ContentValues();
        values.put("ssid", ssid);
        return getWritableDatabase().insert("networks", null, values);
    }

    int removeNetwork(String ssid) {
        return getWritableDatabase().delete("networks", "ssid = ?", new String[]{ssid});
    }

    /**
     * The caller owns the returned cursor and must close it; column 0 is ssid.
     */
    Cursor getAllNetworks() {
        return getReadableDatabase().query("networks", null, null, null, null, null, null);
    }

}
