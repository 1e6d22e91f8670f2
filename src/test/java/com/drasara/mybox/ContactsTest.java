package com.drasara.mybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.drasara.mybox.database.DatabaseFunctions;
import com.drasara.mybox.sb_objects.PhoneLog;
import com.drasara.mybox.sb_objects.PrivateContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Private contacts: added from the phone or by hand, listed, searched, edited, restored. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    static final Uri SMS = Uri.parse("content://sms");
    final AppDriver driver = new AppDriver();

    @Before
    public void phone() {
        Robolectric.setupContentProvider(FakeProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(FakeProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(FakeProvider.class, "sms");
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, "11");
        contact.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Alice");
        contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+1 650-555-0101");
        contact.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.google");
        insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);
        insertCall("+16505550101", "1000", CallLog.Calls.INCOMING_TYPE);
        ContentValues sms = new ContentValues();
        sms.put("address", "+16505550101");
        sms.put("date", "2000");
        sms.put("body", "see you");
        sms.put("type", 1);
        insert(SMS, sms);
    }

    void insertCall(String number, String date, int type) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.DATE, date);
        call.put(CallLog.Calls.DURATION, "30");
        call.put(CallLog.Calls.TYPE, type);
        insert(CallLog.Calls.CONTENT_URI, call);
    }

    void insert(Uri uri, ContentValues values) {
        driver.app.getContentResolver().insert(uri, values);
    }

    int count(Uri uri) {
        try (Cursor cursor = driver.app.getContentResolver().query(uri, new String[]{"_id"}, null, null, null)) {
            return cursor.getCount();
        }
    }

    Activity contactsTab() {
        driver.launch(SBSplashScreenActivity.class).findViewById(R.id.button_contacts_groups).performClick();
        return driver.settle();
    }

    Activity pickAlice(Activity contacts) {
        contacts.findViewById(R.id.floating_add_from_contacts).performClick();
        Activity picker = driver.settle();
        ListView list = picker.findViewById(R.id.listview_contact);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox_mark).performClick();
        return picker;
    }

    @Test
    public void phoneContactMovesIntoTheVaultWithItsLogs() {
        Activity contacts = contactsTab();
        Activity picker = pickAlice(contacts);
        assertEquals(picker.getString(R.string.hide) + " (1)", ContactPickerActivity.tv.getText().toString());
        ContactPickerActivity.tv.performClick();
        AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(contacts, driver.settle());

        PrivateContacts alice = DatabaseFunctions.getContactByNumber("+16505550101");
        assertEquals("Alice", alice.getUserName());
        assertTrue(alice.getIsPrivate());
        assertEquals(0, count(ContactsContract.CommonDataKinds.Phone.CONTENT_URI));
        assertEquals(0, count(CallLog.Calls.CONTENT_URI));
        assertEquals(0, count(SMS));
        ArrayList<PhoneLog> logs = DatabaseFunctions.getLogByContactId(alice.getId());
        assertEquals(2, logs.size());
        assertEquals(1, DatabaseFunctions.getSmsLog(alice.getId()).size());
        ListView list = contacts.findViewById(R.id.listview_contact);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aContactAlreadyAddedIsRefused() {
        Activity contacts = contactsTab();
        pickAlice(contacts);
        ContactPickerActivity.tv.performClick();
        AppDriver.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(contacts, driver.settle());
        assertEquals(1, count(ContactsContract.CommonDataKinds.Phone.CONTENT_URI));

        pickAlice(contacts);
        assertEquals(contacts.getString(R.string.Sorry_this_Contact_is_already_added), ShadowToast.getTextOfLatestToast());
        assertEquals("", ContactPickerActivity.tv.getText().toString());
    }

    @Test
    public void manualContactNeedsNameAndNumberAndKeepsItsPickedTemplate() {
        Activity contacts = contactsTab();
        contacts.findViewById(R.id.floating_input_manually).performClick();
        Activity manual = driver.settle();
        String save = manual.getString(R.string.save);
        AppDriver.click(manual, save);
        assertEquals(manual.getString(R.string.enter_name_number), ShadowToast.getTextOfLatestToast());

        ((EditText) manual.findViewById(R.id.edittext_contactName)).setText("Bob");
        ((EditText) manual.findViewById(R.id.edittext_phoneNumber)).setText("+16505550199");
        ((Spinner) manual.findViewById(R.id.spinner_action)).setSelection(2);
        driver.settle();
        ((ListView) manual.findViewById(R.id.listview_template)).performItemClick(null, 1, 0);
        AppDriver.click(manual, save);
        assertEquals(contacts, driver.settle());

        PrivateContacts bob = DatabaseFunctions.getContactByNumber("+16505550199");
        assertEquals(2, bob.getBlockTypeId());
        assertEquals(DatabaseFunctions.getTemplates().get(1).getId(), bob.getTempletId());
        assertNull(DatabaseFunctions.getContactByNumber("+16505550101"));
    }

    PrivateContacts saved(String name, String number, boolean isPrivate, int groupId) {
        DatabaseFunctions.openDB(driver.app);
        PrivateContacts contact = new PrivateContacts();
        contact.setUserName(name);
        contact.setNumber(number);
        contact.setPhoneContactId("0");
        contact.setImage("null");
        contact.setIsPrivate(isPrivate);
        contact.setGroupId(groupId);
        DatabaseFunctions.saveContact(contact);
        return DatabaseFunctions.getContactByNumber(number);
    }

    Activity openContact(Activity contacts, String search) {
        ((EditText) contacts.findViewById(R.id.edittext_search)).setText(search);
        ListView list = contacts.findViewById(R.id.listview_contact);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        return driver.settle();
    }

    @Test
    public void searchOpenEditSaveCallAndDelete() {
        saved("Alice", "+16505550101", false, 0);
        saved("Carol", "+16505550177", false, 0);
        saved("\uC774\uC218\uBBFC Kim", "+16505550188", false, 0);
        Activity contacts = contactsTab();
        // A name that grows when taken apart for the search is still shown, highlighted.
        ((EditText) contacts.findViewById(R.id.edittext_search)).setText("kim");
        ListView found = contacts.findViewById(R.id.listview_contact);
        assertEquals(1, found.getAdapter().getCount());
        found.getAdapter().getView(0, null, found);
        Activity edit = openContact(contacts, "car");
        assertEquals(EditContactActivity.class, edit.getClass());

        edit.findViewById(R.id.image_edit).performClick();
        ((EditText) edit.findViewById(R.id.edittext_name)).setText("Caroline");
        ((Spinner) edit.findViewById(R.id.spinner_action)).setSelection(1);
        driver.settle();
        edit.findViewById(R.id.button_save).performClick();
        PrivateContacts carol = DatabaseFunctions.getContactByNumber("+16505550177");
        assertEquals("Caroline", carol.getUserName());
        assertEquals(1, carol.getBlockTypeId());

        edit.findViewById(R.id.image_call).performClick();
        driver.settle();
        Intent call = null;
        for (Intent sent : driver.startedElsewhere) {
            call = Intent.ACTION_CALL.equals(sent.getAction()) ? sent : call;
        }
        assertEquals("tel:+16505550177", call.getData().toString());

        edit.findViewById(R.id.image_edit).performClick();
        edit.findViewById(R.id.image_delete).performClick();
        AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(contacts, driver.settle());
        assertNull(DatabaseFunctions.getContactByNumber("+16505550177"));
    }

    @Test
    public void privateContactIsRestoredToThePhone() {
        saved("Dave", "+16505550123", true, 0);
        Activity edit = openContact(contactsTab(), "dave");
        edit.findViewById(R.id.image_edit).performClick();
        edit.findViewById(R.id.image_restore_to_phone).performClick();
        AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
        driver.settle();

        assertNull(DatabaseFunctions.getContactByNumber("+16505550123"));
        try (Cursor data = driver.app.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1}, null, null, null)) {
            ArrayList<String> values = new ArrayList<>();
            while (data.moveToNext()) {
                values.add(data.getString(1));
            }
            assertTrue(values.contains("Dave"));
            assertTrue(values.contains("+16505550123"));
        }
    }

    @Test
    public void savingAfterRemovalFromAGroupKeepsTheContactOutOfIt() {
        DatabaseFunctions.openDB(driver.app);
        DatabaseFunctions.saveGroup("Work", 0, 1);
        int group = DatabaseFunctions.getGroups().get(0).getmGroupId();
        saved("Erin", "+16505550144", false, group);
        Activity edit = openContact(contactsTab(), "erin");
        edit.findViewById(R.id.image_edit).performClick();
        edit.findViewById(R.id.image_remove_from_group).performClick();
        AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
        edit.findViewById(R.id.image_edit).performClick();
        edit.findViewById(R.id.button_save).performClick();

        assertEquals(0, DatabaseFunctions.getContactByNumber("+16505550144").getGroupId());
        assertEquals(0, DatabaseFunctions.getContactsByGroupId(group).size());
    }

    @Test
    public void refusedContactPermissionsAreNotAskedForOnEveryResume() {
        org.robolectric.Shadows.shadowOf(driver.app).denyPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS);
        Activity contacts = contactsTab();
        assertEquals(ContactsTabActivity.class, contacts.getClass());
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked =
                org.robolectric.Shadows.shadowOf(contacts).getLastRequestedPermission();
        int denied = android.content.pm.PackageManager.PERMISSION_DENIED;
        contacts.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{denied, denied, 0, 0});
        AppDriver.answer(DialogInterface.BUTTON_NEGATIVE);
        driver.launch(new Intent(contacts, PremiumActivity.class));
        assertEquals(contacts, driver.back());
        assertTrue(asked == org.robolectric.Shadows.shadowOf(contacts).getLastRequestedPermission());
    }

    @Test
    public void aSecondHideAfterACancelledOneSavesEachContactOnce() {
        Activity contacts = contactsTab();
        pickAlice(contacts);
        ContactPickerActivity.tv.performClick();
        ShadowDialog.getLatestDialog().cancel();
        ContactPickerActivity.tv.performClick();
        AppDriver.answer(DialogInterface.BUTTON_NEGATIVE);
        driver.settle();
        assertEquals(1, DatabaseFunctions.getContacts().size());
    }
}
