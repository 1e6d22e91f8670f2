/*
 * Shows the user's saved private contacts from the app database in a searchable list, and sends
 * the add and groups actions to other screens. onCreate applies the saved language, inflates the
 * layout, opens the database and wires the views. onResume then reloads the list through
 * getContactListOnUI, or asks for the four contact and phone permissions if any is missing. The
 * add buttons and the groups tab record the wanted action in isAddContact before any permission
 * request, so onRequestPermissionsResult can resume that action once access is granted. The search
 * box filters the loaded list in memory, and each list click opens the contact editor by id.
 */
package com.drasara.mybox;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.ma.amazonsync.AmazonSyncService;
import com.drasara.mybox.database.DatabaseFunctions;
import com.drasara.mybox.sb_adapters.PrivateContactAdapter;
import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.sb_objects.PrivateContacts;
import com.drasara.mybox.utils.Logcat;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ContactsTabActivity extends AppCompatActivity {

    private EditText editSearch;
    private ActionBar mActionBar;
    private ListView listView;
    /**
     * Full list from the last successful load; filterContacts searches it, and it is replaced only
     * when a load returns at least one contact.
     */
    private ArrayList<PrivateContacts> mContactList;
    /**
     * Set just before the contact picker is launched and cleared by the next onResume, so it marks
     * only the first resume after returning from the picker.
     */
    private boolean isFromContactPicker = false;
    private String mTitle;
    private RelativeLayout relativeEmpty;
    private RelativeLayout relativeTabGroups;
    private FloatingActionMenu menuAdd;
    private FloatingActionButton floatingAddFromContacts;
    private FloatingActionButton floatingInputManually;
    /**
     * Current list adapter; loadContactList and filterContacts each replace it, and the item click
     * listener reads from whichever one is current.
     */
    PrivateContactAdapter adapter;
    /**
     * Reused buffer for search hits; it is cleared and refilled on every text change, then handed
     * to a fresh adapter.
     */
    private ArrayList<PrivateContacts> mPrivateContactFilter = new ArrayList<>();
    private int textlength = 0;
    private Menu mMenu;
    private int mPosition = -1;
    /**
     * When true, the up arrow leaves select mode through actionBarCloseClick instead of finishing
     * the activity.
     */
    private boolean editPressed = false;
    private static final String TAG = "ContactsTabActivity";
    /**
     * Remembers which action asked for permissions: 1 opens the contact picker, 2 opens manual
     * entry and 3 opens the groups tab. onRequestPermissionsResult replays that action after a
     * grant.
     */
    int isAddContact = 0;
    /**
     * Stays 0 until the first permission result arrives; onResume requests permissions only while
     * it is 0.
     */
    int flag = 0;
    /**
     * Last query result; the add menu's close handler reads its size to decide whether the empty
     * placeholder comes back.
     */
    private ArrayList<PrivateContacts> result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLocale must run before setContentView so the layout inflates with strings from the
        // chosen language. The database is opened here, before onResume first queries it.
        try {
            setLocale();
            setContentView(R.layout.activity_contact);
            DatabaseFunctions.openDB(this);
            initGlobal();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies the language code stored under the "language" preference to the default locale and
     * to the base context's resources. For example, a stored "de" makes later resource lookups
     * resolve German strings.
     */
    private void setLocale() {
        Logcat.e(TAG, "setLocale: ");
        try {
            String language = PreferenceData.getStringPref("language", ContactsTabActivity.this);

            Logcat.e(TAG, "setLocale: language: " + language);
            // A null or empty preference leaves the device locale in effect for this launch.
            if (language != null && language.length() > 0) {
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            } else {
                Logcat.e(TAG, "setLocale: else: ");
                // When the preference is empty, the default locale's language is saved so that later
                // launches find a value.
                PreferenceData.setStringPref("language", this, Locale.getDefault().getLanguage());
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Silences the ringer. Below API 23 it sets silent mode directly, while API 23 and up need
     * notification policy access, which the next method handles. A SecurityException is swallowed
     * so the caller continues.
     */
    private void requestMutePermissions() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestForDoNotDisturbPermissionOrSetDoNotDisturbForApi23AndUp();
            }
        } catch (SecurityException ex) {

        }
    }

    /**
     * Sets silent mode when notification policy access is already granted. Otherwise it opens the
     * system access settings with request code 13, and onActivityResult brings control back here
     * when that screen closes. If access is still missing on return, the settings screen opens
     * again.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestForDoNotDisturbPermissionOrSetDoNotDisturbForApi23AndUp() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // if user granted access silence the ringer, else ask for permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (notificationManager.isNotificationPolicyAccessGranted()) {
                AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivityForResult(intent, 13);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 13 is handled; it re-checks policy access after the user leaves the
        // settings screen.
        if (requestCode == 13) {
            requestForDoNotDisturbPermissionOrSetDoNotDisturbForApi23AndUp();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the up arrow is handled here; every item still reaches the superclass
        // implementation afterwards.
        if (id == android.R.id.home) {

            try { // if action bar back arrow clicked
                if (editPressed) {
                    // if user in select mode of edit
                    // close that and make all normal
                    actionBarCloseClick();
                    editPressed = false;
                } else {
                    // if mode is normal
                    // finish this activity
                    SBMenuActivity.isOpen = true;
                    // onBackPressed sets the same SBMenuActivity.isOpen flag, so both exit paths
                    // leave it true.
                    finish();

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        // Both branches do the same reload, and the picker branch differs only in clearing
        // isFromContactPicker first. result is reset to an empty list before the reload, so when
        // permissions are missing the add menu's close handler sees size 0 and shows the empty
        // placeholder.
        try {
            // if user coming from contact picker activity
            // first check permission to contact and log is allowed or not
            // if yes get contact and load them to list view
            // if not request to read and write contact
            if (isFromContactPicker) {
                isFromContactPicker = false;

                result = new ArrayList<>();
                if (hasPermissionToReadAndWriteContacts()) {
                    getContactListOnUI();
                } else {
                    // The add buttons and the groups tab can still prompt for permissions on their
                    // own, whatever the value of flag.
                    if (flag == 0) {
                        requestToReadAndWriteContacts();
                    }

                }
            } else {
                result = new ArrayList<>();
                if (hasPermissionToReadAndWriteContacts()) {
                    getContactListOnUI();
                } else {
                    if (flag == 0) {
                        requestToReadAndWriteContacts();
                    }

                }
            }
        } catch (Exception ex) {

        }
        // Exceptions during the reload are swallowed, so super.onResume is still reached.
        super.onResume();
    }

    /**
     * Looks up the views, hides the list behind the empty placeholder until onResume loads data,
     * and attaches listeners for the add menu, the groups tab and the search box.
     */
    private void initGlobal() {

        try {
            // Action bar failures are caught separately so that a missing bar does not stop the
            // view setup below; modifyActionBar also tolerates a null bar.
            mActionBar = getSupportActionBar();
            mActionBar.setElevation(0);
        } catch (Throwable t) {

        }

        try {
            modifyActionBar(R.string.contacts_groups_menu, R.drawable.ic_appbar_back, true);
            relativeTabGroups = findViewById(R.id.relative_tab_groups);
            menuAdd = findViewById(R.id.menu_add);
            floatingAddFromContacts = findViewById(R.id.floating_add_from_contacts);
            floatingInputManually = findViewById(R.id.floating_input_manually);
            listView = findViewById(R.id.listview_contact);
            relativeEmpty = findViewById(R.id.relative_empty);
            // Start hidden: getContactListOnUI flips these two visibilities once it knows whether
            // any contacts exist.
            listView.setVisibility(View.GONE);
            relativeEmpty.setVisibility(View.VISIBLE);
            editSearch = findViewById(R.id.edittext_search);
            menuAdd.setClosedOnTouchOutside(true);
            menuAdd.showMenuButton(true);
            floatingAddFromContacts.setOnClickListener(clickListener);
            floatingInputManually.setOnClickListener(clickListener);

            // for tab groups click listener
            relativeTabGroups.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Recorded before the permission check so that, if a request is shown, the
                    // grant callback opens the groups tab.
                    isAddContact = 3;
                    if (hasPermissionToReadAndWriteContacts()) {
                        try {
                            Intent intentGroups = new Intent(ContactsTabActivity.this, GroupsTabActivity.class);
                            startActivity(intentGroups);
                            // overridePendingTransition(0, 0) switches tabs with no animation, and
                            // finish removes this tab so the two tabs are not stacked.
                            overridePendingTransition(0, 0);
                            finish();


                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        requestToReadAndWriteContacts();
                    }

                }
            });

            menuAdd.setOnMenuButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // toggle flips the menu first, so isOpened already reflects the new state
                        // when the color is picked.
                        menuAdd.toggle(true);
                        if (menuAdd.isOpened()) {
                            menuAdd.setMenuButtonColorNormalResId(R.color.blue_menu);
                        } else {
                            menuAdd.setMenuButtonColorNormalResId(R.color.white_unpressed);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            menuAdd.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public void onMenuToggle(boolean opened) {
                    try {
                        // While the menu is open, the title and up arrow are hidden and the empty
                        // placeholder is removed so it does not sit under the action buttons.
                        if (opened) {
                            menuAdd.setMenuButtonColorNormalResId(R.color.white_unpressed);
                            try {
                                mActionBar.setTitle("");
                                mActionBar.setHomeButtonEnabled(false);
                                mActionBar.setDisplayHomeAsUpEnabled(false);
                            } catch (Throwable t) {

                            }
                            if (relativeEmpty.getVisibility() == View.VISIBLE) {
                                relativeEmpty.setVisibility(View.GONE);
                            }
                        } else {
                            menuAdd.setMenuButtonColorNormalResId(R.color.blue_menu);
                            // On close, the title and back arrow are restored. The placeholder
                            // returns only when the last query gave no contacts: a null result or
                            // size 0 shows it, while size 3 keeps it hidden.
                            modifyActionBar(R.string.contacts_groups_menu, R.drawable.ic_appbar_back, true);

                            if (result != null) {
                                if (result.size() > 0) {
                                    relativeEmpty.setVisibility(View.GONE);
                                } else {
                                    relativeEmpty.setVisibility(View.VISIBLE);
                                }
                            } else {
                                relativeEmpty.setVisibility(View.VISIBLE);
                            }


                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            editSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {
                        // Filtering runs on every keystroke; an exception is shown to the user as
                        // a toast instead of ending the activity.
                        filterContacts(s);
                    } catch (Exception ex) {
                        Toast.makeText(ContactsTabActivity.this, "Error : " + ex.toString(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Starts empty rather than null so the close handler has a list to measure before the
            // first load.
            result = new ArrayList<>();

        } catch (Exception ex) {
        }
    }

    /**
     * Sets the title, the up indicator and whether the up arrow shows and reacts. Throwable is
     * caught so that a null action bar is ignored.
     */
    private void modifyActionBar(int str, int iconId, boolean toShow) {
        try {
            mActionBar.setTitle(str);
            mActionBar.setHomeAsUpIndicator(iconId);
            mActionBar.setHomeButtonEnabled(toShow);
            mActionBar.setDisplayHomeAsUpEnabled(toShow);
        } catch (Throwable t) {

        }
    }

    /**
     * Restores the normal options menu, with item 0 shown and items 1 and 2 hidden, brings the add
     * menu back and redraws the list. It relies on mMenu and adapter being set; if either is null,
     * the exception is swallowed and the remaining steps are skipped.
     */
    private void actionBarCloseClick() {
        // change back all views and items in normal state

        try {
            mMenu.getItem(0).setVisible(true);
            mMenu.getItem(1).setVisible(false);
            mMenu.getItem(2).setVisible(false);
            menuAdd.showMenuButton(true);
            menuAdd.setVisibility(View.VISIBLE);
            modifyActionBar(R.string.contacts_groups_menu, R.drawable.ic_appbar_back, true);
            adapter.notifyDataSetChanged();

        } catch (Exception ex) {

        }
    }

    // get all contact list from database and load them
    // to list view
    private void getContactListOnUI() {

        try {
            // The query runs on the main thread and has three outcomes: null, empty or non-empty.
            // Only a non-empty result shows the list and replaces mContactList.
            result = DatabaseFunctions.getContacts();
            if (result != null) {
                if (result.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    relativeEmpty.setVisibility(View.GONE);
                    // When a later query returns empty or null, mContactList keeps its old
                    // contents, so the search still works on the earlier list.
                    mContactList = result;
                    loadContactList();

                } else {
                    listView.setVisibility(View.GONE);
                    relativeEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                listView.setVisibility(View.GONE);
                relativeEmpty.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            // A failed query falls back to the empty placeholder and is logged under TAG.
            listView.setVisibility(View.GONE);
            relativeEmpty.setVisibility(View.VISIBLE);
            Logcat.e(TAG, "On Post Execute" + ex.toString());
        }
    }

    /**
     * Same flow as getContactListOnUI, but limited to one group's contacts; the group id is passed
     * straight to the database query.
     */
    private void getContactByGroupIdOnUI(int groupId) {

        try {
            result = DatabaseFunctions.getContactsByGroupId(groupId);
            if (result != null) {
                if (result.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    relativeEmpty.setVisibility(View.GONE);
                    mContactList = result;
                    loadContactList();

                } else {
                    listView.setVisibility(View.GONE);
                    relativeEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                listView.setVisibility(View.GONE);
                relativeEmpty.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            listView.setVisibility(View.GONE);
            relativeEmpty.setVisibility(View.VISIBLE);
            Logcat.e(TAG, "On Post Execute" + ex.toString());
        }
    }

    private void loadContactList() {
        try {
            // A new adapter over mContactList replaces any filtered adapter, so loading clears the
            // visible search result even if the search box still holds text.
            adapter = new PrivateContactAdapter(ContactsTabActivity.this, mContactList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        // Because the item comes from the current adapter, a click on a filtered
                        // row opens the contact shown in that row, not the one at the same index
                        // of the full list.
                        PrivateContacts privateContacts = (PrivateContacts) adapter.getItem(position);
                        Intent contactIntent = new Intent(ContactsTabActivity.this, EditContactActivity.class);
                        // Only the contact id is passed to the editor, under the key "id".
                        contactIntent.putExtra("id", privateContacts.getId());
                        startActivity(contactIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            Logcat.e(TAG, "Load Contact List" + ex.toString());
        }
    }

    // filter the contact list by name or number
    private void filterContacts(CharSequence s) {
        // A contact is kept when its lowercased name contains the lowercased query, or its number
        // contains the query as typed. For example, "Ann" becomes "ann" and keeps "Joanna" by
        // name, and "55" keeps the number "0155". An empty query matches every contact, because
        // every string contains the empty string.
        try {
            // With no contacts loaded, the method does nothing and leaves the current adapter in
            // place.
            if (mContactList != null && mContactList.size() > 0) {
                mPrivateContactFilter.clear();
                for (int i = 0; i < mContactList.size(); i++) {
                    if (textlength <= mContactList.size()) {
                        String name = mContactList.get(i).getUserName();
                        String number = mContactList.get(i).getNumber();
                        // Locale.ENGLISH keeps lowercasing independent of the language the app
                        // applied, so the same letters match under every locale setting.
                        String lowerName = name.toLowerCase(Locale.ENGLISH);
                        String str = s.toString().toLowerCase(Locale.ENGLISH);
                        if (lowerName.contains(str) || number.contains(str)) {
                            mPrivateContactFilter.add(mContactList.get(i));
                        }
                    }
                }
                // The filtered list goes to a new adapter along with the lowercased query and the
                // extra argument 1. The click listener set in loadContactList stays on the
                // ListView and reads from this adapter.
                adapter = new PrivateContactAdapter(ContactsTabActivity.this, mPrivateContactFilter, 1, s.toString().toLowerCase(Locale.ENGLISH));
                listView.setAdapter(adapter);
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Inserts one raw contact into the system contacts provider as a single batch: the raw contact
     * row, then an optional name row and an optional mobile number row. With accountType 1 the
     * contact is filed under the first account of type com.google; any other value leaves the
     * account type and name null.
     */
    private void saveContact(String name, String mobileNumber, int accountType) {
        String type = null;
        String account = null;
        try {
            if (accountType == 1) {
                type = "com.google";
                account = getUsernameLong(ContactsTabActivity.this);
            }
            // rawContactID is an operation index, not a row id. Back reference 0 points at the
            // first operation in the batch, so each data row receives the id that the raw contact
            // insert produces.
            int rawContactID = 0;
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
            operations.add(builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, type)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account).build());

            // A null name or number skips that row; with both null, only the bare raw contact is
            // inserted.
            if (name != null) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactID);
                builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
                operations.add(builder.build());
            }

            if (mobileNumber != null) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactID);
                builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobileNumber);
                builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                operations.add(builder.build());
            }

            try {
                // applyBatch applies all operations in one call. On failure the error is logged
                // and no success toast appears.
                getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                Toast.makeText(ContactsTabActivity.this, getString(R.string.contact_restore_successfully), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Logcat.e(TAG, "Save Contact Exception" + e.toString());
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Returns the name of the first account of type com.google on the device, or null when there
     * is none or the lookup throws. Every account name found is logged along the way.
     */
    public static String getUsernameLong(Context context) {
        try {
            AccountManager manager = AccountManager.get(context);
            Account[] accounts = manager.getAccountsByType("com.google");
            List<String> possibleEmails = new LinkedList<String>();

            for (Account account : accounts) {
                possibleEmails.add(account.name);
                Logcat.e("DGEN ACCOUNT", "CALENDAR LIST ACCOUNT/" + account.name);
            }

            if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
                String username = possibleEmails.get(0);
                return username;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Loads one group's contacts on a background thread behind a progress dialog the user cannot
     * dismiss, then updates the list on the main thread. The group id is the first argument passed
     * to execute.
     */
    public class GetContactListById extends AsyncTask<Integer, Void, ArrayList<PrivateContacts>> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(ContactsTabActivity.this);
            pd.setTitle(getString(R.string.processing_msg));
            pd.setMessage(getString(R.string.reading_contacts));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<PrivateContacts> doInBackground(Integer... params) {
            try {
                // Any error becomes a null result, which onPostExecute turns into the empty
                // placeholder.
                return DatabaseFunctions.getContactsByGroupId(params[0]);
            } catch (Exception ex) {
                Logcat.e(TAG, "Get Contacts Backgourn" + ex.toString());
                return null;
            }

        }

        @Override
        protected void onPostExecute(ArrayList<PrivateContacts> result) {
            try {
                // The dialog is dismissed first so that it closes whichever branch runs.
                pd.dismiss();
                if (result != null) {
                    if (result.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        relativeEmpty.setVisibility(View.GONE);
                        // Menu item 0 is shown only when the group has contacts; it is hidden for
                        // empty, null or failed results.
                        mMenu.getItem(0).setVisible(true);
                        mContactList = result;
                        loadContactList();

                    } else {
                        listView.setVisibility(View.GONE);
                        relativeEmpty.setVisibility(View.VISIBLE);
                        mMenu.getItem(0).setVisible(false);
                    }
                } else {
                    listView.setVisibility(View.GONE);
                    relativeEmpty.setVisibility(View.VISIBLE);
                    mMenu.getItem(0).setVisible(false);
                }

            } catch (Exception ex) {
                listView.setVisibility(View.GONE);
                relativeEmpty.setVisibility(View.VISIBLE);
                mMenu.getItem(0).setVisible(false);
                Logcat.e(TAG, "On Post Execute" + ex.toString());
            }
            super.onPostExecute(result);
        }
    }

    // check whether the runtime permissions for contacts and phone are granted
    private boolean hasPermissionToReadAndWriteContacts() {
        // Returns true only when all four permissions are granted. A single denial, such as
        // CALL_PHONE alone, makes the check false, and callers then request all four again.
        int readContacts = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int writeContacts = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
        int readPhoneState = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int callPhone = ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);

        if (writeContacts != PackageManager.PERMISSION_GRANTED
                || readContacts != PackageManager.PERMISSION_GRANTED
                || readPhoneState != PackageManager.PERMISSION_GRANTED
                || callPhone != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }

    }

    // create a request dialog for access permissions of contacts and phone
    private void requestToReadAndWriteContacts() {
        try {
            // The four permissions are requested together under request code 1, the only code
            // onRequestPermissionsResult handles.
            ActivityCompat.requestPermissions(ContactsTabActivity.this, new String[]
                            {Manifest.permission.READ_CONTACTS,
                                    Manifest.permission.WRITE_CONTACTS,
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.CALL_PHONE}
                    , 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //after add run time permission callback is come here
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logcat.e(TAG, "onRequestPermissionsResult");
        switch (requestCode) {

            case 1: {
                // Answered once: a later resume does not ask again.
                flag = 1;
                try {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                        // The pending action runs when the first two results, read and write
                        // contacts in request order, are granted; the two phone results are not
                        // checked here. Any other answer shows the explanation dialog instead.
                        if (isAddContact == 1) {
                            try {
                                // if permission given to create intent
                                // access contact from contact picker
                                isAddContact = 1;
                                // This lets the next onResume clear the flag once the picker
                                // returns.
                                isFromContactPicker = true;
                                Intent iContact = new Intent(ContactsTabActivity.this, ContactPickerActivity.class);
                                iContact.putExtra("from", 1);
                                // The add menu is collapsed before leaving, so it is closed when
                                // the user comes back.
                                menuAdd.close(true);
                                startActivity(iContact);


                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (isAddContact == 2) {
                            try {
                                // if permission given to create intent
                                // add new contact manually addmanually activity

                                isAddContact = 2;
                                Intent iAddContact = new Intent(ContactsTabActivity.this, AddManuallyActivity.class);
                                menuAdd.close(true);
                                startActivity(iAddContact);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (isAddContact == 3) {
                            try {
                                // if permission given to create intent
                                // view groups on groups tab activity

                                Intent intentGroups = new Intent(ContactsTabActivity.this, GroupsTabActivity.class);
                                startActivity(intentGroups);
                                overridePendingTransition(0, 0);
                                finish();


                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }


                    } else {
                        showDialogPermission();

                    }

                } catch (Resources.NotFoundException e) {
                    // Only Resources.NotFoundException is caught at this level; each action branch
                    // catches its own exceptions.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Explains why the permissions are needed. The dialog cannot be cancelled, so the user must
     * pick OK, which asks again with the same request code, or Close, which leaves the permissions
     * denied. Each denial that reaches the callback shows this dialog again.
     */
    private void showDialogPermission() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ContactsTabActivity.this);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(R.string.read_contact_log_permission);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestToReadAndWriteContacts();
            }
        });
        alertDialog.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Shared handler for both floating add buttons. The two branches check in opposite order:
     * adding from contacts sets isAddContact and checks permission before the sync state, while
     * manual entry checks the sync state first and only then sets isAddContact and checks
     * permission.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.floating_add_from_contacts:

                    isAddContact = 1;
                    // if permission to read and write contacts allowed
                    // access contacts via contact picker activity

                    if (hasPermissionToReadAndWriteContacts()) {
                        // The sync state is read only when permissions are already granted; after
                        // a fresh grant, the callback opens the picker without this check.
                        int backupRunning = AmazonSyncService.getRunningSync();
                        Logcat.e(TAG, "checkUserStatus syncingType : " + backupRunning);
                        // adding is blocked while a sync task (2, 3 or 4) is running
                        if (backupRunning == 3 || backupRunning == 2
                                || backupRunning == 4) {
                            Toast.makeText(ContactsTabActivity.this, R.string.backup_wait_msg, Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                isFromContactPicker = true;

                                Intent iContact = new Intent(ContactsTabActivity.this, ContactPickerActivity.class);
                                iContact.putExtra("from", 1);
                                menuAdd.close(true);
                                startActivity(iContact);


                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        requestToReadAndWriteContacts();
                    }

                    break;
                case R.id.floating_input_manually:

                    // When the sync state blocks manual entry, isAddContact keeps its previous
                    // value.
                    int backupRunning = AmazonSyncService.getRunningSync();
                    Logcat.e(TAG, "checkUserStatus syncingType : " + backupRunning);
                    if (backupRunning == 3 || backupRunning == 2
                            || backupRunning == 4) {
                        Toast.makeText(ContactsTabActivity.this, R.string.backup_wait_msg, Toast.LENGTH_LONG).show();
                    } else {
                        isAddContact = 2;
                        // if contact permission allowed open add contact activity
                        // otherwise request the permissions

                        if (hasPermissionToReadAndWriteContacts()) {
                            try {

                                Intent iAddContact = new Intent(ContactsTabActivity.this, AddManuallyActivity.class);
                                menuAdd.close(true);
                                startActivity(iAddContact);


                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            requestToReadAndWriteContacts();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The SBMenuActivity flag is set after the superclass call finishes this activity, to the
        // same value the up arrow path sets.
        super.onBackPressed();
        SBMenuActivity.isOpen = true;

    }

    /**
     * Loads all contacts off the main thread. Unlike GetContactListById, this dialog keeps the
     * default cancelable setting.
     */
    public class GetContactList extends AsyncTask<String, Void, ArrayList<PrivateContacts>> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(ContactsTabActivity.this);
            pd.setTitle(getString(R.string.processing_msg));
            pd.setMessage(getString(R.string.reading_contacts));
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<PrivateContacts> doInBackground(String... params) {
            try {
                // Queries every contact off the main thread. An exception yields null, which
                // onPostExecute treats like an empty result.
                return DatabaseFunctions.getContacts();
            } catch (Exception ex) {
                Logcat.e(TAG, "Get Contacts Background" + ex.toString());
                return null;
            }

        }

        @Override
        protected void onPostExecute(ArrayList<PrivateContacts> result) {
            try {
                // Result handling matches GetContactListById: menu item 0 tracks whether any
                // contacts were found, and mContactList changes only on a non-empty result.
                pd.dismiss();
                if (result != null) {
                    if (result.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        relativeEmpty.setVisibility(View.GONE);
                        mMenu.getItem(0).setVisible(true);
                        mContactList = result;
                        loadContactList();

                    } else {
                        listView.setVisibility(View.GONE);
                        relativeEmpty.setVisibility(View.VISIBLE);
                        mMenu.getItem(0).setVisible(false);
                    }
                } else {
                    listView.setVisibility(View.GONE);
                    relativeEmpty.setVisibility(View.VISIBLE);
                    mMenu.getItem(0).setVisible(false);
                }

            } catch (Exception ex) {
                listView.setVisibility(View.GONE);
                relativeEmpty.setVisibility(View.VISIBLE);
                mMenu.getItem(0).setVisible(false);
                Logcat.e(TAG, "On Post Execute" + ex.toString());
            }
            super.onPostExecute(result);
        }
    }
}
