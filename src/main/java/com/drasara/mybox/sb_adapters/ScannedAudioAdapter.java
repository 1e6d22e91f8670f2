/*
 * Lists scanned audio SecretFile items, each with its title, size plus memory type, duration, a
 * cover thumbnail and a check box. Each item's checked flag is kept in the shared list. Tapping
 * the check box or the row toggles that flag, then getSelectedAudio counts the checked items in
 * the whole list and writes the count into ScannedAudioActivity's static tv label. Binding also
 * stores the loaded cover in the item as a string through Utility.BitMapToString, so getView
 * changes the items it shows.
 */
package com.drasara.mybox.sb_adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasara.mybox.R;
import com.drasara.mybox.ScannedAudioActivity;
import com.drasara.mybox.sb_objects.SecretFile;
import com.drasara.mybox.utils.LocalImageLoader;
import com.drasara.mybox.utils.Logcat;
import com.drasara.mybox.utils.Utility;

import java.util.ArrayList;

public class ScannedAudioAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	ArrayList<SecretFile> mAudios;
	LocalImageLoader imageLoader;

	private final static String TAG = "ScannedAudioAdapter";

	public class ViewHolder {
		TextView textTitle, textDuration, textSize;
		ImageView imageThumb;
		CheckBox checkThumb;
	}

	public ScannedAudioAdapter(Context context, ArrayList<SecretFile> audios) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mAudios = audios;
		// Passes ic_audio_list and false to the loader's constructor.
		imageLoader = new LocalImageLoader(mContext,
				R.drawable.ic_audio_list, false);
	}

	@Override
	public int getCount() {
		return mAudios.size();
	}

	@Override
	public Object getItem(int position) {
		return mAudios.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Unlike the other adapters, the id is the file's own id, not its position.
		return mAudios.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.audio_list_item, null);
			holder = new ViewHolder();
			holder.imageThumb = (ImageView) convertView
					.findViewById(R.id.image_thumb);
			holder.checkThumb = (CheckBox) convertView
					.findViewById(R.id.check_select);
			holder.textTitle = (TextView) convertView
					.findViewById(R.id.textview_title);
			holder.textDuration = (TextView) convertView
					.findViewById(R.id.textview_duration);
			holder.textSize = (TextView) convertView
					.findViewById(R.id.textview_size);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Logcat.e(TAG, "ScannedAudioAdapter");
		holder.textTitle.setText("" + mAudios.get(position).getFilename());
		holder.textSize.setText(mAudios.get(position).getSize() + " "
				+ mAudios.get(position).getMemoryType());
		holder.textDuration.setText(""
				+ mAudios.get(position).getDuration());

		// Sets the check box from the model on every bind, because a recycled row still holds the
		// previous item's state.
		if (mAudios.get(position).isChecked()) {
			holder.checkThumb.setChecked(true);
		} else {
			holder.checkThumb.setChecked(false);
		}
		// If the load or the string conversion throws, the exception is ignored and the item's
		// thumbnail is left unchanged.
		try {
			Bitmap coverImage =imageLoader.load(mAudios.get(position).getFullUrl(), holder.imageThumb);
			
			mAudios.get(position).setThumbnail(Utility.BitMapToString(coverImage));
		} catch (Exception e) {

		}

		// The listener is replaced on each bind and captures this position and holder. Clicking
		// the check box toggles it before onClick runs, and setting it from the model's old state
		// keeps the view and the model in step.
		holder.checkThumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAudios.get(position).isChecked()) {
					holder.checkThumb.setChecked(false);
					mAudios.get(position).setChecked(false);
				} else {
					holder.checkThumb.setChecked(true);
					mAudios.get(position).setChecked(true);
				}
				getSelectedAudio();
			}
		});
		// A tap on the row does the same toggle as the check box, so either target selects the
		// item.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAudios.get(position).isChecked()) {
					holder.checkThumb.setChecked(false);
					mAudios.get(position).setChecked(false);
				} else {
					holder.checkThumb.setChecked(true);
					mAudios.get(position).setChecked(true);
				}
				getSelectedAudio();
			}
		});
		return convertView;
	}
	/**
	 * Counts every checked item. For example, 3 of 5 checked gives the hide string followed by "
	 * (3)". A null or empty list, or zero checked items, gives the hide string alone.
	 */
	private void getSelectedAudio() {
		int count = 0;
		if (mAudios != null && mAudios.size() > 0) {
			for (int i = 0; i < mAudios.size(); i++) {
				if (mAudios.get(i).isChecked()) {
					count = count + 1;
				}
			}
			if (count > 0) {
				ScannedAudioActivity.tv.setText(mContext.getResources()
						.getString(R.string.hide) + " (" + count + ")");
			} else {
				ScannedAudioActivity.tv
						.setText(mContext.getResources().getString(R.string.hide));
			}
		} else {
			ScannedAudioActivity.tv.setText(mContext.getResources().getString(
					R.string.hide));
		}
	}
}
