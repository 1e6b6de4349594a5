/*
 * Keeps notifications as url and message pairs in notificationTable of the SQLite database
 * notification. saveNotification appends one row per call with an auto-assigned id.
 * getNotifications returns all rows, highest id first, so the latest inserted comes first.
 */
package org.linphone.pooka;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class NotificationDatabase extends SQLiteOpenHelper {

    public NotificationDatabase(Context context)
    {
        // Version 5, so opening a file from an older version runs onUpgrade, which drops the table
        // and every stored notification.
        super(context, "notification", null, 5);
    }

    public void saveNotification(String url, String message)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("message", message);
        contentValues.put("url", url);
        // There is no uniqueness check, so saving the same url and message twice stores two rows.
        db.insert("notificationTable", null, contentValues);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // id INTEGER PRIMARY KEY aliases the rowid, so SQLite assigns it when an insert leaves it
        // out.
        String sqlScript = "CREATE TABLE notificationTable(id INTEGER PRIMARY KEY,url TEXT,message TEXT);";
        sqLiteDatabase.execSQL(sqlScript);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
        String sqlScript = "DROP TABLE IF EXISTS notificationTable";
        sqLiteDatabase.execSQL(sqlScript);
        onCreate(sqLiteDatabase);
    }

    public List<NotificationItem> getNotifications() {
        List<NotificationItem> notifications = new ArrayList<>();

        try {
            final SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM notificationTable ORDER BY id DESC;", null);

            if (cursor.moveToFirst()) {
                do {
                    NotificationItem notificationItem = new NotificationItem();

                    notificationItem.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    notificationItem.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    notifications.add(notificationItem);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        }
        catch (Exception e) {
            // Any exception ends reading and returns what was collected so far, possibly an empty
            // list.
            e.printStackTrace();
        }
        return notifications;
    }
}
