/*
 * Lists contacts with checkboxes in one of two modes. Mode 0 lists ContactPicker phone contacts,
 * and mode 1 lists PrivateContacts. Each row shows the name and number with the search keyword
 * coloured, plus a photo read from the system Contacts provider. A checkbox click refuses a
 * contact that is already stored (mode 0) or already in a group (mode 1). Otherwise it updates the
 * item's flag and recounts the whole list, writing the result to the static label
 * ContactPickerActivity.tv. Both constructors open the database through DatabaseFunctions, which
 * the mode-0 click handler queries.
 */
package com.drasara.mybox.sb_adapters;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasara.mybox.ContactPickerActivity;
import com.drasara.mybox.R;
import com.drasara.mybox.database.DatabaseFunctions;
import com.drasara.mybox.sb_objects.ContactPicker;
import com.drasara.mybox.sb_objects.PrivateContacts;
import com.drasara.mybox.utils.Logcat;

import java.io.ByteArrayInputStream;
import java.text.Normalizer;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class ContactPickerAdapter extends BaseAdapter {
	private static final String TAG = "ContactPickerAdapter";
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Compared against text that is lowercased and stripped of accents, so it only matches if it
	 * is passed in that same form. It must not be null, because highlight calls length() on it.
	 */
	private String mKeyword;
	/**
	 * Running tally changed by each click. The label's count comes from a full rescan in
	 * getSelectedContact and getSelectedContactForGroup, not from this field.
	 */
	private int checkCount;
	private int mType;// 0 for phone contact list, 1 for private contact list
	private ArrayList<ContactPicker> mContactPicker;
	private ArrayList<PrivateContacts> mPrivateContact;

	public ContactPickerAdapter(Context mContext,
			ArrayList<ContactPicker> mContactPicker, String mKeyword) {
		this.mContext = mContext;
		this.mContactPicker = mContactPicker;
		this.mInflater = LayoutInflater.from(this.mContext);
		// In mode 0 mPrivateContact stays null, and every mode branch reads mContactPicker.
		this.mType = 0;
		this.mKeyword = mKeyword;

		try {
			// The click handler's getContactByPhoneId lookup needs this open database. A failure
			// here is only logged.
			DatabaseFunctions.openDB(this.mContext);
		} catch (Exception e) {
			Logcat.e(TAG, "DB Open1: " + e.toString());
		}
	}

	public ContactPickerAdapter(Context mContext,
			ArrayList<PrivateContacts> mPrivateContact, int mType,
			String mKeyword) {
		this.mContext = mContext;
		this.mPrivateContact = mPrivateContact;
		this.mInflater = LayoutInflater.from(this.mContext);
		// The mode is set to 1 whatever the mType argument holds, so choosing this overload alone
		// selects private-contact mode.
		this.mType = 1;
		this.mKeyword = mKeyword;

		try {
			DatabaseFunctions.openDB(this.mContext);
		} catch (Exception e) {
			Logcat.e(TAG, "DB Open2: " + e.toString());
		}

	}

	@Override
	public int getCount() {
		if (mType == 0)
			return mContactPicker.size();
		else
			return mPrivateContact.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns a ContactPicker or a PrivateContacts depending on the mode, so callers must cast
		// to match.
		if (mType == 0)
			return mContactPicker.get(position);
		else
			return mPrivateContact.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// define items;
		ViewHolder holder;

		// A new row is inflated only when there is no recycled view. Otherwise the cached
		// ViewHolder is reused.
		if (convertView == null) {

			// Get item layout
			convertView = mInflater.inflate(R.layout.addcontact_list_item, null);

			// Define item Views
			holder = new ViewHolder();

			holder.textviewName = convertView.findViewById(R.id.textview_contactName);
			holder.textviewNumber = convertView.findViewById(R.id.textview_contactNumber);
			holder.checkboxMark = convertView.findViewById(R.id.checkbox_mark);
			holder.imageviewContact = convertView.findViewById(R.id.imageview_contactpic);
			convertView.setTag(holder);

		} else {
			// Get holder back...much faster than inflate
			holder = (ViewHolder) convertView.getTag();
		}

		/**
		 * Common methods
		 * */

		if (mType == 0) {
			holder.textviewName.setText(highlight(mContactPicker.get(position).getName()));
			holder.textviewNumber.setText(highlight(mContactPicker.get(position).getNumber()));

			/**
			 * CheckBox checkbox listener
			 * */

			if (mContactPicker.get(position).isChecked()) {
				holder.checkboxMark.setChecked(true);
			} else {
				holder.checkboxMark.setChecked(false);
			}

			// The listener is replaced on each bind, so its captured position always matches the
			// row now shown.
			holder.checkboxMark.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						// findViewById returns the view itself when the id matches, so cb is the
						// clicked checkbox.
						CheckBox cb = (CheckBox) v
								.findViewById(R.id.checkbox_mark);

						// To get the clicked element from List

						PrivateContacts mPrivateContacts = DatabaseFunctions
								.getContactByPhoneId(mContactPicker
										.get(position).getId());

						// By the time onClick runs, the click has already toggled the box, so
						// isChecked() is the new state.
						if (cb.isChecked()) {
							// A contact that is already stored is refused whether or not it has a
							// group. Both branches show the same message and clear both the box
							// and the model flag.
							if (mPrivateContacts != null) {
								if (mPrivateContacts.getGroupId() > 0) {
									Toast
											.makeText
											(mContext,
													mContext
															.getResources()
															.getString
													(
													R.string.Sorry_this_Contact_is_already_added),
													Toast.LENGTH_LONG).show();
									cb.setChecked(false);
									mContactPicker.get(position).setChecked(
											false);
								} else {
									Toast
											.makeText
											(mContext,
													mContext
															.getResources()
															.getString(
                                                                    R.string.Sorry_this_Contact_is_already_added),
													Toast.LENGTH_LONG).show();
									cb.setChecked(false);
									mContactPicker.get(position).setChecked(
											false);
								}
							} else {
								mContactPicker.get(position).setChecked(true);
								checkCount = checkCount + 1;
							}
						} else {
							mContactPicker.get(position).setChecked(false);
							checkCount = checkCount - 1;
						}

						// Rescans every item and refreshes the activity's label.
						getSelectedContact();

					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
			});

			// The photo is queried from the provider synchronously on every bind.
			Bitmap mBitmap = getByteContactPhoto(mContactPicker.get(position)
					.getId());

			if (mBitmap != null)
				holder.imageviewContact.setImageBitmap(mBitmap);
			else
				holder.imageviewContact
						.setImageResource(R.drawable.ic_contacts_default_user);

		} else {
			holder.textviewName.setText(highlight(mPrivateContact.get(position)
					.getUserName()));
			holder.textviewNumber.setText(highlight(
					mPrivateContact.get(position).getNumber()));

			/**
			 * CheckBox checkbox listener
			 * */

			if (mPrivateContact.get(position).getIsMarked()) {
				holder.checkboxMark.setChecked(true);
			} else {
				holder.checkboxMark.setChecked(false);
			}

			holder.checkboxMark.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						CheckBox cb = (CheckBox) v
								.findViewById(R.id.checkbox_mark);

						if (cb.isChecked()) {
							// A contact with a group id above 0 already belongs to a group, so it
							// cannot be marked.
							if (mPrivateContact.get(position)
									.getGroupId() > 0) {
								Toast.makeText(mContext,
										mContext
												.getResources()
												.getString(
                                                        R.string.Sorry_this_Contact_is_already_in_group),
										Toast.LENGTH_LONG).show();
								cb.setChecked(false);
								mPrivateContact.get(position).setIsMarked(
										false);
							} else {
								mPrivateContact.get(position).setIsMarked(true);
								checkCount = checkCount + 1;
							}
						} else {
							mPrivateContact.get(position).setIsMarked(false);
							checkCount = checkCount - 1;
						}

						getSelectedContactForGroup();

					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
			});

			// Private contacts look up their photo by the stored phone contact id.
			Bitmap mBitmap = getByteContactPhoto(mPrivateContact.get(position)
					.getPhoneContactId());
			/**
			 * Setting Data to images..
			 * */
			if (mBitmap != null)
				holder.imageviewContact.setImageBitmap(mBitmap);
			else
				holder.imageviewContact
						.setImageResource(R.drawable.ic_contacts_default_user);
		}

		return convertView;
	}

	/**
	 * Return Bitmap of Image
	 * */
	public Bitmap getByteContactPhoto(String contactId) {

		// contactId must be a numeric string. Long.parseLong throws NumberFormatException
		// otherwise, and getView does not catch it.
		Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
				Long.parseLong(contactId));
		// Appending Photo.CONTENT_DIRECTORY addresses the contact's photo row, whose PHOTO column
		// holds the image bytes.
		Uri photoUri = Uri.withAppendedPath(contactPhotoUri,
				ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		Cursor cursor = this.mContext.getContentResolver().query(photoUri,
				new String[] { ContactsContract.Contacts.Photo.PHOTO }, null, null, null);
		if (cursor == null)
			return null;

		try {
			// Only the first row is read. An empty cursor or a null blob returns null, and getView
			// then shows the default icon. The finally block closes the cursor on every path.
			if (cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(0);
				if (data != null)
					return BitmapFactory.decodeStream(new ByteArrayInputStream(
							data));
			}
		} finally {
			cursor.close();
		}

		return null;
	}

	@SuppressLint("DefaultLocale")
	private CharSequence highlight(String search) {
		// ignore case and accents
		// the same thing should have been done for the search text
		if (mKeyword.length() > 0) {
			// Decomposes to NFD, strips combining marks and lowercases the result. For example,
			// "José Ramos" becomes "jose ramos". search must not be null, because
			// Normalizer.normalize throws on null.
			String normalizedText = Normalizer
					.normalize(search, Normalizer.Form.NFD)
					.replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();

			int start = normalizedText.indexOf(mKeyword);
			if (start < 0) {
				// not found, nothing to to
				return search;
			} else {
				// highlight each appearance in the original text
				// while searching in normalized text
				Spannable highlighted = new SpannableString(search);
				while (start >= 0) {
					// Positions found in the normalized text are applied to the original text.
					// Both are clamped to its length so a shift in length cannot make setSpan
					// throw. For "José Ramos" with keyword "jos", this colours characters 0 to 3,
					// "Jos".
					int spanStart = Math.min(start, search.length());
					int spanEnd = Math.min(start + mKeyword.length(),
							search.length());

					highlighted.setSpan(new ForegroundColorSpan(Color.parseColor("#2ea0d5")),
							spanStart, spanEnd,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					// The next search starts at the end of this match, so matches never overlap.
					// For example, "aa" in "aaa" colours only the first two characters.
					start = normalizedText.indexOf(mKeyword, spanEnd);
				}

				return highlighted;
			}
		} else {
			// With an empty keyword the text is returned unchanged.
			return search;
		}
	}

	/**
	 * View Holder
	 * */
	public class ViewHolder {
		TextView textviewName;
		TextView textviewNumber;
		CheckBox checkboxMark;
		ImageView imageviewContact;
	}

	/**
	 * Selected Contact Method
	 * */
	private void getSelectedContact() {
		// Counts the checked phone contacts. With 2 checked, the label reads the hide string plus
		// " (2)" and is enabled; with 0 it is cleared and disabled. An empty or null list leaves
		// the label as it was. This method needs ContactPickerActivity.tv to be set.
		try {
			if (mContactPicker != null) {
				if (mContactPicker.size() > 0) {
					int count = 0;

					for (int i = 0; i < mContactPicker.size(); i++) {
						if (mContactPicker.get(i).isChecked()) {
							count++;
						}
					}

					if (count > 0) {
						ContactPickerActivity.tv.setText(mContext
								.getResources().getString(R.string.hide)
								+ " (" + count + ")");
						ContactPickerActivity.tv.setEnabled(true);
					} else {
						ContactPickerActivity.tv.setText("");
						ContactPickerActivity.tv.setEnabled(false);
					}
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Selected Contact for Group
	 * */
	private void getSelectedContactForGroup() {
		// Same as getSelectedContact, but it counts isMarked on the private list.
		try {
			if (mPrivateContact != null) {
				if (mPrivateContact.size() > 0) {
					int count = 0;

					for (int i = 0; i < mPrivateContact.size(); i++) {
						if (mPrivateContact.get(i).getIsMarked()) {
							count++;
						}
					}

					if (count > 0) {
						ContactPickerActivity.tv.setText(mContext
								.getResources().getString(R.string.hide)
								+ " (" + count + ")");
						ContactPickerActivity.tv.setEnabled(true);
					} else {
						ContactPickerActivity.tv.setText("");
						ContactPickerActivity.tv.setEnabled(false);
					}
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
}
