/*
 * Shows one contact from the app's own database and lets the user switch into an edit mode to
 * change its name, its incoming-call action and its message template. It also offers call, delete,
 * remove-from-group and restore-to-phone actions. onCreate applies the saved language,
 * getIntentData loads the contact into the s-prefixed fields, and initGlobals binds the views,
 * starts the template load, fills the spinner and wires the listeners. The s-prefixed fields hold
 * the last saved state, while mBlockOption and mTemplateId hold what the edit controls currently
 * show. Save writes the current values and copies them back into the saved state; Close rebuilds
 * the controls from the saved state.
 */
package com.drasara.mybox;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ma.amazonsync.AmazonSyncService;
import com.drasara.mybox.database.DatabaseFunctions;
import com.drasara.mybox.sb_adapters.ActionsAdapter;
import com.drasara.mybox.sb_adapters.TemplateAdapter;
import com.drasara.mybox.sb_objects.Actions;
import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.sb_objects.PrivateContacts;
import com.drasara.mybox.sb_objects.Template;
import com.drasara.mybox.utils.Logcat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The screen's state lives in fields that the listeners read and change, so the order of setup
 * matters. getUserInfo must fill the s-prefixed fields before setUserInfo copies them into the
 * views and selects the stored action in the spinner.
 */
public class EditContactActivity extends AppCompatActivity {

    private final static String TAG = "EditContactActivity";
    private Button buttonSave;                   // Save the contact into sb database
    private ImageView imageBack;                 // Close contact detail activity
    private ImageView imageEdit;                 // Edit contact
    private ImageView imageCall;                 // Make a call to contact number
    private ImageView imageClose;                // Close edit mode
    /**
     * These views are shown and hidden by setInterfaceMode. Restore and remove-from-group follow
     * restoreVisible and removeFromGroupVisible, and delete follows the edit-mode flag.
     */
    private ImageView imageRestore, imageDelete, imageRemoveFromGroup;
    public EditText edittextName;                // Contact name
    public EditText edittextPhone;               // Contact Phone number
    public Spinner spinnerAction;                // Action whenever contact calls
    public TextView textviewTemplate;            // Actual custom message
    public TextView textviewError;               // Shown when contact is in a group
    private RelativeLayout relativeCustomMessage;// Add custom message layout
    public ImageView imageAdd;                   // Add template button
    public EditText edittextTemplate;            // Add Custom template.
    public ListView listviewTemplate;            // All Custom template
    public ArrayList<Template> mTemplatesList;   // List of all template list
    /**
     * Row last read from the database. It is read again before delete and restore, so getIsGoogle
     * gives the value stored at that moment.
     */
    private PrivateContacts contact;
    /**
     * mPosition is an index into mTemplatesList set by a long press, and is read later by the
     * delete listener and by updateTemplate; it is -1 until a template is long-pressed.
     * mBlockOption is the current spinner position, which the listener maps from 0 to 3, and is
     * the block type that Save stores.
     */
    private int mPosition = -1, mBlockOption;
    /**
     * True while the template input holds an existing template opened through Edit. In that case
     * imageAdd updates that template instead of inserting a new one, and a successful update
     * resets this to false.
     */
    private Boolean update = false;
    /**
     * Set by the edit button and cleared by Close, Save and remove-from-group. It decides whether
     * tapping the template text or choosing action 2 opens the template panel.
     */
    private Boolean isEditMode = false;
    /**
     * The contact's group id. While it is above zero the action spinner stays disabled in edit
     * mode and the template panel is kept closed. It is reset to 0 after a successful
     * remove-from-group.
     */
    private int sGroupId = 0;
    private String sPhoneNumber = "";            // To get phone number of selected contact
    private String sUserName = "";               // To get user name of selected contact
    /**
     * Seeded from sTemplateId on the first non-empty template load and changed by list clicks.
     * Save refuses action 2 while this is 0 or less.
     */
    private int mTemplateId = 0;                 // To check if user change template id
    private int sContactId;                      // To get contact Id of selected contact
    private int sBlockTypeId;                    // To get block type id of selected contact
    private int sTemplateId;                     // To get template id of selected contact
    /**
     * Visibility values (View.VISIBLE or View.GONE) computed in setUserInfo and passed to
     * setInterfaceMode when edit mode starts.
     */
    private int restoreVisible;
    private int removeFromGroupVisible;
    /**
     * Copied from the stored contact; when true, setUserInfo marks the restore button to be shown
     * in edit mode.
     */
    private boolean isPrivate;
    /**
     * isFlag records which control asked for the call permission: the call button sets 2, and only
     * 2 places the call once permission is granted. flag becomes 1 after the first non-empty
     * template load, so mTemplateId is seeded from sTemplateId only once and later reloads keep
     * the user's pick.
     */
    int isFlag = 0, flag = 0;

