package com.drasara.mybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.drasara.mybox.database.DatabaseFunctions;
import com.drasara.mybox.sb_objects.Group;
import com.drasara.mybox.sb_objects.PrivateContacts;
import com.drasara.mybox.sb_objects.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Groups with their action and auto-reply template, and the templates' own rules. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    private final AppDriver driver = new AppDriver();

    private Activity groupsTab() {
        Activity menu = driver.launch(SBSplashScreenActivity.class);
        menu.findViewById(R.id.button_contacts_groups).performClick();
        driver.settle().findViewById(R.id.relative_tab_groups).performClick();
        return driver.settle();
    }

    private static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        list.performItemClick(null, position, 0);
    }

    private static void chooseAction(String item) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView()
                : ((android.support.v7.app.AlertDialog) dialog).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(null, i, 0);
            }
        }
    }

    @Test
    public void groupWithACustomTemplateIsAdded() {
        Activity groups = groupsTab();
        AppDriver.tapMenuButton(groups, R.id.menu_add);
        Activity add = driver.settle();
        ((EditText) add.findViewById(R.id.edittext_Groupname)).setText("Family");
        ((Spinner) add.findViewById(R.id.spinner_action)).setSelection(2);
        driver.settle();
        ListView templates = add.findViewById(R.id.listview_template);
        assertEquals(4, templates.getAdapter().getCount());

        longPress(templates, 0);
        assertEquals(add.getString(R.string.You_cannot_edit_or_delete_this_message_because_its_not_custom),
                ShadowToast.getTextOfLatestToast());

        EditText text = add.findViewById(R.id.edittext_template);
        text.setText("Driving now");
        add.findViewById(R.id.button_addtemplate).performClick();
        driver.settle();
        assertEquals(5, templates.getAdapter().getCount());
        longPress(templates, 4);
        chooseAction(add.getString(R.string.edit_option));
        assertEquals("Driving now", text.getText().toString());
        text.setText("Driving, I will call you later");
        add.findViewById(R.id.button_addtemplate).performClick();
        driver.settle();
        templates.performItemClick(null, 4, 0);
        AppDriver.click(add, add.getString(R.string.save));
        assertEquals(groups, driver.settle());

        Group family = DatabaseFunctions.getGroups().get(0);
        assertEquals("Family", family.getmGroupName());
        assertEquals(2, family.getmBlockTypeId());
        assertEquals("Driving, I will call you later", DatabaseFunctions.getTemplateMessage(family.getmTempletId()));
        assertEquals(1, ((ListView) groups.findViewById(R.id.listview_group)).getAdapter().getCount());
    }

    /** Picks one contact, by name, in the picker that the group screen's menu item opens. */
    private void pick(Activity edit, int menuItem, String name) {
        org.robolectric.Shadows.shadowOf(edit).clickMenuItem(menuItem);
        ListView known = driver.settle().findViewById(R.id.listview_contact);
        for (int i = 0; i < known.getAdapter().getCount(); i++) {
            android.view.View row = known.getAdapter().getView(i, null, known);
            if (name.equals(((android.widget.TextView) row.findViewById(R.id.textview_contactName)).getText().toString())) {
                row.findViewById(R.id.checkbox_mark).performClick();
            }
        }
        ContactPickerActivity.tv.performClick();
        assertEquals(edit, driver.settle());
    }

    @Test
    public void groupScreenEditsMembersAndTheGroup() {
        Robolectric.setupContentProvider(FakeProvider.class, ContactsContract.AUTHORITY);
        ContentValues kofi = new ContentValues();
        kofi.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, "12");
        kofi.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Kofi Mensah");
        kofi.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+16505550188");
        driver.app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, kofi);
        DatabaseFunctions.openDB(driver.app);
        DatabaseFunctions.saveTemplate("In a meeting", true);
        ArrayList<Template> all = DatabaseFunctions.getTemplates();
        int custom = all.get(all.size() - 1).getId();
        DatabaseFunctions.saveGroup("Work", custom, 2);
        PrivateContacts gina = new PrivateContacts();
        gina.setUserName("Gina");
        gina.setNumber("+16505550166");
        gina.setPhoneContactId("0");
        gina.setImage("null");
        DatabaseFunctions.saveContact(gina);
        Activity groups = groupsTab();
        ((ListView) groups.findViewById(R.id.listview_group)).performItemClick(null, 0, 0);
        Activity edit = driver.settle();
        assertEquals(EditGroupActivity.class, edit.getClass());
        assertEquals("Work", ((EditText) edit.findViewById(R.id.edittext_Groupname)).getText().toString());
        assertEquals(2, ((Spinner) edit.findViewById(R.id.spinner_action)).getSelectedItemPosition());

        org.robolectric.Shadows.shadowOf(edit).clickMenuItem(R.id.action_input_manually);
        Activity manual = driver.settle();
        ((EditText) manual.findViewById(R.id.edittext_contactName)).setText("Frank");
        ((EditText) manual.findViewById(R.id.edittext_phoneNumber)).setText("+16505550155");
        AppDriver.click(manual, manual.getString(R.string.save));
        assertEquals(edit, driver.settle());
        pick(edit, R.id.action_add_from_private, "Gina");
        pick(edit, R.id.action_add_from_contacts, "Kofi Mensah");
        ListView members = edit.findViewById(R.id.listview_contact);
        assertEquals(3, members.getAdapter().getCount());
        assertEquals(2, DatabaseFunctions.getContactByNumber("+16505550166").getBlockTypeId());
        PrivateContacts frank = DatabaseFunctions.getContactByNumber("+16505550155");
        assertEquals(custom, frank.getTempletId());
        assertEquals(custom, DatabaseFunctions.getContactByNumber("+16505550188").getTempletId());

        ListView templates = edit.findViewById(R.id.listview_template);
        longPress(templates, templates.getAdapter().getCount() - 1);
        chooseAction(edit.getString(R.string.delete_option));
        AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(edit.getString(R.string.You_cannot_delete_this_template_because_its_assigned_to_contact),
                ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 3; i++) {
            members.getOnItemLongClickListener().onItemLongClick(members, null, 0, 0);
            AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(0, members.getAdapter().getCount());
        assertEquals(0, DatabaseFunctions.getContactByNumber("+16505550155").getGroupId());

        ((EditText) edit.findViewById(R.id.edittext_Groupname)).setText("Office");
        ((Spinner) edit.findViewById(R.id.spinner_action)).setSelection(3);
        driver.settle();
        AppDriver.click(edit, edit.getString(R.string.save));
        assertEquals(groups, driver.settle());
        Group office = DatabaseFunctions.getGroups().get(0);
        assertEquals("Office", office.getmGroupName());
        assertEquals(3, office.getmBlockTypeId());

        ((ListView) groups.findViewById(R.id.listview_group)).performItemClick(null, 0, 0);
        edit = driver.settle();
        org.robolectric.Shadows.shadowOf(edit).clickMenuItem(R.id.action_delete);
        AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
        driver.settle();
        assertTrue(DatabaseFunctions.getGroups().isEmpty());
    }
}
