/*
 * Pages through a list of SecretFile images, creating one new ScaleImageView per page and handing
 * the file's temp-directory path to SdcardImageLoader, which is given default_image at
 * construction. instantiateItem returns the view itself as the page key. That is why
 * isViewFromObject compares by identity and destroyItem removes that same object from the
 * container.
 */
package com.drasara.mybox.sb_adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drasara.mybox.R;
import com.drasara.mybox.sb_objects.Global;
import com.drasara.mybox.sb_objects.SecretFile;
import com.drasara.mybox.utils.Logcat;
import com.drasara.mybox.utils.ScaleImageView;
import com.drasara.mybox.utils.SdcardImageLoader;
import com.drasara.mybox.utils.Utility;

import java.util.ArrayList;

public class ImageSlideShowAdapter extends PagerAdapter {
	private ArrayList<SecretFile> mImageList;
	private Context mContext;
	private SdcardImageLoader imageLoader;
	private final static String TAG = "ImageSlideShowAdapter";

	public ImageSlideShowAdapter(Context mContext,
			ArrayList<SecretFile> mPhotoList) {
		this.mContext = mContext;
		this.mImageList = mPhotoList;
		imageLoader = new SdcardImageLoader(this.mContext,
				R.drawable.default_image);

	}

	@Override
	public int getCount() {
		// If size() throws, for example on a null list, the pager reports zero pages.
		try {
			return mImageList.size();
		} catch (Exception e) {
			return 0;
		}

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		ScaleImageView imageView = new ScaleImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		// Only the temp path is passed to the loader. This path is just logged.
		String url = Global.SDCARD_PATH + "/SecretBox/Images/"
				+ mImageList.get(position).getNewFilename();
		String tempUrl = Global.SDCARD_PATH + Utility.getTempImagesDir(mContext) + "/"
				+ mImageList.get(position).getNewFilename();
		Logcat.e(TAG, "fileName :" + mImageList.get(position).getNewFilename());
		Logcat.e(TAG, "url :" + url);
		Logcat.e(TAG, "tempUrl :" + tempUrl);
		// Any exception from the loader is swallowed, so the page is still added and returned.
		try {
			imageLoader.load(tempUrl, imageView,mContext);
		} catch (Exception e) {
		}

		// Pages are found through the returned object rather than by child index, so inserting at
		// index 0 does not affect lookup.
		container.addView(imageView, 0);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((ImageView) object);
	}
}