    /**
     * Used by both buttons of the delete-confirmation dialog, but only the positive button acts.
     * Deletion is refused while the template at mPosition is assigned to a contact. After a
     * successful delete the template list is reloaded.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                try {
                    // mPosition was stored by openActionDialog before this dialog was shown, so it
                    // points at the long-pressed row.
                    if (DatabaseFunctions.isTemplateAssign(mTemplatesList.get(mPosition).getId())) {
                        Toast.makeText(EditContactActivity.this, R.string.You_cannot_delete_this_template_because_its_assigned_to_contact, Toast.LENGTH_LONG).show();
                    } else {
                        if (DatabaseFunctions.deleteTemplate(mTemplatesList.get(mPosition).getId())) {
                            Toast.makeText(EditContactActivity.this, R.string.message_Deleted, Toast.LENGTH_LONG).show();
                            // execute runs the task on AsyncTask's default serial executor, unlike
                            // the thread-pool runs started from initGlobals and
                            // setUpCustomMessageRelativeLayout.
                            new GetTemplateList().execute();
                        } else {
                            Toast.makeText(EditContactActivity.this, R.string.message_Not_Delete, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * The locale is set before setContentView so the layout inflates with strings in the chosen
     * language. getIntentData runs before initGlobals because setUserInfo reads the fields it
     * loads. Any exception is only printed, which can leave the screen partly set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setLocale();
            setContentView(R.layout.activity_edit_contact);
            // Opened before the first DatabaseFunctions lookup in getIntentData.
            DatabaseFunctions.openDB(this);
            getIntentData();
            initGlobals();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the language stored under the "language" preference to the default locale and to the
     * base context's resources; a stored "fr", for example, makes new Locale("fr") the default.
     * When the value is null or empty, the device's current language code is stored instead, so
     * later runs find a value. Errors are swallowed and the screen keeps the device language.
     */
    private void setLocale() {
        Logcat.e(TAG, "setLocale: ");
        try {
            String language = PreferenceData.getStringPref("language", this);
            Logcat.e(TAG, "setLocale: language: " + language);
            if (language != null && language.length() > 0) {
                Locale myLocale = new Locale(language);
                Locale.setDefault(myLocale);
                Configuration config = new Configuration();
                config.locale = myLocale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
            } else {
                Logcat.e(TAG, "setLocale: else: ");
                PreferenceData.setStringPref("language", EditContactActivity.this, Locale.getDefault().getLanguage());
            }
        } catch (Exception ignored) {
        }
    }

