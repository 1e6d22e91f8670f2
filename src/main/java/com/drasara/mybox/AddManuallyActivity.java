/*
 * Lets the user type a contact's name and number, choose a block action from a spinner and, for
 * the action at spinner position 2, pick or manage a message template, then saves the contact
 * through DatabaseFunctions. onCreate applies the saved language, opens the database and wires
 * every view in initGlobals. Intent extras with a group id above 0 lock the action and template to
 * the group's values; otherwise the user picks them freely. Templates load on a background
 * AsyncTask into mTemplatesList, which the list view, the long-press edit/delete dialog and
 * updateTemplate all index by position. The Save item in the action bar builds the contact and
 * closes the screen.
 */
package com.drasara.mybox;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drasara.mybox.database.DatabaseFunctions;
import com.drasara.mybox.sb_adapters.ActionsAdapter;
import com.drasara.mybox.sb_adapters.TemplateAdapter;
import com.drasara.mybox.sb_objects.Actions;
import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.sb_objects.PrivateContacts;
import com.drasara.mybox.sb_objects.Template;
import com.drasara.mybox.utils.Logcat;

import java.util.ArrayList;
import java.util.Locale;

public class AddManuallyActivity extends AppCompatActivity {

    /**
     * Request code used when opening the notification policy settings screen; onActivityResult
     * only reacts to results carrying this code.
     */
    private final static int SETTINGS = 15;
    private static final String TAG = "AddManuallyActivity";

    public EditText edittextName;
    public EditText edittextPhone;
    /**
     * Set when the user picks Edit for a template, so the next tap on imageAdd updates that
     * template instead of saving a new one; updateTemplate clears it after a successful update.
     */
    private Boolean update = false;
    public ArrayList<Template> mTemplatesList;
    public TextView textviewTemplate;
    public EditText edittextTemplate; /* For saving new custom message in database */
    public ImageView imageAdd;
    public ListView listviewTemplate;
    /**
     * Static, so these three fields are shared by every instance of the activity, and each
     * onCreate overwrites them.
     */
    public static Spinner spinnerAction;

    private RelativeLayout relativeCustomMessage;

    private ActionBar mActionBar;

    /**
     * Index into mTemplatesList of the template last long-pressed; stays -1 until then, and both
     * the edit/delete dialog and updateTemplate read it.
     */
    private int mPosition = -1;

    public static int mGroupId;
    public static int mTemplateId;
    /**
     * Block action chosen from the spinner (0 to 3), stored as the contact's block type on save.
     */
    private int mBlockOption;

