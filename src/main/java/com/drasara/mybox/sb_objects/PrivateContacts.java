/*
 * Models one private contact row and moves the whole set between the local database and a remote
 * backup service as JSON. backupContacts reads every contact through
 * DatabaseFunctions.getContacts, turns each into a JSON object, wraps the array with the user id
 * and account flags, posts it through HttpPostClient and returns the response as text.
 * restoreContacts does the reverse: it builds a PrivateContacts from each JSON element, saves only
 * those whose user name and number are not already stored, and then updates the notification held
 * in SBCloudBackupActivity. The keys written by backupContacts are the ones the JSON constructor
 * reads.
 */
package com.drasara.mybox.sb_objects;

import android.content.Context;

import com.drasara.mybox.R;
import com.drasara.mybox.SBCloudBackupActivity;
import com.drasara.mybox.database.DatabaseFunctions;
import com.drasara.mybox.utils.HttpPostClient;
import com.drasara.mybox.utils.Logcat;
import com.drasara.mybox.utils.Utility;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateContacts {
	

	private final static String TAG = "PrivateContacts";
	private int Id, GroupId, BlockTypeId, TempletId;
	private String Number, UserName, Image, PhoneContactId;
	private boolean IsPrivate, isMarked;
	/**
	 * Both int flags start at 0; only the JSON constructor sets isUploaded to 1.
	 */
	private int isGoogle = 0, isUploaded = 0;

	public PrivateContacts() {
	}

	/**
	 * Keys are read in order, and the first one that is missing or cannot be read as the requested
	 * type raises JSONException, which is caught and logged. Fields read before it keep their
	 * values, later ones keep their defaults, and isUploaded stays 0; JSON lacking "TempletId",
	 * for example, leaves TempletId, PhoneContactId and isMarked unset.
	 */
	public PrivateContacts(final JSONObject json) {
		try {
			Id = json.getInt("Id");
			Number = json.getString("Number");
			UserName = json.getString("UserName");
			Image = json.getString("Image");
			GroupId = json.getInt("GroupId");
			IsPrivate = json.getBoolean("IsPrivate");
			BlockTypeId = json.getInt("BlockTypeId");
			TempletId = json.getInt("TempletId");
			PhoneContactId = json.getString("PhoneContactId");
			isMarked = json.getBoolean("isMarked");

			// Set last, so it becomes 1 only when all ten keys were read.
			isUploaded = 1;
		} catch (JSONException e) {
			Logcat.e(TAG, "json conversion error. " + e.toString());
			e.printStackTrace();
		}
	}

	public boolean getIsMarked() {
		return isMarked;
	}

	public void setIsMarked(boolean isMarked) {
		this.isMarked = isMarked;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		this.Id = id;
	}

	public String getNumber() {
		return Number;
	}

	public void setNumber(String number) {
		this.Number = number;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		this.Image = image;
	}

	public int getGroupId() {
		return GroupId;
	}

	public void setGroupId(int groupId) {
		this.GroupId = groupId;
	}

	/**
	 * Reads the same field as getIsPrivate.
	 */
	public boolean checkPrivate() {
		return IsPrivate;
	}

	public void setIsPrivate(boolean isPrivate) {
		this.IsPrivate = isPrivate;
	}

	public boolean getIsPrivate() {
		return IsPrivate;
	}

	public int getBlockTypeId() {
		return BlockTypeId;
	}

	public void setBlockTypeId(int blockTypeId) {
		this.BlockTypeId = blockTypeId;
	}

	

	public int getTempletId() {
		return TempletId;
	}

	public void setTempletId(int templetId) {
		TempletId = templetId;
	}

	public String getPhoneContactId() {
		return PhoneContactId;
	}

	public void setPhoneContactId(String phoneContactId) {
		PhoneContactId = phoneContactId;
	}

	public int getIsGoogle() {
		return isGoogle;
	}

	public void setIsGoogle(int isGoogle) {
		this.isGoogle = isGoogle;
	}

	public int getIsUploaded() {
		return isUploaded;
	}

	public void setIsUploaded(int isUploaded) {
		this.isUploaded = isUploaded;
	}

	/**
	 * Returns the empty string when there are no contacts or building the JSON fails, and
	 * otherwise the text of the HTTP response. Only JSONException is caught, so a userId that does
	 * not parse as an int after trimming throws NumberFormatException out of this method.
	 */
	public static String backupContacts(String userId, final Context ctx) {

		final ArrayList<PrivateContacts> al_contacts = DatabaseFunctions.getContacts();

		int count = al_contacts.size();

		if (count == 0) {
			return "";
		}

		JSONArray arrayContacts = null;
		JSONObject contactJson = new JSONObject();
		try {
			arrayContacts = new JSONArray();

			for (int i = 0; i < count; i++) {
				JSONObject obj = new JSONObject();
				obj.put("Id", al_contacts.get(i).getId());
				obj.put("Number", al_contacts.get(i).getNumber());
				// The name is URL-encoded as UTF-8, so "Ann Lee" is sent as "Ann+Lee"; if encoding
				// throws, the error is logged and this object is sent without a UserName key.
				try {
					obj.put("UserName",
							URLEncoder.encode(
									al_contacts.get(i).getUserName(), "UTF-8"));
				} catch (Exception e) {
					Logcat.e(TAG, "encode UserName Exception");
				}

				// The literal text "null" stored as an image is sent as an empty string; any other
				// value is sent unchanged.
				if (al_contacts.get(i).getImage().equals("null")) {
					obj.put("Image", "");
				} else {
					obj.put("Image", al_contacts.get(i).getImage());
				}
				obj.put("GroupId", al_contacts.get(i).getGroupId());
				obj.put("IsPrivate", al_contacts.get(i).getIsPrivate());
				obj.put("BlockTypeId", al_contacts.get(i).getBlockTypeId());
				obj.put("TempletId", al_contacts.get(i).getTempletId());
				obj.put("PhoneContactId", al_contacts.get(i)
						.getPhoneContactId());
				obj.put("isMarked", al_contacts.get(i).getIsMarked());
				arrayContacts.put(obj);
			}

			contactJson.put("Contacts", arrayContacts);
			// The user id goes out as a number, the language comes from PreferenceData and the
			// account flags come from Utility; apisource, platformId and version are sent as
			// strings.
			contactJson.put("UserID", Integer.parseInt(userId.trim()));
			contactJson.put("language",
					PreferenceData.getStringPref(PreferenceData.KEY_LANGUAGE, ctx));
			contactJson.put("isPremium", Utility.isUserPremium(ctx));
			contactJson.put("isOrganic", Utility.isOrganic(ctx));
			contactJson.put("apisource", "0");
			contactJson.put("packageid", "com.drasara.mybox");
			contactJson.put("platformId", "0");
			contactJson.put("isUnlocked", Utility.getPremimSDK(ctx));
			contactJson.put("version", "2");
			contactJson.put("isMobSDKPremium", Utility.isMobSDKPremium(ctx));

			String url = "https://api.example/secretbox/Apis/AcceptContacts";
			Logcat.e(TAG, "url :" + url);
			Logcat.e(TAG, "contactJson: " + contactJson.toString());
			return HttpPostClient.sendHttpPost(url, contactJson).toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * An empty array leaves flag false, so the "already downloaded" text is shown.
	 */
	public static void restoreContacts(final JSONArray jsonContacts,
			final Context ctx) {
		boolean flag = false;
		for (int i = 0; i < jsonContacts.length(); i++) {
			try {

				JSONObject jsonContact = jsonContacts.getJSONObject(i);
				// A contact with missing keys still reaches the duplicate check, because its
				// constructor catches its own JSONException; it is then saved with default values
				// in the unread fields. The catch below therefore only handles an element that is
				// not a JSON object.
				PrivateContacts privateContact = new PrivateContacts(
						jsonContact);

				if (!DatabaseFunctions.isContactAlreadySaved(
						privateContact.getUserName(),
						privateContact.getNumber())) {
					DatabaseFunctions.saveContact(privateContact);
					flag = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// flag is true when at least one new contact was saved. Both branches post under
		// NOTIFICATION_ID_CONTACTS, so the new message replaces any earlier notification with
		// that id. A failure here is only logged.
		if (flag) {
			try {
				SBCloudBackupActivity.mBuilder
						.setContentTitle(ctx
								.getString(R.string.downloading_contacts));
				SBCloudBackupActivity.mBuilder
						.setContentText(ctx
								.getString(R.string.download_contacts_successfully));
				SBCloudBackupActivity.mNotifyManager
						.notify(SBCloudBackupActivity.NOTIFICATION_ID_CONTACTS, SBCloudBackupActivity.mBuilder.build());
			} catch (Exception e) {
				Logcat.e("DownloadContacts: onPostExecute ", e.getMessage());
			}

		} else {
			try {
				SBCloudBackupActivity.mBuilder
						.setContentTitle(ctx
								.getString(R.string.downloading_contacts));
				SBCloudBackupActivity.mBuilder
						.setContentText(ctx
								.getString(R.string.contacts_already_downloaded));
				SBCloudBackupActivity.mNotifyManager
						.notify(SBCloudBackupActivity.NOTIFICATION_ID_CONTACTS, SBCloudBackupActivity.mBuilder.build());
			} catch (Exception e) {
				Logcat.e("DownloadContacts: onPostExecute ", e.getMessage());
			}
		}
	}

}
