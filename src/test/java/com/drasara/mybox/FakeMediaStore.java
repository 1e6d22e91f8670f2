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
 * The device's media store for a run: rows of images, video and audio, queried and deleted by
 * "column=?" selections as the app does. A run registers it under MediaStore.AUTHORITY.
 */
public class FakeMediaStore extends ContentProvider {
    private final List<ContentValues> rows = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    private static String kind(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private List<ContentValues> select(Uri uri, String selection, String[] args) {
        List<ContentValues> result = new ArrayList<>();
        for (ContentValues row : rows) {
            if (!kind(uri).equals(row.getAsString("kind"))) {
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
        for (ContentValues row : select(uri, selection, args)) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put("_id", id);
        row.put("kind", kind(uri));
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<ContentValues> gone = select(uri, selection, args);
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
