package com.drasara.mybox.sb_objects;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * A phone contact with a number, as the contact picker lists it.
 */
public class ContactPicker {
    private static final String ACCOUNT_TYPE = ContactsContract.RawContacts.ACCOUNT_TYPE;

    private final String id;
    private final String name;
    private final String number;
    private final int isGoogle;
    private boolean checked;

    public ContactPicker(String id, String name, String number, int isGoogle) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.isGoogle = isGoogle;
    }

    /** The phone's contacts that have a number, one entry per number. */
    public static ArrayList<ContactPicker> getContacts(Context context) {
        ArrayList<ContactPicker> contacts = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER, ACCOUNT_TYPE},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contacts.add(new ContactPicker(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), "com.google".equals(cursor.getString(3)) ? 1 : 0));
            }
            cursor.close();
        }
        return contacts;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int isGoogle() {
        return isGoogle;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
