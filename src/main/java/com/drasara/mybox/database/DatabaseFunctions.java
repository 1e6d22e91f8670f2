/*
 * Provides static data access for a local SQLite database with the tables Templates, Groups,
 * Contacts and Logcat, through one shared SQLiteDatabase handle. openDB must run before any other
 * method, because every query and write goes through the static db field that it sets. Each read
 * runs a query, copies each cursor row into Template, Group, PrivateContacts or PhoneLog objects,
 * and closes the cursor in a finally block. Exceptions are logged and turned into an empty list,
 * null, false or an empty string, so callers receive no SQL errors, apart from the few methods
 * that call rawQuery outside their try block. Group writes copy block_type and template_id into
 * the member Contacts rows, and getContactByNumber uses PhoneNumberUtil to tolerate differently
 * formatted numbers.
 */
package com.drasara.mybox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.drasara.mybox.sb_objects.Group;
import com.drasara.mybox.sb_objects.PhoneLog;
import com.drasara.mybox.sb_objects.PrivateContacts;
import com.drasara.mybox.sb_objects.Template;
import com.drasara.mybox.utils.Logcat;

import java.util.ArrayList;

public class DatabaseFunctions {
    /**
     * Tag passed with every Logcat.e call in this class, including the ones that report success.
     */
    private static final String TAG = "DatabaseFunctions";
    /**
     * Helper replaced on every openDB call; closeDB closes whichever helper was stored last.
     */
    public static DBHelper dbHelper;
    /**
     * Single handle shared by all methods; it stays null until openDB runs, and most methods call
     * it inside try, so a null handle gives an empty or false result rather than a thrown
     * exception.
     */
    public static SQLiteDatabase db;

    /**
     * Takes the class lock, like closeDB, so the two cannot interleave. A new DBHelper is built
     * every time, but a database that is already open is kept rather than reopened.
     */
    public synchronized static void openDB(Context context) {
        dbHelper = new DBHelper(context);
        // A handle that exists but was closed by closeDB is replaced with a fresh writable one; a
        // null handle (first call) is filled the same way.
        if (db != null) {
            if (!db.isOpen())
                db = dbHelper.getWritableDatabase();
        } else
            db = dbHelper.getWritableDatabase();
    }

    public synchronized static void closeDB() {
        // Closing only an open handle makes a second closeDB call do nothing.
        if (db.isOpen()) {
            db.close();
            dbHelper.close();
        }
    }

    /* Templates */

    /**
     * Get All templates.
     *
     * @return templates list
     */
    public static ArrayList<Template> getTemplates() {
        // Rows come back in ascending id order, and is_Custom is turned into a Boolean per row.
        ArrayList<Template> templateList = new ArrayList<Template>();
        String selectQuery = "SELECT  id,message,is_Custom FROM Templates order by id";
        Cursor cursor = null;
        try {
            Boolean isCustom = false;
            cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                // Only the stored value 1 counts as custom; 0 or any other integer gives false.
                if (cursor.getInt(2) == 1)
                    isCustom = true;
                else
                    isCustom = false;
                templateList.add(new Template(cursor.getInt(0), cursor.getString(1), isCustom));
            }
        } catch (Exception e) {
            Logcat.e(TAG, "getTemplates SELECT error : " + e.toString());
        } finally {
            // The cursor can still be null here when rawQuery itself threw, which is why the null
            // check comes first.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return templateList;
    }

