package com.drasara.mybox;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drasara.mybox.sb_adapters.ScannedAudioAdapter;
import com.drasara.mybox.sb_objects.Global;
import com.drasara.mybox.sb_objects.SecretFile;
import com.drasara.mybox.utils.Utility;

import java.util.ArrayList;

/**
 * The device's audio, from the media store: the ticked files are hidden as the other tabs hide
 * media, encrypted into SecretBox/Audios as SBE_<name> and dropped from the media store.
 */
public class ScannedAudioActivity extends AppCompatActivity {
    // The "Hide (n)" control that ScannedAudioAdapter relabels.
    public static TextView tv;
    private ArrayList<SecretFile> mAudios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanned_audio);
        getSupportActionBar().setTitle(R.string.select_audios);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mAudios = SecretFile.getGalleryAudios(this);
        ((ListView) findViewById(R.id.listview_audio)).setAdapter(new ScannedAudioAdapter(this, mAudios));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        tv = new TextView(this);
        tv.setText(R.string.hide);
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setPadding(0, 0, 25, 0);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextSize(18);
        menu.add(0, R.id.actionBarTextSave, 1, R.string.hide).setActionView(tv)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAudios();
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void hideAudios() {
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(ScannedAudioActivity.this);
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.please_wait));
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                for (SecretFile audio : mAudios) {
                    if (audio.isChecked()) {
                        Utility.cryptoEncryption(audio.getFullUrl(), Global.SDCARD_PATH + "/SecretBox/Audios/SBE_"
                                + audio.getFilename(), ScannedAudioActivity.this);
                        Utility.removeAudioFromMediaScanner(ScannedAudioActivity.this, audio.getFullUrl());
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Utility.removeDialog(pd);
                finish();
            }
        }.execute();
    }
}
