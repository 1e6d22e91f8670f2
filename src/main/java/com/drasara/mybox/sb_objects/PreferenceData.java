/*
 * Stores and reads typed app settings through static helpers over one private SharedPreferences
 * file named by PREFS_SETTINGS. The KEY_ constants are the key names callers pass in; most helpers
 * take the key as an argument, while the user-folder pair fixes it to KEY_USER_FOLDER. Every
 * setter opens the file, puts one value and calls commit, which writes on the calling thread
 * before returning, so a getter called right after sees the new value. Getters return false, 0 or
 * the empty string when a key is absent. getGlobalBooleanPref alone reads from another installed
 * package, and clearPreference wipes the whole file.
 */
package com.drasara.mybox.sb_objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Preferences class helps to store data in SharedPreferences
 */
public class PreferenceData {


	/**
	 * Every helper here opens this file except getGlobalBooleanPref; renaming it makes all stored
	 * values unreachable, because getters would then open a new, empty file.
	 */
	public static final String PREFS_SETTINGS = "SecretBoxSettings";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_USERID = "userId";

	public static final String KEY_LANGUAGE = "language";
	public static final String KEY_IS_PASSKEY_SET = "ispasskeyset";

	public static final String KEY_FLOW_NAME = "flowName";

	public static final String KEY_IS_SHOW_UNSUB = "showUnsub";
	public static final String KEY_SIGN_OUT = "sign_out";
	public static final String KEY_PREMIUM_SDK = "isPremiumSDK";
	public static final String KEY_AMAZON_FOLDER = "amazon_folder";
	public static final String KEY_UPLOADED_FILES_SIZE = "uploaded_files_size";
	public static final String KEY_IS_LOOKUP_CALL = "lookupcalls";
	public static final String KEY_IS_BACK = "isBack";


	public static final String KEY_USER_FOLDER = "UserFolder";

	public static final String KEY_REFERRING_LINK = "referringLink";


	public static final String KEY_UNLOCKED_REFERRING_LINK = "unlockedReferringLink";
	public static final String KEY_ID_INSTALL = "idInstall";
	public static final String KEY_LOOKUP_PARAMS = "LookupParams";

	public static final String KEY_DEEPLINK_OBJECT = "deeplnkObject";
	public static final String KEY_ADVERTISING_ID = "AdvertisingId";
	public static final String KEY_IS_OPEN_PAGE_FLOW = "OpenPageFlow";

	public static final String KEY_IS_SHOW_MY_ACCOUNT = "ShowMyAccount";

	public static final String KEY_IS_GOOGLE_WALLET_SUBSCIBED = "isGoogleWalletSubscribed";


	public static final String KEY_ENDP = "endp";
	public static final String KEY_SDKENDP = "sdkendp";
	public static final String KEY_PACKAGE_ID = "packageId";
	public static final String KEY_ADD_TO_INSTALLS = "addtoinstalls";
	public static final String KEY_BILLING_CHANNEL_ID = "BillingChannelId";


	public static final String KEY_IN_APP_PURCHASE="inapppurchases";
	public static final String HIDE_ICON = "hide_icon";
	public static final String KEY_AUTO_START_PERMISSION = "autoStart";

	public static final String KEY_USER_EMAIL = "user_email";

	public static final String KEY_DEVICE_ID = "deviceId";



	/**
	 * All typed helpers share one file, so a key must be read back with the same type it was
	 * written with; reading a key stored by setBooleanPref through getIntPref makes
	 * SharedPreferences throw ClassCastException.
	 */
	public static void setBooleanPref(String key, Context ctx, boolean value) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	/**
	 * Gives false both for a key never set and for one stored as false, so callers cannot tell the
	 * two apart.
	 */
	public static boolean getBooleanPref(String key, Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(
				PreferenceData.PREFS_SETTINGS, Context.MODE_PRIVATE);
		return settings.getBoolean(key, false);
	}

	/**
	 * Writes into this app's own PREFS_SETTINGS file exactly as setBooleanPref does; it does not
	 * write into another package's preferences.
	 */
	public static void setGlobalBooleanPref(String key, Context ctx,
			boolean value) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	/**
	 * Reads a boolean stored under key2 in the preference file key2 of the
	 * package named by key.
	 */
	public static boolean getGlobalBooleanPref(String key, String key2,
			Context ctx) {
		// Stays false when the package named by key is not installed, since NameNotFoundException
		// is only printed, and also when the value is absent from that file.
		boolean value = false;
		try {
			// MODE_PRIVATE is passed here as the createPackageContext flags argument; its value is
			// 0, so no extra context flags are requested.
			Context rcontext = ctx.createPackageContext(key,
					Context.MODE_PRIVATE);
			SharedPreferences settings = rcontext.getSharedPreferences(key2,
					Context.MODE_PRIVATE);
			value = settings.getBoolean(key2, false);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static void setIntPref(String key, Context ctx, int value) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	/**
	 * An absent key gives 0, the same as a stored 0.
	 */
	public static int getIntPref(String key, Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}

	public static void setStringPref(String key, Context ctx, String value) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(key, value);
		edit.commit();
	}

	/**
	 * An absent key gives the empty string; storing null through setStringPref removes the key, so
	 * it also reads back as the empty string.
	 */
	public static String getStringPref(String key, Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}

	/**
	 * Behaves like setIntPref; setMemberShip, setDayCount and setIntPref write interchangeably to
	 * a given key, and getMemberShip, getDayCount and getIntPref all read it back with default 0.
	 */
	public static void setMemberShip(String key,  Context ctx,
			int value) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	public static int getMemberShip(String key, Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}
	
	public static void setPurchaseStatus(String key,  Context ctx,
			boolean flag) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean(key, flag);
		edit.commit();
	}

	/**
	 * The primitive from getBoolean is auto-boxed, so this never returns null.
	 */
	public static Boolean getPurchaseStatus(String key, Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		return settings.getBoolean(key, false);
	}
	
	public static void setDayCount(String key,  Context ctx,
			int day) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt(key, day);
		edit.commit();
	}

	public static int getDayCount(String key, Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}

	/**
	 * The billing country, operator and mode pairs are plain string setters and getters on caller
	 * keys, with the same empty-string default as getStringPref.
	 */
	public static void setBillingCountry(String key,  Context ctx,
			String value) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public static String getBillingCountry(String key, Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}

	public static void setBillingOpertor(String key,  Context ctx,
			String value) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public static String getBillingOpertor(String key, Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}
	
	public static void setBillingMode(String key,  Context ctx,
			String value) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public static String getBillingMode(String key, Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}
	
	public static void setUserFolder(Context ctx,
			String value) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(KEY_USER_FOLDER, value);
		edit.commit();
	}

	public static String getUserFolder(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		return settings.getString(KEY_USER_FOLDER, "");
	}
	
	
	/**
	 * clear and commit run on the same editor, so every key in PREFS_SETTINGS is removed,
	 * including the user folder; afterwards each getter returns its default.
	 */
	public static void clearPreference( Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_SETTINGS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.clear();
		edit.commit();
	}
}