    /**
     * The locale is set before setContentView so the inflated layout picks up strings for the
     * chosen language, and the database is opened before initGlobals because setTemplateId may
     * read a template message while the views are wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setLocale();
            setContentView(R.layout.activity_input_manully);
            DatabaseFunctions.openDB(this);
            initGlobals();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the stored "language" preference to this context's resources; when none is stored,
     * it saves the device's current language instead, so the next launch takes the first branch.
     */
    private void setLocale() {
        Logcat.e(TAG, "setLocale: ");
        try {
            String lang = PreferenceData.getStringPref("language", this);
            Logcat.e(TAG, "setLocale: language: " + lang);
            // For example, a stored value "fr" builds Locale("fr"), makes it the JVM default and
            // pushes it into the base context's configuration.
            if (lang != null && lang.length() > 0) {
                Locale myLocale = new Locale(lang);
                Locale.setDefault(myLocale);
                Configuration config = new Configuration();
                config.locale = myLocale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            } else {
                Logcat.e(TAG, "setLocale: else: ");
                String localLanguage = Locale.getDefault().getLanguage();
                PreferenceData.setStringPref("language", this, localLanguage);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Finds all views, fills the spinner, reads the group extras and attaches every listener; the
     * action bar setup has its own try so a missing action bar does not stop the rest.
     */
    private void initGlobals() {
        try {
            mActionBar = getSupportActionBar();
            mActionBar.setTitle(R.string.add_contact);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Throwable e) {
        }
        try {
            edittextName = findViewById(R.id.edittext_contactName);
            edittextPhone = findViewById(R.id.edittext_phoneNumber);

            spinnerAction = findViewById(R.id.spinner_action);
            relativeCustomMessage = findViewById(R.id.relative_custom_message);

            textviewTemplate = findViewById(R.id.textviewTemplate);
            imageAdd = findViewById(R.id.button_addtemplate);
            edittextTemplate = findViewById(R.id.edittext_template);
            listviewTemplate = findViewById(R.id.listview_template);

            // Hidden at first; the group check below decides whether it is shown.
            relativeCustomMessage.setVisibility(View.GONE);

            setupSpinner();

            // A missing "groupId" or "groupTemplateId" extra resets the matching static field to
            // 0, but a missing "groupBlockTypeId" leaves mBlockOption at its field default of 0.
            Intent intent = getIntent();
            if (intent.hasExtra("groupId")) {
                mGroupId = intent.getIntExtra("groupId", 0);
            } else {
                mGroupId = 0;
            }

            if (intent.hasExtra("groupBlockTypeId")) {
                mBlockOption = intent.getIntExtra("groupBlockTypeId", 0);
            }

            if (intent.hasExtra("groupTemplateId")) {
                mTemplateId = intent.getIntExtra("groupTemplateId", 0);
            } else {
                mTemplateId = 0;
            }

            // For a grouped contact the action and template come from the group: the spinner is
            // set to the group's block option and disabled, and the template text is filled but
            // not clickable.
            if (mGroupId > 0) {
                spinnerAction.setSelection(mBlockOption);
                setTemplateId(mTemplateId);
                spinnerAction.setEnabled(false);
                relativeCustomMessage.setVisibility(View.GONE);
                textviewTemplate.setEnabled(false);
            } else {
                spinnerAction.setEnabled(true);
                relativeCustomMessage.setVisibility(View.VISIBLE);
                textviewTemplate.setEnabled(true);
            }

            // Tapping the template text opens the custom message panel and reloads templates, but
            // only for an ungrouped contact.
            textviewTemplate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (mGroupId > 0) {
                            relativeCustomMessage.setVisibility(View.GONE);
                        } else {
                            relativeCustomMessage.setVisibility(View.VISIBLE);
                            setUpCustomMessageRelativeLayout();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The same button either adds the typed text as a new template or, after Edit was
            // chosen, overwrites the selected one.
            imageAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (update) {
                            updateTemplate();
                        } else {
                            saveTemplate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Choosing a template stores its id for the save and shows its text without the
            // R.string.message prefix that spinner position 2 adds, then closes the panel.
            listviewTemplate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        textviewTemplate.setVisibility(View.VISIBLE);
                        mTemplateId = mTemplatesList.get(i).getId();
                        textviewTemplate.setText(mTemplatesList.get(i).getText().toString());
                        relativeCustomMessage.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Only custom templates can be edited or deleted; others just show a toast.
            listviewTemplate.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Logcat.e(TAG, "is Custom: " + mTemplatesList.get(position).isCustomTemplate());
                        if (!mTemplatesList.get(position).isCustomTemplate()) {
                            Toast.makeText(AddManuallyActivity.this, R.string.You_cannot_edit_or_delete_this_message_because_its_not_custom, Toast.LENGTH_LONG).show();
                        } else {
                            openActionDialog(position);
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    // Returning true consumes the long press, so the item's normal click does not
                    // also fire.
                    return true;
                }
            });


            // Each spinner position maps straight to mBlockOption (position 2 gives 2); every
            // selection first hides the custom message panel.
            spinnerAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        relativeCustomMessage.setVisibility(View.GONE);
                        if (position == 0) {
                            textviewTemplate.setVisibility(View.GONE);
                            mBlockOption = 0;
                            Logcat.e(TAG, "Value: 0");
                        }
                        if (position == 1) {
                            textviewTemplate.setVisibility(View.GONE);
                            mBlockOption = 1;
                            // Get the notification NotificationManager.
                            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // On API 23 and later, if the app lacks notification policy access, it
                            // opens the system settings screen; the outcome comes back in
                            // onActivityResult under SETTINGS.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                                    // Open notification manager settings app.
                                    Intent intent = new Intent(
                                            "android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
                                    startActivityForResult(intent,
                                            SETTINGS);
                                }
                            }
                            Logcat.e(TAG, "Value: 1");
                        }
                        // Position 2 is the only action that loads templates and shows the current
                        // template, and the panel opens again only for ungrouped contacts.
                        if (position == 2) {

                            mBlockOption = 2;

                            if (mGroupId > 0) {
                                relativeCustomMessage.setVisibility(View.GONE);
                            } else {
                                relativeCustomMessage.setVisibility(View.VISIBLE);
                            }

                            setUpCustomMessageRelativeLayout();

                            // For example, with mTemplateId 5 and stored text "Busy", the view
                            // shows the R.string.message text followed by "Busy"; an empty stored
                            // message blanks the view.
                            if (mTemplateId > 0) {
                                textviewTemplate.setVisibility(View.VISIBLE);
                                String templateMessage = DatabaseFunctions.getTemplateMessage(mTemplateId);
                                if (templateMessage.length() > 0) {
                                    textviewTemplate.setText(getResources().getString(R.string.message) + templateMessage);
                                } else {
                                    textviewTemplate.setText("");
                                }
                            } else {
                                textviewTemplate.setVisibility(View.GONE);
                            }
                        }
                        if (position == 3) {
                            textviewTemplate.setVisibility(View.GONE);
                            mBlockOption = 3;
                            Logcat.e(TAG, "Value: 3");
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a Save item shown as a bold white TextView action view; clicks land on that view's own
     * listener, not on onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        TextView tvDelete = new TextView(this);
        tvDelete.setText(getString(R.string.save));
        tvDelete.setTextColor(getResources().getColor(R.color.white));
        tvDelete.setPadding(0, 0, 25, 0);
        tvDelete.setTypeface(null, Typeface.BOLD);
        tvDelete.setTextSize(18);
        menu.add(0, R.id.actionBarTextSave, 1, R.string.save).setActionView(tvDelete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Both trimmed fields must be non-empty; otherwise a toast asks for name and
                    // number and the screen stays open.
                    if (!edittextName.getText().toString().trim().isEmpty() && !edittextPhone.getText().toString().trim().isEmpty()) {
                        PrivateContacts mContact = new PrivateContacts();
                        // A manually added contact gets fixed values: phone contact id "0", the
                        // string "null" as image, not private and 0 for setIsGoogle.
                        mContact.setPhoneContactId("0");
                        mContact.setUserName(edittextName.getText().toString().trim());
                        mContact.setNumber(edittextPhone.getText().toString().trim());
                        mContact.setImage("null");
                        mContact.setIsPrivate(false);
                        mContact.setIsGoogle(0);
                        // Only grouped contacts carry a group id. The block type always comes
                        // from mBlockOption.
                        if (mGroupId > 0) {
                            mContact.setBlockTypeId(mBlockOption);
                            mContact.setGroupId(mGroupId);
                            mContact.setTempletId(mTemplateId);
                        } else {
                            mContact.setBlockTypeId(mBlockOption);
                            mContact.setGroupId(0);
                            mContact.setTempletId(mTemplateId);
                        }
                        // The save result is only logged; the activity finishes whether or not the
                        // row was stored.
                        boolean save = DatabaseFunctions.saveContact(mContact);
                        if (save) {
                            Logcat.e(TAG, "Save Contacts saved");
                        } else {
                            Logcat.e(TAG, "Save Contacts Not Save");
                        }
                        finish();
                    } else {
                        Toast.makeText(AddManuallyActivity.this, R.string.enter_name_number, Toast.LENGTH_LONG).show();
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The Up arrow enabled in initGlobals closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Spinner positions follow the order of the list returned by Actions.getActions, which the
     * onItemSelected branches rely on.
     */
    private void setupSpinner() {
        try {
            ActionsAdapter adapter = new ActionsAdapter(Actions.getActions(this), AddManuallyActivity.this);
            spinnerAction.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Stores the id and, when it is above 0, shows the stored message text without a prefix; an id
     * of 0 or less leaves the view's visibility unchanged.
     */
    private void setTemplateId(int templateId) {
        try {
            mTemplateId = templateId;
            if (mTemplateId > 0) {
                textviewTemplate.setVisibility(View.VISIBLE);
                String templateMessage = DatabaseFunctions.getTemplateMessage(mTemplateId);
                textviewTemplate.setText(templateMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loading is asynchronous, so the list view is refilled later in onPostExecute, not when this
     * returns.
     */
    private void setUpCustomMessageRelativeLayout() {
        try {
            new GetTemplateList().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mTemplatesList set first; GetTemplateList only calls it after assigning a non-empty
     * result.
     */
    public void setTemplateList() {
        TemplateAdapter adapter = new TemplateAdapter(this, mTemplatesList);
        listviewTemplate.setAdapter(adapter);
    }

    /**
     * Remembers the position so the Edit branch, the delete confirmation and a later
     * updateTemplate all act on the same template.
     */
    private void openActionDialog(final int position) {
        mPosition = position;
        String[] items = {getResources().getString(R.string.edit_option), getResources().getString(R.string.delete_option)};
        final CharSequence[] itemsActual = (CharSequence[]) items;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.actions);

        builder.setItems(itemsActual, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                try {
                    // Options are matched by their text rather than by index, so Edit puts the
                    // template text into the editor and arms the update flag, while Delete asks
                    // for confirmation.
                    if (itemsActual[item].equals(getResources().getString(R.string.edit_option))) {
                        edittextTemplate.setText("" + mTemplatesList.get(mPosition).getText());
                        update = true;
                    }
                    if (itemsActual[item].toString().equalsIgnoreCase(getResources().getString(R.string.delete_option))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddManuallyActivity.this);
                        builder.setMessage(getResources().getString(R.string.are_you_sure_to_delete_this_message)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener).setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.create().show();
    }


    /**
     * Only the positive button acts; choosing No falls through the switch and the dialog just
     * closes.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // A template still assigned to a contact is never deleted; after a
                        // successful delete the list reloads from the database.
                        if (DatabaseFunctions.isTemplateAssign(mTemplatesList.get(mPosition).getId())) {
                            Toast.makeText(AddManuallyActivity.this, R.string.You_cannot_delete_this_template_because_its_assigned_to_contact, Toast.LENGTH_LONG).show();
                        } else if (DatabaseFunctions.deleteTemplate(mTemplatesList.get(mPosition).getId())) {
                            Toast.makeText(AddManuallyActivity.this, R.string.message_Deleted, Toast.LENGTH_LONG).show();
                            new GetTemplateList().execute();
                        } else {
                            Toast.makeText(AddManuallyActivity.this, R.string.message_Not_Delete, Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores the typed text as a new template, clears the editor and reloads the list; the length
     * check does not trim, so text with only spaces is accepted.
     */
    public void saveTemplate() {
        try {
            String name = edittextTemplate.getText().toString();
            if (name.length() == 0) {
                Toast.makeText(this, R.string.Please_set_message, Toast.LENGTH_LONG).show();
                return;
            }
            boolean save = DatabaseFunctions.saveTemplate(name, true);
            if (save) {
                edittextTemplate.setText("");
                new GetTemplateList().execute();
            } else {
                Toast.makeText(this, R.string.Unable_to_Save, Toast.LENGTH_LONG).show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the template at mPosition with the typed text; on failure the update flag and the
     * typed text stay so the user can try again.
     */
    private void updateTemplate() {
        try {
            String name = edittextTemplate.getText().toString();
            if (name.length() == 0) {
                Toast.makeText(this, R.string.Please_set_message, Toast.LENGTH_LONG).show();
                return;
            }

            // This local boolean shadows the field, which is why the field is reset below through
            // this.update.
            boolean update = DatabaseFunctions.updateTemplate(mTemplatesList.get(mPosition).getId(), name);
            if (update) {
                edittextTemplate.setText("");
                this.update = false;
                new GetTemplateList().execute();
            } else {
                Toast.makeText(this, R.string.Unable_to_Update, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Logcat.e(TAG, "UpdateTemplate: " + e.toString());
        }
    }


    /**
     * Handles the return from the notification policy settings opened by spinner position 1.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SETTINGS) {
            // Get the notification NotificationManager.
            final NotificationManager
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    // Fail to get permission.
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            notificationManager.getCurrentInterruptionFilter();
                            notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
                        }
                    } catch (Exception e) {
                        // Declined: the settings are not opened again.
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Reads all templates off the UI thread while a non-cancelable progress dialog blocks input,
     * then publishes them to the list view.
     */
    private class GetTemplateList extends AsyncTask<String, Integer, ArrayList<Template>> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(AddManuallyActivity.this);
            pd.setTitle(getResources().getString(R.string.Get_message));
            pd.setMessage(getResources().getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Template> doInBackground(String... params) {
            try {
                return DatabaseFunctions.getTemplates();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Template> result) {
            try {
                pd.dismiss();
                // A null or empty result leaves mTemplatesList and the current adapter as they
                // were.
                if (result != null && result.size() > 0) {
                    mTemplatesList = result;
                    setTemplateList();
                }
            } catch (Exception e) {
                Logcat.e(TAG, "Get Template List Dialog: " + e.toString());
            }
            super.onPostExecute(result);
        }
    }
}
