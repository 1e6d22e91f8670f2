/*
 * Creates and migrates the app's local SQLite database. onCreate builds five tables with CREATE
 * TABLE IF NOT EXISTS and runs a default-templates insert whose SQL comes from a string resource.
 * onUpgrade picks one migration by the new version, then calls onCreate again so any table still
 * missing gets created. Each migration step sits in its own try/catch, so a column that already
 * exists or a table that is absent is only logged, and the remaining steps still run.
 */
package com.drasara.mybox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drasara.mybox.R;
import com.drasara.mybox.utils.Logcat;

public class DBHelper extends SQLiteOpenHelper {

	public static final String TAG = DBHelper.class.getSimpleName();
	public static final String DB_NAME = "YourSecretBoxDB";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, and onUpgrade
	 * only has steps for versions 5 and 6.
	 */
	public static final int DB_VERSION = 6;
	/**
	 * Kept so onCreate can read the default-templates SQL from resources.
	 */
	private Context mContext;

	public static final String TABLE_THUMBNAIL = "Thumbnail";
	public static final String TABLE_CONTACTS = "Contacts";
	public static final String TABLE_TEMPLETS = "Templates";
	public static final String TABLE_GROUP = "Groups";
	public static final String TABLE_LOGS = "Logcat";
	/**
	 * This table and the two below are never created by onCreate; upgradeVersion6 only drops them.
	 */
	public static final String TABLE_SYSTEM_MESSAGE = "SystemMessage";
	public static final String TABLE_IMAGEMASTER = "ImageMaster";
	public static final String TABLE_USER = "usermaster";

	public DBHelper(Context mContext) {
		super(mContext, DB_NAME, null, DB_VERSION);
		this.mContext = mContext;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Thumbail list create
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_THUMBNAIL
				+ "(id integer primary key autoincrement, "
				+ "filePath varchar," + "fileName varchar,"
				+ "thumbnail varchar" + ");");

		// Contact list create
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CONTACTS
				+ "(id integer primary key autoincrement, "
				+ "number VARCHAR," + "name varchar," + "image VARCHAR,"
				+ "block_type integer," + "group_id integer,"
				+ "is_private integer," + "template_id integer,"
				+ "phone_contact_id VARCHAR," + "is_google integer,"
				+ "Uploaded integer" + ");");

		// Group table create
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_GROUP
				+ "(id integer primary key autoincrement, "
				+ "group_name varchar," + "block_type integer,"
				+ "template_id integer" + ");");

		// Logcat table created
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOGS
				+ "(id integer primary key autoincrement, "
				+ "contact_id integer," + "log_type integer,"
				+ "date_time VARCHAR," + "message VARCHAR," + "log_status integer, "
				+ "Uploaded integer" + ");");

		// Templates table created
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TEMPLETS
				+ "(id integer primary key autoincrement, "
				+ "message VARCHAR," + "is_Custom integer" + ");");

		// Default templates Insert
		String sqlQry = mContext.getResources().getString(
				R.string.default_templates_insert);
		// onUpgrade also calls onCreate, so this insert runs again on every upgrade as well as on
		// first creation.
		db.execSQL(sqlQry);

		Logcat.e(TAG, "Database created successfully!");

	}

	// Update in Database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The switch is on newVersion, so only the target version's step runs. Going from 4 to 6
		// runs upgradeVersion6 alone, which is why that method adds is_google again.
		switch (newVersion) {
		case 5:
			upgradeVersion5(db);
			break;
		case 6:
			upgradeVersion6(db);
			break;
		default:
			break;
		}

		// Creates any table that is still absent after the migration; IF NOT EXISTS leaves tables
		// that already exist untouched.
		onCreate(db);
		Logcat.e(TAG, "Database updated successfully!");
	}

	private void upgradeVersion5(SQLiteDatabase db) {

		// ALTER TABLE throws if the column already exists, for example on a database that onCreate
		// built fresh. The catch only logs this.
		try {
			db.execSQL("ALTER TABLE " + TABLE_CONTACTS + " ADD COLUMN "
					+ "is_google" + " integer;");
		} catch (Exception e) {
			Logcat.e(TAG, "column exist:" + e.toString());
		}
	}

	private void upgradeVersion6(SQLiteDatabase db) {

		try {
			db.execSQL("ALTER TABLE " + TABLE_CONTACTS + " ADD COLUMN "
					+ "is_google" + " integer;");
		} catch (Exception e) {
			Logcat.e(TAG, "column exist:" + e.toString());
		}

		// Each column add has its own try, so one failure does not skip the adds that follow.
		try {
			db.execSQL("ALTER TABLE " + TABLE_CONTACTS + " ADD COLUMN "
					+ "Uploaded" + " integer;");
		} catch (Exception e) {
			Logcat.e(TAG, "column exist:" + e.toString());
		}

		try {
			db.execSQL("ALTER TABLE " + TABLE_LOGS + " ADD COLUMN "
					+ "Uploaded" + " integer;");
		} catch (Exception e) {
			Logcat.e(TAG, "column exist:" + e.toString());
		}

		// DROP TABLE without IF EXISTS throws when the table is absent, and the catch keeps the
		// upgrade going.
		try {
			db.execSQL("DROP TABLE " + TABLE_SYSTEM_MESSAGE + ";");
		} catch (Exception e) {
			Logcat.e(TAG, "DROP TABLE failure:" + e.toString());
		}

		try {
			db.execSQL("DROP TABLE " + TABLE_USER + ";");
		} catch (Exception e) {
			Logcat.e(TAG, "DROP TABLE failure:" + e.toString());
		}

		try {
			db.execSQL("DROP TABLE " + TABLE_IMAGEMASTER + ";");
		} catch (Exception e) {
			Logcat.e(TAG, "DROP TABLE failure:" + e.toString());
		}
	}

}
