/*
 * Lets the user pick contacts and copy them into the app's own contact database, in a mode chosen
 * by the "from" intent extra. onCreate applies the saved language, reads the extras, then
 * initGlobal opens the database and fills the list. Modes 1 and 3 load phone contacts
 * synchronously, and any other mode loads stored contacts in the GetContactList background task. A
 * search box re-filters whichever list is active. The Save action view then either asks whether to
 * delete the checked contacts from the phone (mode 1), updates the marked stored contacts (mode
 * 2), or saves the checked phone contacts directly; each save also clears that number's call and
 * SMS logs.
 */
package com.drasara.mybox;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasara.mybox.database.DatabaseFunctions;
import com.drasara.mybox.sb_adapters.ContactPickerAdapter;
import com.drasara.mybox.sb_objects.ContactPicker;
import com.drasara.mybox.sb_objects.PhoneLog;
import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.sb_objects.PrivateContacts;
import com.drasara.mybox.utils.Logcat;
import com.drasara.mybox.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactPickerActivity extends AppCompatActivity {

    private static final String TAG = "ContactPickerActivity";
    private ListView listView;
    private EditText editSearch;
    private ArrayList<ContactPicker> contactList;
    private ArrayList<ContactPicker> contactsFilter = new ArrayList<>();
    private ContactPickerAdapter contactAdapter;
    private TextView mTextNoData;

    private ArrayList<PrivateContacts> mPrivateContact;
    private ArrayList<PrivateContacts> mPrivateContactFilter = new ArrayList<>();
    private int textlength = 0;
    /**
     * Mode from the "from" extra. 1 and 3 list phone contacts and any other value lists stored
     * contacts; on save, 1 prompts for deletion, 2 updates stored contacts, and any other value
     * saves the checked phone contacts.
     */
    private int mIntentValue = 0;
    /**
     * Group, block type and template values default to 0 when the extra is absent and are applied
     * by the mode 2 and direct-save paths; the deletion-prompt path saves 0 instead.
     */
    private int mGroupId = 0;
    private int mBlockOption = 0;
    private int mTemplateId = 0;
    private String mGroupName;
    /**
     * Action view of the Save item, replaced each time the options menu is built; being public and
     * static, it is reachable from outside this activity.
     */
    public static TextView tv;
    private String mTitle = "";
    private ActionBar mActionbar;
    /**
     * Ids of the checked phone contacts, collected when Save is tapped in mode 1; deleteBatch and
     * the dialog's No branch both read it, so it must be filled before showDialog runs.
     */
    private List<String> mPhoneContactId = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The locale is applied before setContentView so the layout inflates with the chosen
            // language, and the extras are read before initGlobal because fillListView branches on
            // mIntentValue.
            setLocale();
            setContentView(R.layout.activity_add_new_contact);
            getIntentValue();
            initGlobal();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "language" preference and, if it is non-empty, makes it the default Locale and
     * pushes it into the base context's resources. Otherwise it stores the device's current
     * language so later starts take the first branch. Any exception is swallowed and the system
     * locale stays in effect.
     */
    private void setLocale() {
        Logcat.e(TAG, "setLocale: ");
        try {
            String language = PreferenceData.getStringPref("language", ContactPickerActivity.this);
            Logcat.e(TAG, "setLocale: language: " + language);
            if (language != null && language.length() > 0) {
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                final Configuration configuration = new Configuration();
                configuration.locale = locale;
                getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
            } else {
                Logcat.e(TAG, "setLocale: else: ");
                PreferenceData.setStringPref("language", ContactPickerActivity.this, Locale.getDefault().getLanguage());
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The Save item uses a custom TextView as its action view, so taps are handled by the
            // listener set on tv below rather than by onOptionsItemSelected.
            tv = new TextView(this);
            tv.setText("");
            tv.setTextColor(this.getResources().getColor(R.color.white));
            tv.setPadding(0, 0, 25, 0);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextSize(18);
            menu.add(0, R.id.actionBarTextSave, 1, R.string.save)
                    .setActionView(tv)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Starts disabled, so taps on it do nothing until something enables it.
            tv.setEnabled(false);

            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (mIntentValue == 1) {
                            // Mode 1 only gathers the checked ids and asks the user; the dialog
                            // listener does the actual saving and finishing. With an empty or
                            // missing list, nothing happens and the screen stays open.
                            if (contactList != null && contactList.size() > 0) {
                                mPhoneContactId.clear();
                                for (int i = 0; i < contactList.size(); i++) {
                                    if (contactList.get(i).isChecked()) {
                                        mPhoneContactId.add(contactList.get(i).getId());
                                    }
                                }

                                if (Utility.arrayListToStringArray(mPhoneContactId) != null) {
                                    for (int k = 0; k < Utility.arrayListToStringArray(mPhoneContactId).length; k++) {
                                        Logcat.e(TAG, "Ids " + Utility.arrayListToStringArray(mPhoneContactId)[k]);
                                    }
                                }
                                showDialog();
                            }
                        } else if (mIntentValue == 2) {
                            if (mPrivateContact != null && mPrivateContact.size() > 0) {
                                for (int j = 0; j < mPrivateContact.size(); j++) {
                                    if (mPrivateContact.get(j).getIsMarked()) {
                                        // Each marked stored contact is rewritten with this
                                        // screen's group, block type and template. The activity
                                        // closes only when the list was non-empty.
                                        boolean result = DatabaseFunctions.updateContact(
                                                mPrivateContact.get(j).getId(),
                                                mPrivateContact.get(j).getUserName(),
                                                mGroupId, mBlockOption, mTemplateId, false);
                                        if (result) {
                                            Logcat.e(TAG, "Update Successful");
                                        } else {
                                            Logcat.e(TAG, "Update Not Successful");
                                        }
                                    }
                                }
                                ContactPickerActivity.this.finish();
                            }
                        } else {
                            // Any other mode creates a new non-private record for each checked
                            // phone contact. Each record is saved on its own, and
                            // saveCountactIntoDatabase also clears that number's phone logs.
                            if (contactList != null && contactList.size() > 0) {
                                for (int i = 0; i < contactList.size(); i++) {
                                    if (contactList.get(i).isChecked()) {
                                        PrivateContacts mPrivateContact = new PrivateContacts();
                                        mPrivateContact.setPhoneContactId(contactList.get(i).getId());
                                        mPrivateContact.setUserName(contactList.get(i).getName());
                                        mPrivateContact.setNumber(contactList.get(i).getNumber());
                                        // The literal string "null" is stored as the image value,
                                        // as in every save path in this class.
                                        mPrivateContact.setImage("null");
                                        mPrivateContact.setIsPrivate(false);
                                        mPrivateContact.setBlockTypeId(mBlockOption);
                                        mPrivateContact.setGroupId(mGroupId);
                                        mPrivateContact.setTempletId(mTemplateId);
                                        mPrivateContact.setIsGoogle(contactList.get(i).isGoogle());
                                        saveCountactIntoDatabase(mPrivateContact);
                                    }
                                }
                                ContactPickerActivity.this.finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Handles the up arrow enabled in getIntentValue.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the action bar before reading the extras. If the action bar calls throw, the catch
     * skips every extra, leaving the mode and group fields at 0. The title is the select_contacts
     * string unless a groupName extra replaces it.
     */
    private void getIntentValue() {
        try {
            mActionbar = getSupportActionBar();
            mActionbar.setElevation(0);
            mActionbar.setDisplayHomeAsUpEnabled(true);
            mTitle = getResources().getString(R.string.select_contacts);
            Intent intent = getIntent();
            if (intent.hasExtra("from"))
                mIntentValue = intent.getIntExtra("from", 0);
            if (intent.hasExtra("groupId")) {
                mGroupId = intent.getIntExtra("groupId", 0);
            }
            if (intent.hasExtra("groupName")) {
                mGroupName = intent.getStringExtra("groupName");
                mTitle = mGroupName;
            }
            if (intent.hasExtra("groupBlockTypeId")) {
                mBlockOption = intent.getIntExtra("groupBlockTypeId", 0);
            }
            if (intent.hasExtra("groupTemplateId"))
                mTemplateId = intent.getIntExtra("groupTemplateId", 0);

            mActionbar.setTitle("" + mTitle);
        } catch (Exception e) {
        }
    }

    private void initGlobal() {
        try {
            // The database is opened before fillListView, since GetContactList and the later saves
            // go through DatabaseFunctions.
            DatabaseFunctions.openDB(this);
            listView = findViewById(R.id.listview_contact);
            mTextNoData = findViewById(R.id.text_no_data);
            editSearch = findViewById(R.id.edittext_search);
            // Every edit of the search text re-runs filterContacts on the full text, so deleting
            // characters widens the result again.
            editSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int start, int before, int count) {
                    try {
                        filterContacts(cs);
                    } catch (Exception e) {
                        Toast.makeText(ContactPickerActivity.this, "Error : " + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            fillListView();
        } catch (Exception e) {
        }
    }

    /**
     * Modes 1 and 3 load phone contacts on the UI thread. Other modes start GetContactList, which
     * attaches the adapter later, so until it finishes the list has no adapter.
     */
    private void fillListView() {
        try {
            if (mIntentValue == 1 || mIntentValue == 3) {
                contactList = ContactPicker.getContacts(this);
                if (contactList != null && contactList.size() > 0) {
                    // drop entries with a duplicate id
                    List<ContactPicker> filterList = new ArrayList<>();
                    for (ContactPicker object : contactList) {
                        boolean exists = false;
                        for (ContactPicker object2 : filterList) {
                            // Ids match case-insensitively, so for ids "12", "12", "15" only the
                            // first "12" and "15" are kept. The check is quadratic in the number
                            // of contacts.
                            if (object2.getId().equalsIgnoreCase(object.getId()) || object2.equals(object)) {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            filterList.add(object);
                        }
                    }

                    // The same contactList object is refilled rather than replaced, so the adapter
                    // and getContactPickerFromPhoneId both see the deduplicated entries.
                    contactList.clear();
                    contactList.addAll(filterList);

                    contactAdapter = new ContactPickerAdapter(ContactPickerActivity.this, contactList, "");
                    listView.setAdapter(contactAdapter);
                }
            } else {
                new GetContactList().execute();
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Fill List View: " + e.toString());
        }
    }

    /**
     * Matches case-insensitively against the lowered name, but the number is compared unchanged,
     * so only digits or exact text match there. An empty query matches every entry because
     * contains("") is true. The filtered list holds the same objects as the source list, so state
     * changed on an entry in the filtered view is seen when Save scans the full list.
     */
    private void filterContacts(CharSequence cs) {
        try {
            if (mIntentValue == 1 || mIntentValue == 3) {
                if (contactList != null && contactList.size() > 0) {
                    contactsFilter.clear();
                    for (int i = 0; i < contactList.size(); i++) {
                        // textlength stays 0 in this class, so this test passes for every entry.
                        if (textlength <= contactList.size()) {
                            String userName = contactList.get(i).getName();
                            String number = contactList.get(i).getNumber();
                            userName = userName.toLowerCase(Locale.ENGLISH);
                            String str = cs.toString();
                            // Reassigning cs inside the loop is repeated on every pass, but
                            // lowering is idempotent, so each pass compares against the same
                            // lowered query.
                            cs = str.toLowerCase(Locale.ENGLISH);
                            if (userName.contains(cs) || number.contains(cs)) {
                                contactsFilter.add(contactList.get(i));
                            }

                        }
                    }

                    // With no matches, the list is hidden and the no-data text is shown. A null
                    // name or number throws, and the empty catch leaves the previous adapter in
                    // place.
                    if (contactsFilter != null && contactsFilter.size() > 0) {
                        contactAdapter = new ContactPickerAdapter(this, contactsFilter, cs.toString());
                        listView.setAdapter(contactAdapter);
                        listView.setVisibility(View.VISIBLE);
                        mTextNoData.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        mTextNoData.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (mPrivateContact != null && mPrivateContact.size() > 0) {
                    mPrivateContactFilter.clear();
                    for (int i = 0; i < mPrivateContact.size(); i++) {
                        if (textlength <= mPrivateContact.size()) {
                            String userName = mPrivateContact.get(i).getUserName();
                            String number = mPrivateContact.get(i).getNumber();
                            userName = userName.toLowerCase(Locale.ENGLISH);
                            String str = cs.toString();
                            cs = str.toLowerCase(Locale.ENGLISH);
                            if (userName.contains(cs) || number.contains(cs)) {
                                mPrivateContactFilter.add(mPrivateContact.get(i));
                            }
                        }
                    }

                    if (mPrivateContactFilter != null && mPrivateContactFilter.size() > 0) {
                        // The extra int argument tells the adapter it is showing stored contacts
                        // rather than phone contacts.
                        contactAdapter = new ContactPickerAdapter(this, mPrivateContactFilter, 1, cs.toString());
                        listView.setAdapter(contactAdapter);
                        listView.setVisibility(View.VISIBLE);
                        mTextNoData.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        mTextNoData.setVisibility(View.VISIBLE);
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * The ids array is built from mPhoneContactId, so index i names the same contact in both. Each
     * contact gets its own one-operation batch, so a failed delete marks only that record
     * non-private and the loop goes on. A contact missing from contactList ends the activity at
     * once, leaving the remaining ids unsaved.
     */
    private void deleteBatch(String[] ids, Context context) {

        if (ids == null) {
            return;
        }
        try {
            for (int i = 0; i < ids.length; i++) {
                ContactPicker obj = getContactPickerFromPhoneId(mPhoneContactId.get(i).toString());
                if (obj == null) {
                    this.finish();
                    return;
                }
                PrivateContacts prvContact = new PrivateContacts();
                prvContact.setPhoneContactId(obj.getId());
                prvContact.setUserName(obj.getName());
                prvContact.setNumber(obj.getNumber());
                prvContact.setImage("null");
                // The group, block type and template are reset to 0 here, unlike the direct-save
                // path.
                prvContact.setBlockTypeId(0);
                prvContact.setGroupId(0);
                prvContact.setTempletId(0);
                prvContact.setIsGoogle(obj.isGoogle());

                ArrayList<ContentProviderOperation> ops =
                        new ArrayList<ContentProviderOperation>();

                ContentResolver cr = context.getContentResolver();

                // remove the contact from the phone's address book
                ops.add(ContentProviderOperation
                        .newDelete(ContactsContract.RawContacts.CONTENT_URI)
                        .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?",
                                new String[]{ids[i].toString()}).build());

                try {
                    cr.applyBatch(ContactsContract.AUTHORITY, ops);
                    ops.clear();
                    // A record is marked private only when the raw contact rows were deleted
                    // without an exception; in both cases it is still saved below.
                    prvContact.setIsPrivate(true);
                } catch (OperationApplicationException e) {
                    Logcat.e(TAG, "Opetioan Application: " + e.toString());
                    e.printStackTrace();
                    prvContact.setIsPrivate(false);
                } catch (RemoteException e) {
                    Logcat.e(TAG, "Remote Exception: " + e.toString());
                    e.printStackTrace();
                    prvContact.setIsPrivate(false);
                } catch (Exception e) {
                    Logcat.e(TAG, "Exception: " + e.toString());
                    e.printStackTrace();
                    prvContact.setIsPrivate(false);
                }
                saveCountactIntoDatabase(prvContact);
            }
            ContactPickerActivity.this.finish();
        } catch (Exception e) {
        }
    }

    /**
     * Loads stored contacts off the UI thread behind a progress dialog the user cannot dismiss. On
     * a null or empty result, mPrivateContact stays as it was and no adapter is set, so search and
     * Save then do nothing. execute is called without arguments, and doInBackground ignores its
     * params.
     */
    public class GetContactList extends AsyncTask<Integer, Void, ArrayList<PrivateContacts>> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(ContactPickerActivity.this);
            pd.setTitle(ContactPickerActivity.this.getString(R.string.processing_msg));
            // Set progressbar message
            pd.setMessage(ContactPickerActivity.this.getString(R.string.reading_contacts));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);

            pd.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<PrivateContacts> doInBackground(Integer... params) {
            try {
                return DatabaseFunctions.getContacts();
            } catch (Exception e) {
                Logcat.e(TAG, "Get Contacts Backgourn: " + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<PrivateContacts> result) {
            try {
                // The dialog is dismissed first so it closes even if the processing below throws.
                pd.dismiss();
                if (result != null && result.size() > 0) {
                    mPrivateContact = result;

                    // drop entries with a duplicate id
                    List<PrivateContacts> filterList = new ArrayList<>();
                    for (PrivateContacts object : mPrivateContact) {
                        boolean exists = false;
                        for (PrivateContacts object2 : filterList) {
                            // Duplicates are dropped by id or equals, keeping the first
                            // occurrence, as in fillListView.
                            if (object2.getId() == object.getId() || object2.equals(object)) {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            filterList.add(object);
                        }
                    }

                    mPrivateContact.clear();
                    mPrivateContact.addAll(filterList);


                    contactAdapter = new ContactPickerAdapter(ContactPickerActivity.this, mPrivateContact, 1, "");
                    listView.setAdapter(contactAdapter);
                }
            } catch (Exception e) {
                Logcat.e(TAG, "On Post Execute: " + e.toString());
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Saves the record and, on success, looks it up again by number to get its database id. That
     * id is passed to the calls that remove the number's call logs and SMS from the phone. If the
     * lookup returns null, the exception is swallowed and no toast appears. A failed save only
     * logs.
     */
    private void saveCountactIntoDatabase(PrivateContacts prvContact) {
        try {
            boolean result = DatabaseFunctions.saveContact(prvContact);
            if (result) {
                String mobNo = prvContact.getNumber();
                //get private contact according to mobile no to get his/her id in our db
                PrivateContacts mPrivateContact = DatabaseFunctions.getContactByNumber(mobNo);

                //remove this number's calls and messages from the phone's logs
                PhoneLog.deleteAllCallLogs(mobNo, this, mPrivateContact.getId());
                PhoneLog.deleteSMS(this, "", mobNo, mPrivateContact.getId());
                Toast.makeText(this, getResources().getString(R.string.phone_logs_imported), Toast.LENGTH_LONG).show();

                Logcat.e(TAG, "Result Success");
            } else {
                Logcat.e(TAG, "Result Not");
            }

        } catch (Exception e) {
        }
    }

    private void showDialog() {
        // Both buttons share dialogClickListener. Cancelling with Back calls neither branch, so
        // the activity stays open with nothing saved.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.are_you_sure_to_delete_contact_from_phone)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener).show();
    }

    /**
     * Yes deletes the chosen contacts from the phone's address book and saves them as private. No
     * saves the same contacts without deleting them and marks them non-private. Both paths reset
     * group, block type and template to 0 and then close the activity.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    try {
                        deleteBatch(Utility.arrayListToStringArray(mPhoneContactId), ContactPickerActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //Yes button clicked
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    try {
                        for (int i = 0; i < mPhoneContactId.size(); i++) {
                            ContactPicker obj = getContactPickerFromPhoneId(mPhoneContactId.get(i).toString());
                            // A contact not found in contactList ends the activity, so later ids
                            // in the list are not saved.
                            if (obj == null) {
                                ContactPickerActivity.this.finish();
                                return;
                            }
                            PrivateContacts prvContact = new PrivateContacts();
                            prvContact.setPhoneContactId(obj.getId());
                            prvContact.setUserName(obj.getName());
                            prvContact.setNumber(obj.getNumber());
                            prvContact.setImage("null");
                            prvContact.setIsPrivate(false);
                            prvContact.setBlockTypeId(0);
                            prvContact.setGroupId(0);
                            prvContact.setTempletId(0);
                            prvContact.setIsGoogle(obj.isGoogle());
                            saveCountactIntoDatabase(prvContact);
                        }
                        ContactPickerActivity.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //No button clicked
                    break;
            }
        }
    };

    /**
     * Linear search with case-sensitive equals, returning the first match, or null when the list
     * is null, empty or has no such id.
     */
    private ContactPicker getContactPickerFromPhoneId(String phoneId) {
        try {
            if (contactList != null && contactList.size() > 0) {
                for (int i = 0; i < contactList.size(); i++) {
                    if (contactList.get(i).getId().equals(phoneId)) {
                        return contactList.get(i);
                    }
                }
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Get Contact Picker Object: " + e.toString());
        }

        return null;
    }
}