    public static ArrayList<Template> getCustomTemplates() {
        // Same mapping as getTemplates, but the WHERE clause keeps only rows with is_Custom = 1,
        // so every returned Template carries true.
        ArrayList<Template> templateList = new ArrayList<Template>();
        String selectQuery = "SELECT  id,message,is_Custom FROM Templates where is_Custom=1 order by id";
        Cursor cursor = null;
        try {
            Boolean isCustom = false;
            cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                if (cursor.getInt(2) == 1)
                    isCustom = true;
                else
                    isCustom = false;
                templateList.add(new Template(cursor.getInt(0), cursor.getString(1), isCustom));
            }
        } catch (Exception e) {
            Logcat.e(TAG, "getCustomTemplates SELECT error : " + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return templateList;
    }

    /**
     * @param id template id
     * @return true if template is associated with Contact otherwise false
     */
    public static boolean isTemplateAssign(int id) {
        // Checks whether any Contacts row references this template id; one row is enough to answer
        // true.
        String selectQuery = "SELECT  id FROM Contacts where template_id = " + id;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            // moveToFirst succeeds when at least one row exists, so the method needs no count.
            if (cursor.moveToFirst())
                return true;
        } catch (Exception e) {
            Logcat.e(TAG, "Is Template Assign error : " + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * returns Template message
     *
     * @param id template id
     * @return message
     */
    public static String getTemplateMessage(int id) {
        // Reads the message column of the template with this id.
        String selectQuery = "SELECT  message FROM Templates where id=" + id;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst())
                return cursor.getString(0);
        } catch (Exception e) {
            Logcat.e(TAG, "Get Tempelate message error : " + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Reached when no row has this id or the query threw, so callers get an empty string in
        // both cases.
        return "";
    }

    /**
     * Adds a new template row and leaves the id to the database.
     */
    public static boolean saveTemplate(String templateText, boolean isCustom) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("message", templateText);
            // Stores the flag as 1 or 0, the same encoding that getTemplates and isCustomTemplate
            // read back.
            cv.put("is_Custom", isCustom ? 1 : 0);
            // SQLiteDatabase.insert reports failure by its return value rather than an exception,
            // and that value is not read here, so true means only that no exception reached the
            // catch.
            db.insert("Templates", null, cv);
            Logcat.e(TAG, "Template INSERT Record inserted!");
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "Template INSERT error : " + e.toString());
            return false;
        }
    }

