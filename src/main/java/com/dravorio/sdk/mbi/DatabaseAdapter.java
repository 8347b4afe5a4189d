/*
 * Keeps serialized events in one SQLite table, with each row tagged by a token and its insert
 * time, and reads them back in batches. The usual cycle is addJSON to queue an event,
 * generateDataString to read the oldest batch, then cleanupEvents(lastId, token) to delete exactly
 * that batch. Adapters are cached per application context, so every caller in the process shares
 * one SQLiteOpenHelper. The time-based cleanupEvents prunes old rows across all tokens, and the
 * token-only overload empties one stream.
 */
package com.dravorio.sdk.mbi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MBI events waiting to be posted, in SQLite: one adapter (and one database) per application.
 */
class DatabaseAdapter {
    private static final String TAG = "PZData.DatabaseAdapter";
    private static final String DATABASE_NAME = "pz_mbi_data";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_EVENTS = "events";
    private static final String KEY_ID = "_id";
    private static final String KEY_DATA = "data";
    private static final String KEY_CREATED_AT = "created_at";
    private static final String KEY_TOKEN = "token";

    /**
     * Keyed by the application context, never by the caller's own context, so separate activities
     * share one adapter. Access is guarded by synchronizing on the map itself.
     */
    private static final Map<Context, DatabaseAdapter> sInstances = new HashMap<>();

    private final SQLiteOpenHelper mDb;

    private DatabaseAdapter(Context context) {
        mDb = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT keeps ids rising and never reuses them, so deleting by id up to
                // lastId removes only rows that were already read.
                db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + KEY_DATA + " TEXT NOT NULL, " + KEY_CREATED_AT + " INTEGER NOT NULL, "
                        + KEY_TOKEN + " TEXT NOT NULL)");
                // This index serves the time-based cleanup on created_at.
                db.execSQL("CREATE INDEX time_idx ON " + TABLE_EVENTS + " (" + KEY_CREATED_AT + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // A version change throws away all queued events instead of migrating them.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
                onCreate(db);
            }
        };
    }

    static DatabaseAdapter getInstance(Context context) {
        synchronized (sInstances) {
            Context appContext = context.getApplicationContext();
            DatabaseAdapter instance = sInstances.get(appContext);
            if (instance == null) {
                instance = new DatabaseAdapter(appContext);
                sInstances.put(appContext, instance);
            }
            return instance;
        }
    }

    /**
     * Stores one event under token.
     *
     * @return the number of events stored for token, or -1 when nothing was stored
     */
    int addJSON(JSONObject j, String token) {
        if (j == null || token == null) {
            return -1;
        }
        try {
            SQLiteDatabase db = mDb.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_DATA, j.toString());
            values.put(KEY_CREATED_AT, System.currentTimeMillis());
            values.put(KEY_TOKEN, token);
            // insert signals failure by returning -1 rather than throwing.
            if (db.insert(TABLE_EVENTS, null, values) == -1) {
                return -1;
            }
            // Returns the token's total after this insert: with 3 rows already queued, this
            // returns 4.
            return count(db, token);
        } catch (SQLiteException e) {
            Log.e(TAG, "addJSON failed", e);
            return -1;
        }
    }

    /**
     * The oldest events of token, at most limit of them.
     *
     * @return {last row id, the events as a JSON array text, the event count}, or null when none
     * is stored
     */
    String[] generateDataString(String token, int limit) {
        try (Cursor c = mDb.getReadableDatabase().query(TABLE_EVENTS, new String[]{KEY_ID, KEY_DATA},
                KEY_TOKEN + " = ?", new String[]{token}, null, null, KEY_ID + " ASC", String.valueOf(limit))) {
            JSONArray events = new JSONArray();
            String lastId = null;
            while (c.moveToNext()) {
                // lastId moves forward even for rows whose text fails to parse, so the later
                // cleanupEvents(lastId, token) also removes those unreadable rows instead of
                // leaving them at the head of the queue.
                lastId = c.getString(0);
                try {
                    events.put(new JSONObject(c.getString(1)));
                } catch (JSONException e) {
                    Log.w(TAG, "Dropping a stored event that is not JSON");
                }
            }
            if (lastId == null) {
                return null;
            }
            // The third element counts parsed events only, so it can be smaller than the number of
            // rows read. Null is returned when no row matched or the query threw.
            return new String[]{lastId, events.toString(), String.valueOf(events.length())};
        } catch (SQLiteException e) {
            Log.e(TAG, "generateDataString failed", e);
            return null;
        }
    }

    /**
     * Deletes the events stored before time (ms), whatever their token.
     */
    void cleanupEvents(long time) {
        try {
            mDb.getWritableDatabase().delete(TABLE_EVENTS, KEY_CREATED_AT + " <= ?",
                    new String[]{String.valueOf(time)});
        } catch (SQLiteException e) {
            Log.e(TAG, "cleanupEvents(time) failed", e);
        }
    }

    /**
     * Deletes the events of token up to and including lastId.
     *
     * @return the number of events of token left, or -1 on failure
     */
    int cleanupEvents(String lastId, String token) {
        try {
            SQLiteDatabase db = mDb.getWritableDatabase();
            // Only rows of this token are removed; rows of other tokens with lower ids stay.
            db.delete(TABLE_EVENTS, KEY_ID + " <= ? AND " + KEY_TOKEN + " = ?", new String[]{lastId, token});
            return count(db, token);
        } catch (SQLiteException e) {
            Log.e(TAG, "cleanupEvents(lastId, token) failed", e);
            return -1;
        }
    }

    /**
     * Deletes every event of token.
     */
    void cleanupEvents(String token) {
        try {
            mDb.getWritableDatabase().delete(TABLE_EVENTS, KEY_TOKEN + " = ?", new String[]{token});
        } catch (SQLiteException e) {
            Log.e(TAG, "cleanupEvents(token) failed", e);
        }
    }

    private static int count(SQLiteDatabase db, String token) {
        return (int) DatabaseUtils.queryNumEntries(db, TABLE_EVENTS, KEY_TOKEN + " = ?", new String[]{token});
    }
}
