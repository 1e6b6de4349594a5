/*
 * Stores call history in one SQLite table, CallHistory, in the database file duke. saveCall adds a
 * row per call with duration 00:00:00 and replaces earlier rows for the same name and number.
 * updateDuration later fills in the duration of the newest row, and getCallHistory reads every row
 * back as CallRecord objects. A version change drops the table and its history before recreating
 * it.
 */
package org.linphone.pooka;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CallHistoryDatabase extends SQLiteOpenHelper
{
	Context context;

	public CallHistoryDatabase(Context context)
	{
		// Version 4, so opening a file built at an older version runs onUpgrade, which discards
		// the stored history.
		super(context, "duke", null, 4);
		this.context = context;
	}

	public void saveCall(CallRecord callRecord)
	{
		String query = "SELECT * FROM CallHistory WHERE name=? AND number=?";
		SQLiteDatabase db = this.getWritableDatabase();

		SQLiteDatabase readableDb = this.getReadableDatabase();

		Cursor cursor = readableDb.rawQuery(query, new String[]{callRecord.getName(), 	callRecord.getNumber()});
		boolean isContactPresent = true;

		if (cursor.getCount() > 0)
		{
			isContactPresent = true;
		}
		else
		{
			isContactPresent = false;
		}
		cursor.close();

		if (isContactPresent) {

			// Deleting every earlier row for this exact name and number before the insert keeps
			// one row per pair. A repeat call therefore moves the contact to the newest id1
			// instead of adding a duplicate.
			String deleteQuery = "DELETE FROM CallHistory WHERE name=? AND number=?";
			db.execSQL(deleteQuery, new String[]{callRecord.getName(), callRecord.getNumber()});

			ContentValues contentValues = new ContentValues();
			contentValues.put("name", callRecord.getName());
			contentValues.put("number", callRecord.getNumber());
			contentValues.put("dateandtime", callRecord.getDateTime());
			contentValues.put("url", callRecord.getUrl());
			// Placeholder until updateDuration overwrites it on the row with the highest id1.
			contentValues.put("duration", "00:00:00");
			db.insert("CallHistory", null, contentValues);

			db.close();

		}
		else
		{

			ContentValues contentValues = new ContentValues();
			contentValues.put("name", callRecord.getName());
			contentValues.put("number", callRecord.getNumber());
			contentValues.put("dateandtime", callRecord.getDateTime());
			contentValues.put("url", callRecord.getUrl());
			contentValues.put("duration", "00:00:00");
			db.insert("CallHistory", null, contentValues);

			db.close();
		}
	}

	public void deleteCall(String dateTime)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// A null dateTime skips the delete and logs 0. Otherwise every row whose dateandtime text
		// matches exactly is removed and the count is logged.
		long deleted = dateTime == null ? 0 : db.delete("CallHistory", "dateandtime=?", new String[]{dateTime});
		Log.e("value", String.valueOf(deleted));
	}

	public void updateDuration(String duration) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Updates only the row with the largest id1, the most recently inserted one, so it must
		// follow the matching saveCall with no insert in between. On an empty table the subquery
		// is NULL and nothing changes. A space is appended, so 00:01:05 is stored with a trailing
		// space.
		db.execSQL("UPDATE CallHistory set duration = ? WHERE id1 = (SELECT MAX( id1 ) FROM CallHistory ) ", new Object[]{duration + " "});
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase)
	{
		String sqlScript = "CREATE TABLE CallHistory(id1 INTEGER PRIMARY KEY,number TEXT,url TEXT,dateandtime TEXT,duration TEXT,name TEXT);";
		sqLiteDatabase.execSQL(sqlScript);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
	{
		String sqlScript = "DROP TABLE IF EXISTS CallHistory";
		sqLiteDatabase.execSQL(sqlScript);
		new AppInitializer(context);
		Log.e("update", "update invoked");
		onCreate(sqLiteDatabase);

	}

	public List<CallRecord> getCallHistory()
	{
		List<CallRecord> callHistoryData  = new ArrayList<>();
		try
		{
			final SQLiteDatabase db = this.getWritableDatabase();
			// Orders by the dateandtime text, so the newest row comes first only when that string
			// format sorts lexically.
			Cursor cursor = db.rawQuery("SELECT * FROM CallHistory ORDER BY dateandtime DESC;", null);

			if(cursor.moveToFirst())
			{
				do
				{
					CallRecord callRecord = new CallRecord();
					
					callRecord.setName(cursor.getString(cursor.getColumnIndex("name")));
					callRecord.setNumber(cursor.getString(cursor.getColumnIndex("number")));
					callRecord.setDateTime(cursor.getString(cursor.getColumnIndex("dateandtime")));
					callRecord.setUrl(cursor.getString(cursor.getColumnIndex("url")));
					String duration = cursor.getString(cursor.getColumnIndex("duration"));
					if (duration == null){
						callRecord.setDuration("00:00:00");
					}
					else {
						callRecord.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
					}
					callHistoryData.add(callRecord);
				}
				while(cursor.moveToNext());
			}

			cursor.close();
			db.close();
		}
		catch (Exception e)
		{
			// Any exception ends reading and returns the rows collected so far, which may be none.
			e.printStackTrace();
		}
		return callHistoryData;
	}
}
