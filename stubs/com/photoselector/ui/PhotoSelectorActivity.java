/*
 * Replacement for the photoselector library's picker: lists the device's pictures (the media
 * store's DATA column), lets the user tick at most "key_max" of them, and returns the ticked ones
 * as an ArrayList<PhotoModel> under "photos" when OK is pressed.
 */
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.photoselector.model.PhotoModel;

import java.util.ArrayList;

public class PhotoSelectorActivity extends Activity {
    public static final String KEY_MAX = "key_max";
    protected ListView listView;
    protected Button buttonOk;
    private final ArrayList<String> paths = new ArrayList<>();

    protected Uri getMediaUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    protected String getResultKey() {
        return "photos";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cursor cursor = getContentResolver().query(getMediaUri(),
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        final int max = getIntent().getIntExtra(KEY_MAX, Integer.MAX_VALUE);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        buttonOk = new Button(this);
        buttonOk.setText(android.R.string.ok);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.getCheckedItemCount() > max) {
                    listView.setItemChecked(position, false);
                }
            }
        });
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<PhotoModel> picked = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < paths.size(); i++) {
                    if (checked.get(i)) {
                        picked.add(new PhotoModel(paths.get(i)));
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable(getResultKey(), picked);
                setResult(RESULT_OK, new Intent().putExtras(bundle));
                finish();
            }
        });
        root.addView(buttonOk);
        root.addView(listView);
        setContentView(root);
    }
}