    public static boolean isCustomTemplate(int templateId) {
        boolean isCustom = false;
        // Stays false when no template has this id, when the stored flag is not 1, or when the
        // query fails.
        String selectQuery = "SELECT is_Custom FROM Templates where id =" + templateId;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) == 1)
                    isCustom = true;
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Template is Custome Check error : " + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isCustom;
    }

    /**
     * Only the message text changes; is_Custom keeps its stored value.
     */
    public static boolean updateTemplate(int id, String messageText) {
        try {
            ContentValues cvUpdate = new ContentValues();
            cvUpdate.put("message", messageText);
            // An id with no row updates nothing, and the method still returns true.
            db.update("Templates", cvUpdate, "id=?", new String[]{String.valueOf(id)});
            Logcat.e(TAG, "Template Update Record Updated!");
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "Template Update error : " + e.toString());
            return false;
        }
    }

    /**
     * Contacts rows that reference this id keep it; isTemplateAssign tells whether any exist
     * before deleting.
     */
    public static boolean deleteTemplate(int id) {
        try {
            String delQuery = "delete from Templates where id=" + id;
            db.execSQL(delQuery);
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "Template deleted error : " + e.toString());
            return false;
        }
    }

    /* Groups */
    public static boolean saveGroup(String groupName, int templateId, int BlockType) {
        // Inserts a group row whose block_type and template_id are later copied onto its member
        // contacts by updateGroup.
        try {
            ContentValues cv = new ContentValues();
            cv.put("group_name", groupName);
            cv.put("block_type", BlockType);
            cv.put("template_id", templateId);
            db.insert("Groups", null, cv);
            Logcat.e(TAG, "TABLE_GROUP INSERT Record inserted!");
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "TABLE_GROUP INSERT error : " + e.toString());
            return false;
        }
    }

    /**
     * Get All groups.
     *
     * @return groups list
     */
    public synchronized static ArrayList<Group> getGroups() {
        // Groups come back with the highest id first.
        ArrayList<Group> groupList = new ArrayList<Group>();
        String selectQuery = "SELECT  id,group_name,block_type,template_id FROM Groups order by id desc";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                // Constructor arguments follow the column order of the SELECT: id, name, block
                // type, template id.
                groupList.add(new Group(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
            }
        } catch (Exception e) {
            Logcat.e(TAG, "posts SELECT error : " + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return groupList;
    }

    public static boolean deleteGroup(int id) {
        // Detaches the member contacts, then removes the group row.
        try {
            ContentValues cvUpdate = new ContentValues();
            cvUpdate.put("block_type", 0);
            cvUpdate.put("group_id", 0);
            cvUpdate.put("template_id", 0);
            // Runs before the delete so that no Contacts row keeps the removed group id. Block
            // type and template id are cleared as well, because a member's values come from its
            // group. For example, deleting group 4 sets group_id, block_type and template_id to 0
            // on every contact whose group_id was 4.
            db.update("Contacts", cvUpdate, "group_id=?", new String[]{String.valueOf(id)});
            String delQuery = "delete from Groups where id=" + id;
            db.execSQL(delQuery);
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "Group Deleted error : " + e.toString());
            return false;
        }
    }

    public static boolean removeContactFromGroup(int contactId) {
        // Resets one contact to the same three zeros that deleteGroup writes for every member, so
        // 0 in group_id marks a contact in no group.
        try {
            ContentValues cvUpdate = new ContentValues();
            cvUpdate.put("block_type", 0);
            cvUpdate.put("group_id", 0);
            cvUpdate.put("template_id", 0);
            db.update("Contacts", cvUpdate, "id=?", new String[]{String.valueOf(contactId)});
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "Group updated error : " + e.toString());
            return false;
        }
    }

    public static boolean updateGroup(int id, String groupName, int block_type, int template_id) {
        // Two updates keep the group row and its members in step: the group's own values first,
        // then the same block type and template written onto every contact in the group.
        try {
            ContentValues cvUpdate = new ContentValues();
            cvUpdate.put("group_name", groupName);
            cvUpdate.put("block_type", block_type);
            cvUpdate.put("template_id", template_id);
            db.update("Groups", cvUpdate, "id=?", new String[]{String.valueOf(id)});

            ContentValues cvUpdateGroup = new ContentValues();
            cvUpdateGroup.put("block_type", block_type);
            cvUpdateGroup.put("template_id", template_id);
            // For example, changing group 3 to block_type 2 and template 5 rewrites block_type and
            // template_id on every Contacts row with group_id 3, which replaces any per-contact
            // values set earlier through updateContact.
            db.update("Contacts", cvUpdateGroup, "group_id=?", new String[]{String.valueOf(id)});

            Logcat.e(TAG, "Group Update Record Updated!");
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "Group Update error : " + e.toString());
            return false;
        }
    }

    /* Contacts */

    /**
     * Inserting contact details in database
     */
    public synchronized static boolean saveContact(PrivateContacts privContact) {
        // The id is left to the database; saveContact2 is the variant that writes the id from the
        // object.
        try {
            ContentValues cv = new ContentValues();
            cv.put("number", privContact.getNumber());
            cv.put("name", privContact.getUserName());
            cv.put("image", privContact.getImage());
            cv.put("block_type", privContact.getBlockTypeId());
            cv.put("group_id", privContact.getGroupId());
            // The value is whatever checkPrivate returns; the readers map a stored 1 to true and
            // anything else to false.
            cv.put("is_private", privContact.checkPrivate());
            cv.put("template_id", privContact.getTempletId());
            cv.put("phone_contact_id", privContact.getPhoneContactId());
            cv.put("is_google", privContact.getIsGoogle());
            cv.put("Uploaded", privContact.getIsUploaded());

            db.insert("Contacts", null, cv);
            Logcat.e(TAG, "TABLE_CONTACTS INSERT Record inserted!");
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "TABLE_CONTACTS INSERT error : " + e.toString());
            return false;
        }
    }

    /**
     * Inserting contact details with its id in database
     */
    public synchronized static boolean saveContact2(PrivateContacts privContact) {
        // Same columns as saveContact plus id, so the row keeps the id carried by the object
        // instead of getting one from the database.
        try {
            ContentValues cv = new ContentValues();
            // When the id is already taken, the result depends on the table's constraints; insert
            // signals a rejected row by its return value, which is not checked.
            cv.put("id", privContact.getId());
            cv.put("number", privContact.getNumber());
            cv.put("name", privContact.getUserName());
            cv.put("image", privContact.getImage());
            cv.put("block_type", privContact.getBlockTypeId());
            cv.put("group_id", privContact.getGroupId());
            cv.put("is_private", privContact.checkPrivate());
            cv.put("template_id", privContact.getTempletId());
            cv.put("phone_contact_id", privContact.getPhoneContactId());
            cv.put("is_google", privContact.getIsGoogle());
            cv.put("Uploaded", privContact.getIsUploaded());

            db.insert("Contacts", null, cv);
            Logcat.e(TAG, "TABLE_CONTACTS INSERT Record inserted!");
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "TABLE_CONTACTS INSERT error : " + e.toString());
            return false;
        }
    }

    /**
     * Get All Contacts.
     *
     * @return contacts list
     */
    public synchronized static ArrayList<PrivateContacts> getContacts() {
        // Reads all eleven contact columns, highest id first. The column positions used below (0
        // to 10) must stay aligned with this SELECT list.
        ArrayList<PrivateContacts> privateContactList = new ArrayList<PrivateContacts>();
        String selectQuery = "SELECT  id, number, name, image, block_type, " +
                "group_id, is_private,template_id, phone_contact_id, is_google, Uploaded FROM Contacts order by id desc";
        Cursor cursor = null;
        try {
            Boolean isPrivate = false;
            cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                // is_private is read as 1 for true, and anything else counts as false.
                if (cursor.getInt(6) == 1) {
                    isPrivate = true;
                } else {
                    isPrivate = false;
                }
                PrivateContacts contact = new PrivateContacts();
                contact.setId(cursor.getInt(0));
                contact.setNumber(cursor.getString(1));
                contact.setUserName(cursor.getString(2));
                contact.setImage(cursor.getString(3));
                contact.setBlockTypeId(cursor.getInt(4));
                contact.setGroupId(cursor.getInt(5));
                contact.setIsPrivate(isPrivate);
                contact.setTempletId(cursor.getInt(7));
                contact.setPhoneContactId(cursor.getString(8));
                // Only this method resets the marked flag; the other contact readers leave it at
                // whatever PrivateContacts sets by default.
                contact.setIsMarked(false);
                contact.setIsGoogle(cursor.getInt(9));
                contact.setIsUploaded(cursor.getInt(10));
                privateContactList.add(contact);
            }
        } catch (Exception e) {
            Logcat.e(TAG, "getContacts error : " + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return privateContactList;
    }

    /**
     * Count of all Contacts.
     *
     * @return contacts count
     */
    public synchronized static int getTotalContacts() {
        // Starts at 0, which is also the result when the query fails.
        int Contacts = 0;
        String selectQuery = "SELECT  count(id) FROM Contacts";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            // A count query yields a single row, so this loop assigns once.
            while (cursor.moveToNext()) {
                Contacts = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logcat.e(TAG, "posts SELECT error : " + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return Contacts;
    }

    /**
     * Get Contacts By GroupId
     *
     * @param groupId groupId
     * @return contacts list
     */
    public static ArrayList<PrivateContacts> getContactsByGroupId(int groupId) {
        // Group id 0 returns the contacts that are in no group, because that is the value
        // deleteGroup and removeContactFromGroup write.
        ArrayList<PrivateContacts> contactList = new ArrayList<PrivateContacts>();
        String selectQuery = "SELECT  id,number,name,image,block_type,group_id,is_private,template_id,phone_contact_id,is_google,Uploaded " +
                "FROM Contacts where group_id = " + groupId + " order by id desc";
        Cursor cursor = null;
        try {
            Boolean isPrivate = false;
            cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                if (cursor.getInt(6) == 1) {
                    isPrivate = true;
                } else {
                    isPrivate = false;
                }
                PrivateContacts contact = new PrivateContacts();
                contact.setId(cursor.getInt(0));
                contact.setNumber(cursor.getString(1));
                contact.setUserName(cursor.getString(2));
                contact.setImage(cursor.getString(3));
                contact.setBlockTypeId(cursor.getInt(4));
                contact.setGroupId(cursor.getInt(5));
                contact.setIsPrivate(isPrivate);
                contact.setTempletId(cursor.getInt(7));
                contact.setPhoneContactId(cursor.getString(8));
                contact.setIsGoogle(cursor.getInt(9));
                contact.setIsUploaded(cursor.getInt(10));
                contactList.add(contact);
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Contact SELECT error : " + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contactList;
    }

    /**
     * Get Contact By Contact Id
     *
     * @param idContact id Contact
     * @return contact
     */
    public synchronized static PrivateContacts getContactsById(int idContact) {
        // Returns null when no row has this id or the query fails.
        PrivateContacts contact = null;
        String selectQuery = "SELECT  id,number,name,image,block_type,group_id,is_private,template_id,phone_contact_id,is_google,Uploaded " +
                "FROM Contacts where id = " + idContact + " order by id desc";
        Cursor cursor = null;

        try {
            Boolean isPrivate = false;
            cursor = db.rawQuery(selectQuery, null);
            // Each row replaces the previous object, so if several rows matched, the last one read
            // would be returned.
            while (cursor.moveToNext()) {
                if (cursor.getInt(6) == 1) {
                    isPrivate = true;
                } else {
                    isPrivate = false;
                }
                contact = new PrivateContacts();
                contact.setId(cursor.getInt(0));
                contact.setNumber(cursor.getString(1));
                contact.setUserName(cursor.getString(2));
                contact.setImage(cursor.getString(3));
                contact.setBlockTypeId(cursor.getInt(4));
                contact.setGroupId(cursor.getInt(5));
                contact.setIsPrivate(isPrivate);
                contact.setTempletId(cursor.getInt(7));
                contact.setPhoneContactId(cursor.getString(8));
                contact.setIsGoogle(cursor.getInt(9));
                contact.setIsUploaded(cursor.getInt(10));
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Contact SELECT error : " + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contact;
    }

    /**
     * Getting Contact details By phone number
     *
     * @param number phone number
     * @return contact
     */
    public synchronized static PrivateContacts getContactByNumber(String number) {
        // Works in two steps. It first scans every stored number for one that PhoneNumberUtil
        // considers the same phone number, then loads the full row by that stored string.
        PrivateContacts contact = null;
        Cursor cursor = null;

        // find the stored form of a number matching the given one
        String editedNumber = null;
        try {
            // This scan reads the whole Contacts table and logs each number, so its cost grows
            // with the contact count.
            Cursor cursor2 = db.rawQuery("SELECT id,number FROM Contacts", null);
            while (cursor2.moveToNext()) {
                Logcat.e(TAG, "Number : " + cursor2.getString(1));
                // Only NSN_MATCH and EXACT_MATCH are accepted; SHORT_NSN_MATCH, NO_MATCH and
                // NOT_A_NUMBER keep the search going.
                PhoneNumberUtil.MatchType matchType = PhoneNumberUtil.getInstance().isNumberMatch(cursor2.getString(1), number);
                if (matchType == PhoneNumberUtil.MatchType.NSN_MATCH ||
                        matchType == PhoneNumberUtil.MatchType.EXACT_MATCH) {
                    // The first matching row in cursor order wins, and the stored spelling is kept
                    // because the second query compares strings exactly.
                    editedNumber = cursor2.getString(1);
                    break;
                }
            }
            cursor2.close();
        } catch (Exception e) {

        }

        // Null both when nothing matched and when the scan threw, since that catch block is empty.
        if (editedNumber == null)
            return null;

        // The number is bound as a parameter and must equal the stored text character for
        // character, which holds because it was read from the table.
        String selectQuery = "SELECT  id,number,name,image,block_type,group_id,is_private,template_id,phone_contact_id,is_google,Uploaded " +
                "FROM Contacts where number = ? ";
        try {
            Boolean isPrivate = false;
            cursor = db.rawQuery(selectQuery, new String[]{editedNumber});
            // Only the first row is used when several rows share the same stored number.
            if (cursor.moveToFirst()) {
                if (cursor.getInt(6) == 1) {
                    isPrivate = true;
                } else {
                    isPrivate = false;
                }
                contact = new PrivateContacts();
                contact.setId(cursor.getInt(0));
                contact.setNumber(cursor.getString(1));
                contact.setUserName(cursor.getString(2));
                contact.setImage(cursor.getString(3));
                contact.setBlockTypeId(cursor.getInt(4));
                contact.setGroupId(cursor.getInt(5));
                contact.setIsPrivate(isPrivate);
                contact.setTempletId(cursor.getInt(7));
                contact.setPhoneContactId(cursor.getString(8));
                contact.setIsGoogle(cursor.getInt(9));
                contact.setIsUploaded(cursor.getInt(10));
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Contact SELECT error : " + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contact;
    }

    /**
     * Getting Contact details By phone contact id
     *
     * @param contactId phone contact id
     * @return contact
     */
    public synchronized static PrivateContacts getContactByPhoneId(String contactId) {
        PrivateContacts contact = null;
        // Looks up the contact by its phone_contact_id text; null when nothing matches or the
        // query fails.
        String selectQuery = "SELECT  id,number,name,image,block_type,group_id,is_private,template_id,phone_contact_id,is_google,Uploaded " +
                "FROM Contacts where phone_contact_id = ? ";
        Cursor cursor = null;
        try {
            Boolean isPrivate = false;
            // contactId is already a String; a null argument would be bound as the text "null",
            // since String.valueOf turns null into that string.
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(contactId)});
            if (cursor.moveToFirst()) {
                if (cursor.getInt(6) == 1) {
                    isPrivate = true;
                } else {
                    isPrivate = false;
                }
                contact = new PrivateContacts();
                contact.setId(cursor.getInt(0));
                contact.setNumber(cursor.getString(1));
                contact.setUserName(cursor.getString(2));
                contact.setImage(cursor.getString(3));
                contact.setBlockTypeId(cursor.getInt(4));
                contact.setGroupId(cursor.getInt(5));
                contact.setIsPrivate(isPrivate);
                contact.setTempletId(cursor.getInt(7));
                contact.setPhoneContactId(cursor.getString(8));
                contact.setIsGoogle(cursor.getInt(9));
                contact.setIsUploaded(cursor.getInt(10));
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Contact SELECT error : " + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contact;
    }

    /**
     * Deleting Contact record
     */
    public synchronized static boolean deleteContact(int id) {
        try {
            // Log rows whose contact_id equals this id remain; deleteLogByContactId removes them
            // separately.
            String delQuery = "delete from Contacts where id=" + id;
            db.execSQL(delQuery);
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "TABLE_CONTACTS Deleted error : " + e.toString());
            return false;
        }
    }

    /**
     * Updating Contact's Uploaded Status
     */
    public synchronized static boolean updateUploadedContacts(int isUploaded) {
        try {
            // There is no WHERE clause, so every contact row receives the given Uploaded value.
            String updateStatus = "Update Contacts set Uploaded= " + isUploaded;
            db.execSQL(updateStatus);

            Logcat.e(TAG, "TABLE_CONTACTS Update Record Updated for contacts");
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "TABLE_CONTACTS Update error per media: " + e.toString());
            return false;
        }
    }

    /**
     * Updating log details by date time
     */
    public synchronized static boolean updateLog(int contactId, int logType, String dateTime,
                                                 String message, int logStatus, int isUploaded) {
        try {
            // Rows are found by date_time, not by id, and every column including contact_id is
            // overwritten. Two logs with the same date_time would both receive these values.
            ContentValues cvUpdate = new ContentValues();
            cvUpdate.put("contact_id", contactId);
            cvUpdate.put("log_type", logType);
            cvUpdate.put("date_time", dateTime);
            cvUpdate.put("message", message);
            cvUpdate.put("log_status", logStatus);
            cvUpdate.put("Uploaded", isUploaded);
            // String.valueOf leaves dateTime unchanged unless it is null, in which case the text
            // "null" is matched.
            db.update("Logcat", cvUpdate, "date_time=?", new String[]{String.valueOf(dateTime)});
            Logcat.e(TAG, "TABLE_LogS Update Record Updated!");
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "TABLE_LogS Update error : " + e.toString());
            return false;
        }
    }

    /**
     * Updating Contact details
     */
    public synchronized static boolean updateContact(int id, String userName, int groupId,
                                                     int BlockType, int templateId, boolean checkPrivate) {
        try {
            // Changes name, block type, group, privacy and template only; number, image,
            // phone_contact_id, is_google and Uploaded keep their stored values.
            ContentValues cvUpdate = new ContentValues();
            cvUpdate.put("name", userName);
            cvUpdate.put("block_type", BlockType);
            cvUpdate.put("group_id", groupId);
            // Written as 1 or 0 to match how the readers decode is_private.
            int check_private = 0;
            if (checkPrivate)
                check_private = 1;
            cvUpdate.put("is_private", check_private);
            cvUpdate.put("template_id", templateId);
            db.update("Contacts", cvUpdate, "id=?", new String[]{String.valueOf(id)});
            Logcat.e(TAG, "TABLE_CONTACTS Update Record Updated!");
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "TABLE_CONTACTS Update error : " + e.toString());
            return false;
        }
    }

    public static boolean areContactsNotUploaded() {
        // Answers true when at least one contact has Uploaded equal to 0.
        String selectQuery = "SELECT  Uploaded FROM Contacts where Uploaded = '0'";
        // rawQuery is called before the try, so a failure here, or a null db, is thrown to the
        // caller instead of being turned into false.
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            // getCount runs the query and counts its rows; the row values themselves are not read.
            if (cursor.getCount() > 0)
                return true;
            else
                return false;
        } catch (Exception e) {
            cursor.close();
            return false;
        } finally {
            cursor.close();
        }
    }

    public static boolean isContactAlreadySaved(String displayName, String contactNumber) {
        // A contact counts as saved only when both the number and the name equal the stored text
        // exactly, so the same number under another name returns false.
        String selectQuery = "SELECT  number  FROM Contacts where number = ? AND name = ?";
        // A null name or number is bound as the text "null" by String.valueOf.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(contactNumber), String.valueOf(displayName)});
        try {
            if (cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            cursor.close();
            return false;
        } finally {
            cursor.close();
        }
    }

    /* Logs */
    public synchronized static boolean saveLog(int contactId, int logType, String dateTime,
                                               String message, int log_status, int isUploaded) {
        try {
            // Adds a log row with an id chosen by the database.
            ContentValues cv = new ContentValues();
            cv.put("contact_id", contactId);
            cv.put("log_type", logType);
            cv.put("date_time", dateTime);
            cv.put("message", message);
            cv.put("log_status", log_status);
            cv.put("Uploaded", isUploaded);
            db.insert("Logcat", null, cv);
            Logcat.e(TAG, "TABLE_LOGS INSERT Record inserted!");
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "TABLE_LOGS INSERT error : " + e.toString());
            return false;
        }
    }

    /* Logs with their id */
    public synchronized static boolean saveLog2(int logId, int contactId, int logType, String dateTime,
                                                String message, int log_status, int isUploaded) {
        try {
            ContentValues cv = new ContentValues();
            // Writes the id from the argument, as saveContact2 does for contacts.
            cv.put("id", logId);
            cv.put("contact_id", contactId);
            cv.put("log_type", logType);
            cv.put("date_time", dateTime);
            cv.put("message", message);
            cv.put("log_status", log_status);
            cv.put("Uploaded", isUploaded);
            db.insert("Logcat", null, cv);
            Logcat.e(TAG, "TABLE_LOGS INSERT Record inserted!");
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "TABLE_LOGS INSERT error : " + e.toString());
            return false;
        }
    }

    /**
     * Deleting log record
     */
    public synchronized static boolean deleteLog(int id) {
        try {
            // Removes the single log row with this id.
            String delQuery = "delete from Logcat where id=" + id;
            db.execSQL(delQuery);
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "TABLE_LOGS Deleted error : " + e.toString());
            return false;
        }
    }

    /**
     * Delete logs By Contact Id
     *
     * @param contactId contactId
     * @return true on success
     */
    public synchronized static boolean deleteLogByContactId(int contactId) {
        try {
            // Removes every log row of the contact, the step that deleteContact does not take.
            String delQuery = "delete from Logcat where contact_id=" + contactId;
            db.execSQL(delQuery);
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "TABLE_LOGS Deleted error : " + e.toString());
            return false;
        }
    }

    /**
     * Get All Logs By contact id.
     *
     * @return logs list
     */
    public synchronized static ArrayList<PhoneLog> getLogByContactId(int cId) {
        ArrayList<PhoneLog> logList = new ArrayList<PhoneLog>();
        // Logs of one contact, all types together, highest id first.
        String selectQuery = "SELECT  id,contact_id,log_type,date_time,message,log_status,Uploaded FROM Logcat where contact_id=" + cId + " order by id desc";
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                // Constructor arguments are passed in SELECT column order, so the positions here
                // must match the PhoneLog constructor's parameter order.
                logList.add(new PhoneLog(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
                        cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6)));
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Get Logcat error : " + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return logList;
    }

    public synchronized static ArrayList<PhoneLog> getCallLog(int contactId) {
        // Log type 0 is passed; getAllLogByType sorts only this type.
        return getLogByType(contactId, 0);
    }

    public synchronized static ArrayList<PhoneLog> getSmsLog(int contactId) {
        // Log type 1 is passed.
        return getLogByType(contactId, 1);
    }

    public static PhoneLog getLastMessageForContact(int connId, int logType) {
        PhoneLog phoneLog = null;
        // ORDER BY id DESC LIMIT 1 returns the row with the largest id for this contact and type,
        // the last inserted one. The method returns null when there is no such row or the
        // query fails.
        String query = "SELECT  id,contact_id,log_type,date_time,message,log_status,Uploaded" +
                " FROM Logcat where log_type=" + logType + " and contact_id=" + connId + " ORDER BY id DESC LIMIT 1";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                // LIMIT 1 means the loop runs at most once, leaving phoneLog null when no row
                // exists.
                while (cursor.moveToNext()) {
                    phoneLog = new PhoneLog();
                    phoneLog.setmLogId(cursor.getInt(0));
                    phoneLog.setmContactId(cursor.getInt(1));
                    phoneLog.setmLogType(cursor.getInt(2));
                    phoneLog.setmDateTime(cursor.getString(3));
                    phoneLog.setmMessage(cursor.getString(4));
                    phoneLog.setmLogStatus(cursor.getInt(5));
                    phoneLog.setIsUploaded(cursor.getInt(6));
                }
            }
        } catch (Exception e) {
            Logcat.e(TAG, "getChat Error : " + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return phoneLog;
    }

    public synchronized static ArrayList<PhoneLog> getLogByType(int contactId, int logType) {
        // Returns the logs of one type for one contact. No ORDER BY is given, so rows arrive in
        // whatever order SQLite returns them.
        ArrayList<PhoneLog> messageList = new ArrayList<PhoneLog>();
        String logQuery = "SELECT  id,contact_id,log_type,date_time,message,log_status,Uploaded" +
                " FROM Logcat where log_type=" + logType + " and contact_id=" + contactId;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(logQuery, null);
            while (cursor.moveToNext()) {
                PhoneLog pLog = new PhoneLog();
                pLog.setmLogId(cursor.getInt(0));
                pLog.setmContactId(cursor.getInt(1));
                pLog.setmLogType(cursor.getInt(2));
                pLog.setmDateTime(cursor.getString(3));
                pLog.setmMessage(cursor.getString(4));
                pLog.setmLogStatus(cursor.getInt(5));
                pLog.setIsUploaded(cursor.getInt(6));
                messageList.add(pLog);
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Get Logcat error : " + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return messageList;
    }

    public synchronized static ArrayList<PhoneLog> getAllLogByType(int logType) {
        ArrayList<PhoneLog> logList = new ArrayList<PhoneLog>();
        // The default query for any type other than 0 has no ordering.
        String selectQuery = "SELECT  id,contact_id,log_type,date_time,message,log_status,Uploaded FROM Logcat where log_type=" + logType;
        // Only type 0 is replaced by a query sorted with the highest id first.
        if (logType == 0)
            selectQuery = "SELECT  id,contact_id,log_type,date_time,message,log_status,Uploaded " +
                    "FROM Logcat where log_type=" + logType + " order by id desc";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                PhoneLog pLog = new PhoneLog();
                pLog.setmLogId(cursor.getInt(0));
                pLog.setmContactId(cursor.getInt(1));
                pLog.setmLogType(cursor.getInt(2));
                pLog.setmDateTime(cursor.getString(3));
                pLog.setmMessage(cursor.getString(4));
                pLog.setmLogStatus(cursor.getInt(5));
                pLog.setIsUploaded(cursor.getInt(6));
                logList.add(pLog);
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Get Logcat error : " + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return logList;
    }

    public synchronized static ArrayList<PhoneLog> getAllLogs() {
        ArrayList<PhoneLog> logList = new ArrayList<PhoneLog>();
        // Every log row of every type and contact, in no set order.
        String selectQuery = "SELECT  id,contact_id,log_type,date_time,message,log_status,Uploaded FROM Logcat";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                PhoneLog pLog = new PhoneLog();
                pLog.setmLogId(cursor.getInt(0));
                pLog.setmContactId(cursor.getInt(1));
                pLog.setmLogType(cursor.getInt(2));
                pLog.setmDateTime(cursor.getString(3));
                pLog.setmMessage(cursor.getString(4));
                pLog.setmLogStatus(cursor.getInt(5));
                pLog.setIsUploaded(cursor.getInt(6));
                logList.add(pLog);
            }
        } catch (Exception e) {
            Logcat.e(TAG, "getAllLogs error : " + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return logList;
    }

    public static boolean isLogAlreadySaved(String dateTime, int contactId) {
        // The pair of date_time and contact_id serves as the duplicate check; the same time under
        // another contact counts as new.
        String selectQuery = "SELECT  date_time FROM Logcat where date_time = ? AND contact_id = ?";
        Cursor cursor = null;
        try {
            // contactId travels as text, so the match relies on SQLite comparing the column
            // against that string.
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(dateTime), String.valueOf(contactId)});
            if (cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logcat.e(TAG, "isLogAlreadySaved error : " + e.toString());
            return false;
        } finally {
            cursor.close();
        }
    }

    /**
     * Updating Logcat's Status
     */
    public synchronized static boolean updateUploadedLogs(int isUploaded) {
        try {
            // Like updateUploadedContacts, this has no WHERE clause and sets the flag on every log
            // row.
            String updateStatus = "Update Logcat set Uploaded= " + isUploaded;
            db.execSQL(updateStatus);
            Logcat.e(TAG, "TABLE_LOGS Update Record");
            return true;
        } catch (Exception e) {
            Logcat.e(TAG, "TABLE_LOGS Update error: " + e.toString());
            return false;
        }
    }

    public static boolean areLogsNotUploaded() {
        // Same check as areContactsNotUploaded, applied to the Logcat table.
        String selectQuery = "SELECT  Uploaded FROM Logcat where Uploaded = '0'";
        // Called outside the try, so a query failure reaches the caller rather than becoming
        // false.
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            cursor.close();
            return false;
        } finally {
            cursor.close();
        }
    }
}
