package de.prinomex.delayedlock2.trial.plugin.bt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The listed Bluetooth devices (name, address; either may be empty) and whether each is connected,
 * shared as a reference-counted instance like the Wi-Fi plugin's NetworkDatabase.
 */
public class BluetoothPluginStore extends SQLiteOpenHelper {

    private static BluetoothPluginStore instance;
    private static final AtomicInteger refCount = new AtomicInteger();

    /**
     * A device matches a listed entry by name (with an empty or equal address) or by address (with
     * an empty name), as BluetoothFragment matches connected devices.
     */
    private static final String MATCH =
            "(name = ? AND (address = '' OR address = ?)) OR (address = ? AND name = '')";

    public static synchronized BluetoothPluginStore getInstance(Context context) {
        if (instance == null) instance = new BluetoothPluginStore(context.getApplicationContext());
        refCount.incrementAndGet();
        return instance;
    }

    @Override
    public void close() {
        // The database closes only when the last holder releases it.
        if (refCount.decrementAndGet() == 0) {
            super.close();
        }
    }

    private BluetoothPluginStore(Context context) {
        super(context, "btdevices", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE devices (name TEXT, address TEXT, connected INTEGER DEFAULT 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public boolean contains(String name, String address) {
        Cursor c = getReadableDatabase().query("devices", null, "name = ? AND address = ?",
                new String[]{orEmpty(name), orEmpty(address)}, null, null, null);
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /**
     * @return the row id, or -1 when the device is already listed or the insert failed
     */
    public long insert(String name, String address) {
        if (contains(name, address)) return -1;
        ContentValues values = new ContentValues();
        values.put("name", orEmpty(name));
        values.put("address", orEmpty(address));
        return getWritableDatabase().insert("devices", null, values);
    }

    public int delete(String name, String address) {
        return getWritableDatabase().delete("devices", "name = ? AND address = ?",
                new String[]{orEmpty(name), orEmpty(address)});
    }

    public boolean hasEntries() {
        Cursor c = getReadableDatabase().query("devices", null, null, null, null, null, null);
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /**
     * @return a cursor over the listed devices: name, address; without the Wear link's ("wear",
     * "wear") row, which the Wear box shows
     */
    public Cursor getAll() {
        return getReadableDatabase().query("devices", new String[]{"name", "address"},
                "NOT (name = ? AND address = ?)", new String[]{"wear", "wear"}, null, null, null);
    }

    /**
     * Resets the connection state, which a reboot leaves stale; the listed devices stay.
     */
    public void clearAll() {
        ContentValues values = new ContentValues();
        values.put("connected", 0);
        getWritableDatabase().update("devices", values, null, null);
    }

    /**
     * Records the connection state of a device.
     *
     * @return true if the device matches a listed entry
     */
    public boolean setConnected(String name, String address, boolean connected) {
        ContentValues values = new ContentValues();
        values.put("connected", connected ? 1 : 0);
        return getWritableDatabase().update("devices", values, MATCH,
                new String[]{orEmpty(name), orEmpty(address), orEmpty(address)}) > 0;
    }

    public boolean anyConnected() {
        Cursor c = getReadableDatabase().query("devices", null, "connected = 1", null, null, null, null);
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }
}
