/*
 * Keeps events in an SQLite table until they are sent. store turns a parameter map or JSON object
 * into JSON text and inserts a row, getEvents reads every row in id order as LogEvent objects, and
 * delete removes rows by the id those objects carry. The methods that use the database are
 * synchronized on the store, so inserts, reads and deletes from different threads don't
 * interleave.
 */
package net.talveren.android.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;

import org.json.JSONObject;

/**
 * The event store in the app's database analytics.db.
 */
final class SqliteEventStore extends SQLiteOpenHelper implements EventStore {
	private static final String TABLE = "events";

	SqliteEventStore(Context context) {
		// Database version 1, with no cursor factory.
		super(context, "analytics.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT ids are not reused, so an id taken by getEvents can only match that event
		// when delete runs.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL, event TEXT NOT NULL, data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private synchronized void insert(long time, String event, String data) {
		ContentValues values = new ContentValues();
		values.put("time", time);
		values.put("event", event);
		// A null data is stored as SQL NULL, which the data column allows.
		values.put("data", data);
		getWritableDatabase().insert(TABLE, null, values);
	}

	public void store(long time, String event, Map<String, String> param) {
		// The map's entries become JSON members, for example {"level":"3"}; a null map stores no
		// data.
		insert(time, event, param == null ? null : new JSONObject(param).toString());
	}

	public void store(long time, String event, JSONObject data) {
		insert(time, event, data == null ? null : data.toString());
	}

	public synchronized int getEventCount() {
		// queryNumEntries returns a long, cut to int here.
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
	}

	public boolean isEmpty() {
		// Not synchronized itself, but the count it uses is.
		return getEventCount() == 0;
	}

	public synchronized LogEvent[] getEvents() {
		// Ordered by id, so events come out in the order they were stored.
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"id", "time", "event", "data"}, null, null, null, null, "id");
		try {
			LogEvent[] events = new LogEvent[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++) {
				// A NULL data stays null, so LogEvent.toJson leaves out the data member.
				events[i] = new LogEvent(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.isNull(3) ? null : cursor.getString(3));
			}
			return events;
		} finally {
			cursor.close();
		}
	}

	public synchronized void delete(LogEvent[] events) {
		SQLiteDatabase db = getWritableDatabase();
		for (LogEvent event : events) {
			// One delete per event; an id that is no longer in the table deletes nothing.
			db.delete(TABLE, "id = ?", new String[] {String.valueOf(event.id)});
		}
	}
}
