/*
 * Supplies grid cells for a list of SecretFile items. Each cell shows the item's id, a thumbnail
 * that Glide loads from the temp images directory, and overlays for the item's selection and edit
 * state. The constructor keeps a reference to the caller's list, then sets the column count and
 * item height. setItemHeight rebuilds the shared layout params that getView applies to each
 * thumbnail. getView reads the global editing flag and each item's checked flag on every bind, so
 * the overlays follow those values whenever rows are rebound.
 */
package com.drasara.mybox.sb_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drasara.mybox.R;
import com.drasara.mybox.sb_objects.Global;
import com.drasara.mybox.sb_objects.SecretFile;
import com.drasara.mybox.utils.Logcat;
import com.drasara.mybox.utils.Utility;

import java.util.ArrayList;

public class HideImageAdapter extends BaseAdapter {
	private ArrayList<SecretFile> mGridImageList;
	private Context mContext;
	private LayoutInflater mInflater;
	private RelativeLayout.LayoutParams mImageViewLayoutParams;

	/**
	 * mItemHeight starts at 0. The constructor's setItemHeight call therefore replaces the
	 * MATCH_PARENT params built there for any nonzero height, while a height of 0 returns early
	 * and keeps full-height params.
	 */
	private int mItemHeight = 0;
	private int mNumColumns = 0;

	private final static String TAG = "HideImageAdapter";

	public HideImageAdapter(Context c, ArrayList<SecretFile> list,
			int mNumColumns, int height) {
		mContext = c;
		mGridImageList = list;
		mInflater = LayoutInflater.from(mContext);
		Logcat.e(TAG, "HideImageAdapter constructor");
		mImageViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		setNumColumns(mNumColumns);
		setItemHeight(height);
	}

	/**
	 * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	public class ViewHolder {
		TextView textviewId;
		ImageView imageviewImage;
		ImageView imageviewUncheck,imageCloud;
		RelativeLayout relativeLayoutSelect;
	}

	@Override
	public int getCount() {
		return mGridImageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGridImageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row gets the current shared params at inflation. A recycled row keeps whatever
		// params it had until the height check below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_hide_images_list_item,
					null);
			holder = new ViewHolder();
			holder.textviewId = (TextView) convertView
					.findViewById(R.id.textviewId);
			holder.imageviewImage = (ImageView) convertView
					.findViewById(R.id.imageview_image);
			holder.relativeLayoutSelect = (RelativeLayout) convertView
					.findViewById(R.id.relatvie_selectimage);
			holder.imageviewUncheck = (ImageView) convertView
					.findViewById(R.id.uncheck);
			holder.imageCloud = convertView.findViewById(R.id.image_cloud);

			holder.imageviewImage.setLayoutParams(mImageViewLayoutParams);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			holder.textviewId.setText("" + mGridImageList.get(position).getId());

			// Reapplies the params only when the heights differ. For example, a row inflated at
			// height 150 and rebound after setItemHeight(200) has 150 != 200, so it takes the new
			// params.
			if (holder.imageviewImage.getLayoutParams().height != mItemHeight) {
				holder.imageviewImage.setLayoutParams(mImageViewLayoutParams);
			}
			Logcat.e(TAG, "getView: " + position);
			// While the global editing flag is set, every cell shows the uncheck marker. The cloud
			// icon is hidden on every bind.
			if (Global.IS_HIDE_IMAGE_EDITING) {
				holder.imageviewUncheck.setVisibility(View.VISIBLE);
			} else {
				holder.imageviewUncheck.setVisibility(View.GONE);
			}
			holder.imageCloud.setVisibility(View.GONE);
			String url = Global.SDCARD_PATH + "/SecretBox/Images/"
					+ mGridImageList.get(position).getNewFilename();
			String tempUrl = Global.SDCARD_PATH + Utility.getTempImagesDir(mContext) + "/"
					+ mGridImageList.get(position).getNewFilename();
			// INVISIBLE keeps the overlay's space in the layout, whereas GONE would remove it.
			if (mGridImageList.get(position).isChecked()) {
				holder.relativeLayoutSelect.setVisibility(View.VISIBLE);
			} else {
				holder.relativeLayoutSelect.setVisibility(View.INVISIBLE);
			}

			Logcat.e(TAG, "temp url :" + tempUrl);
				try{
					// Loads the temp file with a "file:" prefix, resized to an mItemHeight square
					// and center-cropped. default_image shows while loading and on error.
					Glide.with(mContext)
							.load("file:" + tempUrl)
							.apply(new RequestOptions()
					.override(mItemHeight, mItemHeight)
					.centerCrop()
					.placeholder(R.drawable.default_image)
							.error(R.drawable.default_image)).into(holder.imageviewImage);

			}catch(Exception e){
					e.printStackTrace();
				}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Does nothing when the height is unchanged. Otherwise it builds new full-width params at the
	 * given height, which existing rows pick up only the next time getView binds them.
	 */
	public void setItemHeight(int height) {
		if (height == mItemHeight) {
			return;
		}
		mItemHeight = height;
		mImageViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, mItemHeight);
	}

	/**
	 * The column count is only stored and returned, and no code in this class reads it for layout.
	 */
	public void setNumColumns(int numColumns) {
		mNumColumns = numColumns;
	}

	public int getNumColumns() {
		return mNumColumns;
	}
}
