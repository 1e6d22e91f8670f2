/*
 * Binds PrivateContacts rows to contact_list_item views, showing the name, number, id, a photo
 * from the device contacts provider, and an icon chosen by block type. The two-argument
 * constructor sets type 0, which gives plain text. The four-argument constructor stores a type and
 * a keyword, and any nonzero type sends the name and number through highlight, which colors
 * keyword matches. getByteContactPhoto queries the provider on every bind of every row.
 */
package com.drasara.mybox.sb_adapters;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.drasara.mybox.R;
import com.drasara.mybox.sb_objects.PrivateContacts;

import java.io.ByteArrayInputStream;
import java.text.Normalizer;
import java.util.ArrayList;

public class PrivateContactAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<PrivateContacts> mContactList;
	/**
	 * A value of 0 means plain text. Any other value turns on highlighting with mKeyword.
	 */
	private int mType;
	private String mKeyword;
	

	public PrivateContactAdapter(Context mContext,
			ArrayList<PrivateContacts> mContactList) {
		this.mContext = mContext;
		this.mContactList = mContactList;
		mInflater=LayoutInflater.from(this.mContext);
		// Type 0 keeps getView from calling highlight, which reads mKeyword, a field this
		// constructor does not set.
		this.mType=0;
		
		
	}
	public PrivateContactAdapter(Context mContext,
			ArrayList<PrivateContacts> mContactList,int mType,String mKeyword) {
		this.mContext = mContext;
		this.mContactList = mContactList;
		mInflater=LayoutInflater.from(this.mContext);
		// highlight does not lowercase or strip accents from the keyword, so it only matches if it
		// is already in that form. An uppercase keyword never matches.
		this.mKeyword=mKeyword;
		this.mType=mType;
		
	}
	public class ViewHolder {
		TextView textviewId, textviewName, textviewNumber;
		ImageView imageviewContact, imageviewBlock;
	}
	
	@Override
	public int getCount() {
		return mContactList.size();
	}

	@Override
	public Object getItem(int position) {
		return mContactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contact_list_item, null);
			holder = new ViewHolder();
			holder.textviewName = (TextView) convertView
					.findViewById(R.id.textview_contactName);
			holder.textviewNumber = (TextView) convertView
					.findViewById(R.id.textview_contactNumber);
			holder.imageviewContact = (ImageView) convertView
					.findViewById(R.id.imageview_contactpic);
			holder.imageviewBlock = (ImageView) convertView
					.findViewById(R.id.imageview_blockimage);
			holder.textviewId = (TextView) convertView
					.findViewById(R.id.textviewContactId);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(mType==0){
			holder.textviewName.setText("" + mContactList.get(position).getUserName());
			holder.textviewNumber.setText("" + mContactList.get(position).getNumber());
		}else{
			holder.textviewName.setText(highlight(mContactList.get(position).getUserName()));
			holder.textviewNumber.setText(highlight(mContactList.get(position).getNumber()));
		}
		
		holder.textviewId.setText("" + mContactList.get(position).getId());
		
		// Runs a provider query synchronously on each bind. A null result falls back to the
		// default user icon.
		Bitmap myBitmap =getByteContactPhoto(mContactList.get(position).getPhoneContactId());
		if (myBitmap!= null) {
			holder.imageviewContact.setImageBitmap(myBitmap);
		} else {
			holder.imageviewContact
					.setImageResource(R.drawable.ic_contacts_default_user);
		}

		// Types 0 to 3 each set an icon. Any other value leaves the icon the recycled row showed
		// before.
		int blockType = mContactList.get(position).getBlockTypeId();
		if (blockType == 0) {
			holder.imageviewBlock.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_answerit));
		}
		if (blockType == 1) {
			holder.imageviewBlock.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_muteit));
		}
		if (blockType == 2) {
			holder.imageviewBlock.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_autoreply_with_message));
		}
		if (blockType == 3) {
			holder.imageviewBlock.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_hang_up));
		}
		return convertView;
	}

	/**
	 * Parses the id, appends the photo directory to the contact URI, queries the PHOTO column, and
	 * decodes the first row's blob. It returns null if the id is not a number, the cursor is null,
	 * there is no row, or the blob is null. The finally block closes the cursor even when the
	 * return happens inside it.
	 */
	public Bitmap getByteContactPhoto(String contactId) {
		try{
		Uri contactUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
		Uri photoUri = Uri.withAppendedPath(contactUri,
				ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		Cursor cursor = mContext.getContentResolver().query(photoUri,
				new String[] { ContactsContract.Contacts.Photo.PHOTO }, null,
				null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(0);
				if (data != null) {
					ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
					 return BitmapFactory.decodeStream(inputStream);
				}
			}
		}finally {
			cursor.close();
		}
		
		}catch(NumberFormatException e){
			e.printStackTrace();	
		}
		return null;
	}

	/**
	 * Strips accents and lowercases the text, then colors each match of mKeyword at the same
	 * offsets in the original. For example, "José" normalizes to "jose", and keyword "se" is found
	 * at 2, so span 2..4 covers "sé".
	 */
	@SuppressLint("NewApi")
	private CharSequence highlight(String search) {
		// ignore case and accents
		// the same thing should have been done for the search text
		if (mKeyword.length() > 0)
		{
			String normalizedText = Normalizer.normalize(search,
					Normalizer.Form.NFD)
					.replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
					.toLowerCase();

			int start = normalizedText.indexOf(mKeyword);

			if (start < 0)
			{
				// not found, nothing to do
				return search;
			} else
			{
				// highlight each appearance in the original text
				// while searching in normalized text
				Spannable highlighted = new SpannableString(search);
				while (start >= 0)
				{
					// The normalized text can differ in length from the original, so both ends are
					// clamped to the original's length.
					int spanStart = Math.min(start, search.length());
					int spanEnd = Math.min(start + mKeyword.length(), search.length());
					highlighted.setSpan(new ForegroundColorSpan(Color
							.parseColor("#2ea0d5")), spanStart, spanEnd,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The search resumes after the previous match in the normalized text, so
					// highlighted spans never overlap.
					start = normalizedText.indexOf(mKeyword, start + mKeyword.length());
				}
				return highlighted;
			}
		}else{
			return search;
		}

		
		
	}

}
