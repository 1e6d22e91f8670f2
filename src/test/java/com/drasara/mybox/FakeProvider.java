package com.drasara.mybox;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the device's content providers for a run (media store, contacts, call log, SMS): rows
 * kept per table (the URI path without its ids), queried and deleted by the "column = ?"
 * selections the app uses. Deleting a raw contact deletes its rows in every table, as the
 * contacts provider does. A run registers it under the provider's authority.
 */
public class FakeProvider extends ContentProvider {
    private final List<ContentValues> rows = new ArrayList<>();
    /** Every cursor handed out, for runs that check the app closed them. */
    public final List<Cursor> cursors = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    private static String table(Uri uri) {
        StringBuilder table = new StringBuilder();
        for (String segment : uri.getPathSegments()) {
            if (!segment.matches("\\d+")) {
                table.append('/').append(segment);
            }
        }
        return table.toString();
    }

    private List<ContentValues> select(String table, String selection, String[] args) {
        List<ContentValues> result = new ArrayList<>();
        for (ContentValues row : rows) {
            if (table != null && !table.equals(row.getAsString("table"))) {
                continue;
            }
            if (selection != null) {
                String column = selection.substring(0, selection.indexOf('=')).trim();
                if (!args[0].equals(row.getAsString(column))) {
                    continue;
                }
            }
            result.add(row);
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : select(table(uri), selection, args)) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put("_id", id);
        row.put("table", table(uri));
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<ContentValues> gone = select(table(uri).equals("/raw_contacts") ? null : table(uri), selection, args);
        rows.removeAll(gone);
        return gone.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
