package de.prinomex.delayedlock2.trial;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Key/value store for the locker state that LockerService saves and restores, shared as a
 * reference-counted instance.
 */
public class LockerDatabaseHelper extends SQLiteOpenHelper {

    private static LockerDatabaseHelper instance;
    private static final AtomicInteger refCount = new AtomicInteger();

    /**
     * Uses the application context so the shared instance does not keep a component alive.
     */
    public static synchronized LockerDatabaseHelper getInstance(Context context) {
        if (instance == null) instance = new LockerDatabaseHelper(context.getApplicationContext());
        refCount.incrementAndGet();
        return instance;
    }

    @Override
    public void close() {
        // Each getInstance needs exactly one close; the last one closes the database.
        if (refCount.decrementAndGet() == 0) {
            super.close();
        }
    }

    private LockerDatabaseHelper(Context context) {
        super(context, "locker", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE settings (name TEXT PRIMARY KEY, value TEXT);");
        // A fresh install starts with the locker enabled, as LockerService's default says.
        db.execSQL("INSERT INTO settings (name, value) VALUES (?, ?);", new Object[]{"enabled", "true"});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void putSetting(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        getWritableDatabase().insertWithOnConflict("settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return the stored value, or null when the setting was never stored
     */
    public String getSetting(String name) {
        Cursor c = getReadableDatabase().query("settings", new String[]{"value"}, "name = ?",
                new String[]{name}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
