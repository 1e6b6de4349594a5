/*
 * Does all its work in the constructor, so building an instance performs the copy. Each phone row
 * becomes one Contact, so a person with two numbers appears twice, and rows come sorted by display
 * name.
 */
package org.linphone.pooka;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Copies the device's phone contacts, name and number, into the "contactlist" preferences as a
 * Gson ContactList under "contact", where ContactActivity reads them. Without READ_CONTACTS the
 * stored list is empty.
 */
public class AppInitializer {

    public AppInitializer(Context context) {
        ArrayList<Contact> contacts = new ArrayList<>();
        // Without the permission the query is skipped, but an empty list is still written and
        // replaces any earlier one.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            Cursor cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            // A null cursor is treated as no contacts.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Contact contact = new Contact();
                    contact.setName(cursor.getString(0));
                    contact.setNumber(cursor.getString(1));
                    contacts.add(contact);
                }
                cursor.close();
            }
        }
        ContactList list = new ContactList();
        list.setContacts(contacts);
        // apply() writes to disk asynchronously; readers in this process see the new value at
        // once.
        context.getSharedPreferences("contactlist", Context.MODE_PRIVATE).edit()
                .putString("contact", new Gson().toJson(list)).apply();
    }
}
