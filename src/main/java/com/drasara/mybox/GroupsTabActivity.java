/*
 * Lists the contact groups stored in the local database and switches between the list and an
 * empty-state layout depending on whether any groups exist. onCreate applies the saved language
 * before inflating the layout. initGlobal then opens the database, wires the add menu and the
 * contacts tab, and reads the groups on the UI thread. onResume reads them again, either on the UI
 * thread or through the GetGroupList task. Both loading paths store the result in the static
 * mGroupList, which the adapter and the item click handler both read, so list rows and click
 * positions refer to the same data.
 */
package com.drasara.mybox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionMenu;
import com.ma.amazonsync.AmazonSyncService;
import com.drasara.mybox.database.DatabaseFunctions;
import com.drasara.mybox.sb_adapters.GroupAdapter;
import com.drasara.mybox.sb_objects.Group;
import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.utils.Logcat;

import java.util.ArrayList;
import java.util.Locale;

public class GroupsTabActivity extends AppCompatActivity {

    private static final String TAG = "GroupsTabActivity";
    private ActionBar mActionBar;
    private ListView listView;
    private FloatingActionMenu menuAdd;
    private RelativeLayout relativeEmpty, relativeContacts;
    /**
     * When true, the next onResume reloads groups synchronously instead of through the
     * progress-dialog task, and clears the flag so this applies to one resume only.
     */
    private boolean isFromContactPicker = false;
    /**
     * Static and public, so it outlives this activity instance. It is replaced only when a load
     * returns at least one group, so after every group is gone it still holds the previous list.
     */
    public static ArrayList<Group> mGroupList;
    private int mPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setLocale();
            setContentView(R.layout.activity_group);
            initGlobal();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored language code; if present, it becomes both the default locale and the base
     * context's resource configuration. If it is null or empty, the device's current language is
     * saved so that later calls take the first branch. Exceptions are swallowed, which leaves the
     * system locale in effect.
     */
    private void setLocale() {
        Logcat.e(TAG, "setLocale: ");
        try {
            String lang = PreferenceData.getStringPref("language", GroupsTabActivity.this);
            Logcat.e(TAG, "setLocale: language: " + lang);
            if (lang != null && lang.length() > 0) {
                Locale myLocale = new Locale(lang);
                Locale.setDefault(myLocale);
                Configuration config = new Configuration();
                config.locale = myLocale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            } else {
                Logcat.e(TAG, "setLocale: else: ");
                PreferenceData.setStringPref("language", GroupsTabActivity.this, Locale.getDefault().getLanguage());
            }
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                SBMenuActivity.isOpen = true;
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        try {
            if (isFromContactPicker) {
                isFromContactPicker = false;
                getGroupListOnUI();
            } else {
                new GetGroupList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {

        }
        super.onResume();
    }

    /**
     * The database is opened first because getGroupListOnUI at the end queries it. The list starts
     * hidden with the empty view shown, so a failed or empty load leaves the empty state visible.
     */
    private void initGlobal() {
        try {
            DatabaseFunctions.openDB(GroupsTabActivity.this);

            try {
                // Action bar setup has its own catch, so a missing action bar does not stop the
                // views and listeners below from being wired.
                mActionBar = getSupportActionBar();
                mActionBar.setElevation(0);
                modifyActionBar(R.string.contacts_groups_menu, R.drawable.ic_appbar_back, true);
                mActionBar.setDisplayHomeAsUpEnabled(true);
            } catch (Throwable e) {
            }

            menuAdd = findViewById(R.id.menu_add);
            listView = findViewById(R.id.listview_group);
            relativeEmpty = findViewById(R.id.relative_empty);
            relativeContacts = findViewById(R.id.relative_tab_contacts);

            listView.setVisibility(View.GONE);
            relativeEmpty.setVisibility(View.VISIBLE);

            menuAdd.setClosedOnTouchOutside(true);
            menuAdd.showMenuButton(true);
            menuAdd.setOnMenuButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int syncingType = AmazonSyncService.getRunningSync();
                    Logcat.e(TAG, "checkUserStatus syncingType : " + syncingType);
                    // Adding a group is blocked while one of these sync types is running
                    if (syncingType == 3 || syncingType == 2 || syncingType == 4) {
                        Toast.makeText(GroupsTabActivity.this, R.string.backup_wait_msg, Toast.LENGTH_LONG).show();
                    } else {

                        Intent intent = new Intent(GroupsTabActivity.this, SBAddGroupActivity.class);
                        startActivity(intent);
                    }
                }
            });

            relativeContacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches to the contacts tab with no transition animation and finishes this
                    // activity, so the two tabs replace each other instead of stacking on the back
                    // stack.
                    Intent intent = new Intent(GroupsTabActivity.this, ContactsTabActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            getGroupListOnUI();

        } catch (Exception e) {

        }
    }

    /**
     * Sets the title from a string resource and the up icon from a drawable resource, and enables
     * or disables both the home button and its up display from the one flag.
     */
    private void modifyActionBar(int Resid, int resHome, boolean resHomeEnable) {
        try {
            mActionBar.setTitle(Resid);
            mActionBar.setHomeAsUpIndicator(resHome);
            mActionBar.setHomeButtonEnabled(resHomeEnable);
            mActionBar.setDisplayHomeAsUpEnabled(resHomeEnable);
        } catch (Throwable e) {

        }
    }

    /**
     * Builds a new adapter over mGroupList and re-registers the click listener on each call, so
     * callers must assign mGroupList first, as both loading paths do.
     */
    private void loadGroupsList() {
        try {

            GroupAdapter mAdapter = new GroupAdapter(this, mGroupList);
            listView.setAdapter(mAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(GroupsTabActivity.this, EditGroupActivity.class);
                    // The clicked position indexes mGroupList directly, which lines up with the
                    // rows because the adapter was built from the same list.
                    Group group = mGroupList.get(position);
                    // EditGroupActivity receives the group's id, name, block type and template id
                    // as separate extras under these keys.
                    intent.putExtra("groupId", group.getmGroupId());
                    intent.putExtra("groupName", group.getmGroupName());
                    intent.putExtra("groupBlockTypeId", group.getmBlockTypeId());
                    intent.putExtra("groupTemplateId", group.getmTempletId());
                    startActivity(intent);
                }
            });
        } catch (Exception e) {

            Logcat.e(TAG, "Load Contact List: " + e.toString());

        }
    }

    /**
     * Reads groups off the UI thread and applies them to the views in onPostExecute, which runs
     * back on the UI thread. A database exception becomes a null result, which is handled like an
     * empty list.
     */
    public class GetGroupList extends AsyncTask<String, Void, ArrayList<Group>> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // The dialog is shown before the query starts and dismissed first in onPostExecute, so
            // it stays up while the read runs.
            pd = new ProgressDialog(GroupsTabActivity.this);
            pd.setTitle(getString(R.string.getting_group));
            pd.setMessage(getString(R.string.please_wait));
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Group> doInBackground(String... params) {
            try {
                return DatabaseFunctions.getGroups();
            } catch (Exception e) {
                Logcat.e(TAG, "Get Contacts Backgourn: " + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Group> groupList) {
            try {
                pd.dismiss();
                // Example: a result of 3 groups shows the list and replaces mGroupList, while 0
                // groups or null shows the empty view.
                if (groupList != null && groupList.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    relativeEmpty.setVisibility(View.GONE);
                    mGroupList = groupList;
                    loadGroupsList();
                } else {
                    listView.setVisibility(View.GONE);
                    relativeEmpty.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // If dismissing the dialog or updating the views throws, the empty view is shown
                // as the fallback.
                listView.setVisibility(View.GONE);
                relativeEmpty.setVisibility(View.VISIBLE);
                Logcat.e(TAG, "On Post Execute: " + e.toString());
            }
            super.onPostExecute(groupList);
        }
    }

    /**
     * Applies the same view logic as GetGroupList.onPostExecute, but queries the database on the
     * calling thread with no progress dialog, so the UI waits while the query runs.
     */
    private void getGroupListOnUI() {
        try {
            ArrayList<Group> groupList = DatabaseFunctions.getGroups();
            if (groupList != null && groupList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                relativeEmpty.setVisibility(View.GONE);
                mGroupList = groupList;
                loadGroupsList();
            } else {
                listView.setVisibility(View.GONE);
                relativeEmpty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            listView.setVisibility(View.GONE);
            relativeEmpty.setVisibility(View.VISIBLE);
            Logcat.e(TAG, "On Post Execute: " + e.toString());
        }

    }

    @Override
    public void onBackPressed() {
        // Sets SBMenuActivity.isOpen after the default back handling finishes the activity,
        // matching the home button path.
        super.onBackPressed();
        SBMenuActivity.isOpen = true;
    }
}