    // To get contact Id from intent and load the contact details
    private void getIntentData() {
        try {
            Intent intent = getIntent();
            // Without an "id" extra nothing is loaded, sContactId stays 0 and the name and number
            // fields show empty text.
            if (intent.hasExtra("id")) {
                sContactId = intent.getIntExtra("id", 0);
                getUserInfo(sContactId);    // To get contact details from contacts table
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Get Intent Data" + e.toString());
        }
    }

    /**
     * Binds every view, starts the template load and fills the spinner before setUserInfo, because
     * setUserInfo calls setSelection on the spinner's adapter. The listeners are attached
     * afterwards. One outer try wraps all of this, so a failure part way leaves the remaining
     * listeners unattached.
     */
    private void initGlobals() {
        try {
            buttonSave = findViewById(R.id.button_save);
            imageBack = findViewById(R.id.image_back);
            imageEdit = findViewById(R.id.image_edit);
            imageCall = findViewById(R.id.image_call);
            imageClose = findViewById(R.id.image_close);
            imageRemoveFromGroup = findViewById(R.id.image_remove_from_group);
            imageRestore = findViewById(R.id.image_restore_to_phone);
            imageDelete = findViewById(R.id.image_delete);
            edittextName = findViewById(R.id.edittext_name);
            edittextPhone = findViewById(R.id.edittext_phone_number);
            spinnerAction = findViewById(R.id.spinner_action);
            textviewTemplate = findViewById(R.id.textviewTemplate);
            textviewError = findViewById(R.id.textviewError);
            relativeCustomMessage = findViewById(R.id.relative_custom_message);
            imageAdd = findViewById(R.id.button_addtemplate);
            edittextTemplate = findViewById(R.id.edittext_template);
            listviewTemplate = findViewById(R.id.listview_template);
            // Save is part of edit mode only; setInterfaceMode shows it again when editing starts.
            buttonSave.setVisibility(View.GONE);

            try {
                // Runs on the thread pool, and the result is applied on the UI thread in
                // onPostExecute, which can happen after setUserInfo below.
                new GetTemplateList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The adapter must be in place before setUserInfo selects the stored action position.
            setupSpinner();
            setUserInfo();

            // The template panel starts hidden. It opens only from a tap on the template text, or
            // from choosing action 2, and only in edit mode.
            relativeCustomMessage.setVisibility(View.GONE);

            // Open custom message layout in edit mode
            textviewTemplate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Outside edit mode a tap does nothing. For a contact in a group the panel
                        // is kept closed even in edit mode.
                        if (isEditMode) {
                            if (sGroupId > 0) {
                                relativeCustomMessage.setVisibility(View.GONE);
                            } else {
                                relativeCustomMessage.setVisibility(View.VISIBLE);
                                setUpCustomMessageRelativeLayout();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Select action whenever contact calls
            spinnerAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    try {
                        // Every selection first closes the panel; position 2 reopens it only in
                        // edit mode.
                        relativeCustomMessage.setVisibility(View.GONE);
                        if (position == 0) {
                            textviewTemplate.setVisibility(View.GONE);
                            mBlockOption = 0;
                            Logcat.e(TAG, "Value: 0");
                        }
                        if (position == 1) {
                            textviewTemplate.setVisibility(View.GONE);
                            mBlockOption = 1;

                            NotificationManager notificationManager =
                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // On Android 6.0 and later, choosing position 1 without do-not-disturb
                            // policy access opens the system settings screen. The result returns
                            // to onActivityResult with request code 15.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
                                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                startActivityForResult(intent, 15);
                            }
                            Logcat.e(TAG, "Value: 1");
                        }

                        if (position == 2) {
                            mBlockOption = 2;

                            if (isEditMode) {
                                relativeCustomMessage.setVisibility(View.VISIBLE);
                                setUpCustomMessageRelativeLayout();
                            }

                            // With no saved template (id 0 or less) the text stays hidden until a
                            // template is picked from the list, and setTemplateId then shows it.
                            if (sTemplateId > 0) {

                                textviewTemplate.setVisibility(View.VISIBLE);
                                String msg = DatabaseFunctions.getTemplateMessage(sTemplateId);
                                // A template message is shown as-is; an empty one leaves the text
                                // blank while the view stays visible.
                                if (msg.length() > 0) {
                                    textviewTemplate.setText(msg);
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
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // To add new template whenever contact calls
            imageAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // update is true only after Edit was chosen in openActionDialog, so the
                        // same button either adds or updates a template.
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

            // For get template Id from list of templates and set into contact
            listviewTemplate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    try {
                        // A click only changes mTemplateId and the shown text in memory; nothing
                        // is written to the database until Save.
                        setTemplateId(mTemplatesList.get(position).getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // To edit template whenever contact calls
            listviewTemplate.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Logcat.e(TAG, "is Custom: " + mTemplatesList.get(position).isCustomTemplate());
                        // Only custom templates can be edited or deleted. Returning true consumes
                        // the long press, so the normal item click does not also select the
                        // template.
                        if (mTemplatesList.get(position).isCustomTemplate() ==false) {
                            Toast.makeText(EditContactActivity.this, R.string.You_cannot_edit_or_delete_this_message_because_its_not_custom, Toast.LENGTH_LONG).show();
                        } else {
                            openActionDialog(position);
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

            // Close contact detail activity
            imageBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // Edit contact
            imageEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Editing is blocked while getRunningSync returns 2, 3 or 4, and a wait
                        // message is shown instead. Any other value enters edit mode.
                        int sync = AmazonSyncService.getRunningSync();
                        Logcat.e(TAG, "checkUserStatus syncingType : " + sync);
                        if (sync == 3 || sync == 2 || sync == 4) {
                            Toast.makeText(EditContactActivity.this, R.string.backup_wait_msg, Toast.LENGTH_LONG).show();
                        } else {
                            isEditMode = true;
                            edittextName.setEnabled(true);
                            // A contact in a group can be renamed, but its action spinner stays
                            // locked.
                            if (sGroupId > 0) {
                                spinnerAction.setEnabled(false);
                            } else {
                                spinnerAction.setEnabled(true);
                            }
                            // Shows close, save and delete, hides back, edit and call, and shows
                            // restore and remove-from-group according to the flags that
                            // setUserInfo computed.
                            setInterfaceMode(View.VISIBLE, View.GONE, restoreVisible, removeFromGroupVisible);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Close Edit Mode
            imageClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Discards unsaved edits by restoring the name and the spinner from the
                        // saved fields. setIncommingAction also resets mBlockOption to
                        // sBlockTypeId.
                        isEditMode = false;
                        edittextName.setText(sUserName);
                        edittextName.setEnabled(false);
                        setIncommingAction(sBlockTypeId);
                        spinnerAction.setEnabled(false);
                        // Back to view mode: edit and call return, and restore, delete, save and
                        // remove-from-group are hidden.
                        setInterfaceMode(View.GONE, View.VISIBLE, View.GONE, View.GONE);
                        relativeCustomMessage.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // To make a call to contact number
            imageCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the call button as the requester, so that if permission is granted
                    // later the call is still placed.
                    isFlag = 2;
                    if (hasPermissionToCall()) {
                        Call("tel:" + sPhoneNumber);
                    } else {
                        requestToCall();
                    }
                }
            });

            // Delete contact from sb
            imageDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(EditContactActivity.this)
                            .setMessage(getString(R.string.are_you_sure_to_delete_contact_from_sb))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try {
                                        // The contact row is read again here, but only
                                        // deleteContact's result decides whether the screen closes
                                        // or shows an error.
                                        contact = DatabaseFunctions.getContactsById(sContactId);
                                        boolean isDel = DatabaseFunctions.deleteContact(sContactId);
                                        if (isDel) {
                                            finish();
                                        } else {
                                            Toast.makeText(EditContactActivity.this, getString(R.string.Contact_not_deleted), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        Logcat.e(TAG, "Delete" + e.toString());
                                    }
                                }
                            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
                }
            });

            // Remove Contact from group
            imageRemoveFromGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(EditContactActivity.this)
                            .setMessage(getString(R.string.are_you_sure_to_remove_group))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try {
                                        // On success the screen drops back to view mode with no
                                        // group. Clearing removeFromGroupVisible hides that button
                                        // in the next edit mode, and setting sGroupId to 0 lets
                                        // the spinner and the template panel be used then.
                                        boolean isDel = DatabaseFunctions.removeContactFromGroup(sContactId);
                                        if (isDel) {
                                            Toast.makeText(EditContactActivity.this, getString(R.string.Contact_successfully_removed_from_group), Toast.LENGTH_LONG).show();
                                            removeFromGroupVisible = View.GONE;
                                            isEditMode = false;
                                            edittextName.setText(sUserName);
                                            edittextName.setEnabled(false);
                                            spinnerAction.setEnabled(false);
                                            setInterfaceMode(View.GONE, View.VISIBLE, View.GONE, View.GONE);
                                            relativeCustomMessage.setVisibility(View.GONE);
                                            sGroupId = 0;
                                        } else {
                                            Toast.makeText(EditContactActivity.this, getString(R.string.Contact_did_not_removed_from_group), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        Logcat.e(TAG, "Delete" + e.toString());
                                    }
                                }
                            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
                }
            });

            // To restore contact to phone
            imageRestore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(EditContactActivity.this)
                            .setMessage(getString(R.string.restore_to_phone_msg))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try {
                                        // contact.getIsGoogle() decides whether the new phone
                                        // entry is created under a Google account; saveContact
                                        // returns false on any failure, which keeps the sb copy.
                                        contact = DatabaseFunctions.getContactsById(sContactId);
                                        // To save contact into phone contact list
                                        if (!saveContact(sUserName, sPhoneNumber, contact.getIsGoogle())) {
                                            return;
                                        }
                                        // The sb copy is deleted only after saveContact succeeded,
                                        // so the entry is written to the phone before it leaves
                                        // the sb database.
                                        boolean isDel = DatabaseFunctions.deleteContact(sContactId);
                                        if (isDel) {
                                            finish();
                                        } else {
                                            Toast.makeText(EditContactActivity.this, getString(R.string.Contact_not_deleted), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        Logcat.e(TAG, "restote contact to phone" + e.toString());
                                    }
                                }
                            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
                }
            });

            // To update contact in sb database
            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (edittextName.getText().toString().trim().length() > 0) {
                            boolean isSave;
                            // Action 2 needs a chosen template. With mBlockOption 2 and
                            // mTemplateId 0, nothing is saved, edit mode stays on and the user is
                            // asked to pick a message.
                            if (mBlockOption == 2 && mTemplateId <= 0) {
                                Toast.makeText(EditContactActivity.this, getResources().getString(R.string.Please_select_message), Toast.LENGTH_LONG).show();
                            } else {
                                // The stored group id is passed through unchanged. The trimmed
                                // name is stored, so "  Ann " is saved as "Ann".
                                isSave = DatabaseFunctions.updateContact(sContactId,
                                        edittextName.getText().toString().trim(), sGroupId, mBlockOption, mTemplateId, false);

                                if (isSave) {
                                    Logcat.e(TAG, "Save Contacts saved");
                                } else {
                                    Logcat.e(TAG, "Save Contacts Not Save");
                                }
                                // The saved-state fields are copied from the edit values whatever
                                // isSave returned; a failed write is only logged.
                                sUserName = edittextName.getText().toString().trim();
                                sBlockTypeId = mBlockOption;
                                sTemplateId = mTemplateId;
                                isEditMode = false;
                                setInterfaceMode(View.GONE, View.VISIBLE, View.GONE, View.GONE);
                                // setUserInfo selects the saved action again and recomputes the
                                // button flags from the new saved state.
                                setUserInfo();
                            }
                        } else {
                            Toast.makeText(EditContactActivity.this, getResources().getString(R.string.Please_enter_Contact_Name), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Logcat.e(TAG, "On Button Save CLick: " + e.toString());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // To set layout when user edit contact detail and close edit contact mode
    private void setInterfaceMode(int clsEdit, int clsBack, int visibleRestore, int viewDelete) {
        try {
            imageBack.setVisibility(clsBack);
            imageEdit.setVisibility(clsBack);
            imageCall.setVisibility(clsBack);
            imageClose.setVisibility(clsEdit);
            buttonSave.setVisibility(clsEdit);
            imageDelete.setVisibility(clsEdit);
            imageRemoveFromGroup.setVisibility(viewDelete);
            textviewError.setVisibility(viewDelete);
            imageRestore.setVisibility(visibleRestore);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // To set User Information
    private void setUserInfo() {
        try {
            // Prefixing with an empty string turns a null name or number into the text "null"
            // instead of passing null to setText.
            edittextName.setText("" + sUserName);
            edittextPhone.setText("" + sPhoneNumber);
            setIncommingAction(sBlockTypeId);
            edittextPhone.setEnabled(false);
            edittextName.setEnabled(false);
            // Computes the flags that setInterfaceMode uses when editing starts. The group notice
            // is shown at once, while the buttons wait for edit mode. The spinner is disabled in
            // both branches because this is view mode.
            if (sGroupId > 0) {
                if (isPrivate) {
                    restoreVisible = View.VISIBLE;
                    removeFromGroupVisible = View.VISIBLE;
                } else {
                    removeFromGroupVisible = View.VISIBLE;
                }
                textviewError.setVisibility(View.VISIBLE);
                spinnerAction.setEnabled(false);
            } else {
                if (isPrivate) {
                    restoreVisible = View.VISIBLE;
                }
                removeFromGroupVisible = View.GONE;
                textviewError.setVisibility(View.GONE);
                spinnerAction.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // To set select Action
    private void setIncommingAction(int id) {
        try {
            mBlockOption = id;
            spinnerAction.setSelection(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // To make a call to contact number
    private void Call(String number) {

        try {
            final Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(number));
            if (ActivityCompat.checkSelfPermission(EditContactActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivity(callIntent);
        } catch (Exception ignored) {
        }
    }

    // To set Action list in spinner whenever contact calls
    private void setupSpinner() {
        try {
            // The spinner stays disabled until edit mode enables it.
            ActionsAdapter actionAdapter = new ActionsAdapter(Actions.getActions(this), this);
            spinnerAction.setAdapter(actionAdapter);
            spinnerAction.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // To get contact detail from contacts table.
    private void getUserInfo(int contactId) {
        // If the lookup fails or returns null, the getter that throws stops the copy. The error is
        // logged, and the fields not yet copied keep their previous values.
        try {
            contact = DatabaseFunctions.getContactsById(contactId);
            sPhoneNumber = contact.getNumber();
            sUserName = contact.getUserName();
            sBlockTypeId = contact.getBlockTypeId();
            sTemplateId = contact.getTempletId();
            sGroupId = contact.getGroupId();
            isPrivate = contact.getIsPrivate();
        } catch (Exception e) {
            Logcat.e(TAG, "set Contact Id error: " + e.toString());
        }
    }

    // To get template Id from the list of templates and set the template message for that id
    private void setTemplateId(int id) {
        // mTemplateId changes for any id. Only a positive id shows its message and closes the
        // panel, so picking a row both selects it and dismisses the list.
        try {
            mTemplateId = id;
            if (mTemplateId > 0) {
                textviewTemplate.setVisibility(View.VISIBLE);
                String message = DatabaseFunctions.getTemplateMessage(mTemplateId);
                textviewTemplate.setText(message);
                relativeCustomMessage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // To allow permission for do not disturb
    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the do-not-disturb settings, if access is still missing, setting the
        // interruption filter throws; the user declined, and the settings are not opened again.
        if (requestCode == 15) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        notificationManager.getCurrentInterruptionFilter();
                        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one ContentProviderOperation batch: a raw-contact insert first, then name and
     * mobile-number rows that use back-reference index 0, so both rows attach to the new raw
     * contact. With isGoogle 1 the raw contact is created under the first Google account found;
     * otherwise its account type and name stay null. Returns true only when applyBatch completes.
     */
    private boolean saveContact(String displayName, String mobileNumber, int isGoogle) {
        try {
            String type = null;
            String name = null;
            // If no Google account is found, the type is still com.google while the name is null.
            if (isGoogle == 1) {
                type = "com.google";
                name = getUsernameLong(this);
            }
            ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();

            contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, type)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, name)
                    .build());

            // A null name or number only leaves out that data row; the raw contact is still
            // inserted.
            if (displayName != null) {
                contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
                        .build());
            }
            if (mobileNumber != null) {
                contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobileNumber)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        .build());
            }
            try {
                // Failures of the batch are logged and return false; the success toast appears only
                // when applyBatch returns.
                EditContactActivity.this.getContentResolver().applyBatch(ContactsContract.AUTHORITY, contentProviderOperations);
                Toast.makeText(this, getString(R.string.contact_restore_successfully), Toast.LENGTH_SHORT).show();
                return true;
            } catch (Exception e) {
                Logcat.e(TAG, "Save Contact Exception" + e.toString());
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Collects the names of all accounts of type com.google and returns the first one. It returns
     * null when there are none or when the lookup throws. With two accounts, the first in the
     * order AccountManager returned is chosen.
     */
    private String getUsernameLong(Context context) {
        try {
            Account account;
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType("com.google");
            List<String> possibleEmails = new LinkedList<>();
            int i, j;
            for (i = 0, j = accounts.length; i < j; ++i) {
                account = accounts[i];
                possibleEmails.add(account.name);
                Logcat.e("DGEN ACCOUNT", "CALENDAR LIST ACCOUNT" + "/" + account.name);
            }
            if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
                return possibleEmails.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void setUpCustomMessageRelativeLayout() {
        // Reloads the template list each time the panel opens, so the list reflects the database
        // at that moment.
        new GetTemplateList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // To set template list in custom message relative layout
    public void setTemplateList() {
        // Replaces the adapter with a new one over the current mTemplatesList. It is called after
        // every load that returned rows.
        try {
            TemplateAdapter templAdapter = new TemplateAdapter(this, mTemplatesList);
            listviewTemplate.setAdapter(templAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // To open dialog for edit and delete template
    private void openActionDialog(final int position) {
        // Stores the position for the later update or delete, then offers Edit and Delete. Edit
        // copies the template text into the input and sets update, so the next tap on imageAdd
        // updates that template. Delete asks for confirmation through dialogClickListener. The
        // chosen item is matched back to its action by comparing the localized strings.
        this.mPosition = position;
        List<String> itemList = Arrays.asList(getResources().getString(R.string.edit_option), getResources().getString(R.string.delete_option));

        final CharSequence[] items = itemList.toArray(new CharSequence[itemList.size()]);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.actions);
        alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getResources().getString(R.string.edit_option))) {
                    edittextTemplate.setText("" + mTemplatesList.get(mPosition).getText());
                    update = true;
                }
                if (items[item].toString().equalsIgnoreCase(getResources().getString(R.string.delete_option))) {
                    new AlertDialog.Builder(EditContactActivity.this)
                            .setMessage(getResources().getString(R.string.are_you_sure_to_delete_this_message))
                            .setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                            .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
                }
            }
        }).create().show();
    }

    // To save the template into template table of sb database.
    public void saveTemplate() {
        // Empty text is refused. The text is not trimmed, so any non-empty text, including spaces
        // only, is saved. On success the input is cleared and the list is reloaded.
        try {
            String msg = edittextTemplate.getText().toString();
            if (msg.length() == 0) {
                Toast.makeText(EditContactActivity.this, R.string.Please_set_message, Toast.LENGTH_LONG).show();
            } else {
                boolean isSave = DatabaseFunctions.saveTemplate(msg, true);
                if (isSave) {
                    edittextTemplate.setText("");
                    new GetTemplateList().execute();
                } else {
                    Toast.makeText(EditContactActivity.this, R.string.Unable_to_Save, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    // To get all template list from template table of the sb database
    private class GetTemplateList extends AsyncTask<String, Integer, ArrayList<Template>> {
        /**
         * Shows a progress dialog that the user cannot dismiss, reads all templates in the
         * background, then applies the result on the UI thread. A null result from an exception,
         * or an empty list, leaves mTemplatesList and the adapter unchanged.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(EditContactActivity.this);
            pd.setTitle(EditContactActivity.this.getResources().getString(R.string.Get_message));
            pd.setMessage(EditContactActivity.this.getResources().getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Template> doInBackground(String... voids) {
            try {
                return DatabaseFunctions.getTemplates();
            } catch (Exception e) {
                // Returning null lets onPostExecute tell a failed read apart from a list to apply;
                // both end with the dialog dismissed.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Template> templatesList) {
            try {
                // The dialog is dismissed first so it closes even when the result is null or
                // empty.
                pd.dismiss();
                if (templatesList != null) {
                    if (templatesList.size() > 0) {
                        mTemplatesList = templatesList;
                        setTemplateList();
                        // Only on the first non-empty load is mTemplateId seeded from the
                        // contact's saved template, and only if that id is in the list. Saved id 7
                        // with rows 3, 7, 9 gives mTemplateId 7; an id not in the list leaves it
                        // at 0.
                        if (flag == 0) {
                            flag = 1;
                            for (int i = 0; i < mTemplatesList.size(); i++) {
                                if (sTemplateId == mTemplatesList.get(i).getId()) {
                                    mTemplateId = mTemplatesList.get(i).getId();
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logcat.e(TAG, "Get Template List Dialog: " + e.toString());
            }
            super.onPostExecute(templatesList);
        }
    }

    // To update the template in template table of sb database.
    private void updateTemplate() {
        // Updates the template picked by the last long press at mPosition. On success it clears
        // the input, leaves update mode and reloads the list. Empty text keeps update mode on.
        try {
            String msg = edittextTemplate.getText().toString();
            if (msg.length() == 0) {
                Toast.makeText(EditContactActivity.this, getResources().getString(R.string.Please_set_message), Toast.LENGTH_LONG).show();
            } else {
                boolean isSave = DatabaseFunctions.updateTemplate(mTemplatesList.get(mPosition).getId(), msg);
                if (isSave) {
                    edittextTemplate.setText("");
                    update = false;
                    new GetTemplateList().execute();
                } else {
                    Toast.makeText(EditContactActivity.this, getResources().getString(R.string.Unable_to_Update), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Logcat.e(TAG, "UpdateTemplate: " + e.toString());
        }
    }

    /**
     * Lets the call button choose between calling directly and asking for CALL_PHONE.
     */
    private boolean hasPermissionToCall() {
        int status = ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        return status == PackageManager.PERMISSION_GRANTED;
    }

    private void requestToCall() {
        try {
            // Request code 1 is the one matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                    1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logcat.e(TAG, "onRequestPermissionsResult");
        switch (requestCode) {
            case 1:
                try {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (isFlag == 2) {
                            Call("tel:" + sPhoneNumber);
                        }
                    } else {
                        if (isFlag != 1) {
                            showDialogPermission(getString(R.string.call_permission));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
        }
    }

    private void showDialogPermission(String str) {
        // The dialog cannot be cancelled, so the user must choose OK, which requests the
        // permission again unless isFlag is 1, or Close, which only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(EditContactActivity.this);
        builder.setCancelable(false);
        builder.setMessage(str);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (isFlag != 1) {
                    requestToCall();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }
}
