/*
 * Turns a list of SecretFile video records into list rows, with thumbnails loaded by Glide from a
 * file path. getView reuses rows through a ViewHolder stored in the row tag and fills title, size,
 * duration and check state from the record. Checked flags live on the shared SecretFile objects.
 * When Global.IS_HIDE_VIDEO_EDITING is set, the checkbox and the row both toggle that flag and
 * report to the AdaptersListner whether every video is checked. Otherwise a row tap passes the
 * stored file and a fixed per-file temp path to Utility.cryptoDecryptionForPlay.
 */
package com.drasara.mybox.sb_adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drasara.mybox.R;
import com.drasara.mybox.interfaces.AdaptersListner;
import com.drasara.mybox.sb_objects.Global;
import com.drasara.mybox.sb_objects.SecretFile;
import com.drasara.mybox.utils.LocalImageLoader;
import com.drasara.mybox.utils.Logcat;
import com.drasara.mybox.utils.Utility;

import java.io.File;
import java.util.ArrayList;

public class HiddenVideoAdapter extends BaseAdapter
{
    private static final String TAG = "HiddenVideoAdapter";
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Held by reference, so the checked flags are shared with the caller.
     */
    ArrayList<SecretFile> mVideos;
    LocalImageLoader imageLoader;
    AdaptersListner adaptersListner;

    /**
     * Caches one row's child views; this layout also has a cloud icon, which getView always hides.
     */
    public class ViewHolder
    {
        ImageView imageThumb;
        CheckBox checkThumb;
        TextView textTitle;
        TextView textDuration;
        ImageView imageCloud;
        TextView textSize;
    }

    public HiddenVideoAdapter(Context context, ArrayList<SecretFile> data, AdaptersListner adaptersListner)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mVideos = data;
        imageLoader = new LocalImageLoader(mContext, R.drawable.default_video2, true);
        this.adaptersListner = adaptersListner;
    }

    @Override
    public int getCount()
    {
        // Follows the live list; the caller must call notifyDataSetChanged after changing it.
        return mVideos.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mVideos.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return mVideos.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        // Inflates and caches views only when there is no recycled row; otherwise the holder comes
        // back from the tag.
        if (convertView == null)
        {
            // A null parent means the XML root's layout params are not applied.
            convertView = mInflater.inflate(R.layout.video_list_item, null);
            holder = new ViewHolder();
            holder.imageThumb = convertView.findViewById(R.id.image_thumb);
            holder.checkThumb = convertView.findViewById(R.id.check_select);
            holder.textTitle = convertView.findViewById(R.id.textview_title);
            holder.textDuration = convertView.findViewById(R.id.textview_duration);
            holder.textSize = convertView.findViewById(R.id.textview_size);
            holder.imageCloud = convertView.findViewById(R.id.image_cloud);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textTitle.setText("" + mVideos.get(position).getFilename());
        // For example, size 250 and memory type "MB" show as "250 MB".
        holder.textSize.setText(mVideos.get(position).getSize() + " " + mVideos.get(position).getMemoryType());
        holder.textDuration.setText("" + mVideos.get(position).getDuration());

        // Always reset from the model, because a recycled row may still show another video's
        // state.
        if (mVideos.get(position).isChecked())
        {
            holder.checkThumb.setChecked(true);
        }
        else
        {
            holder.checkThumb.setChecked(false);
        }

        // Hidden on every bind, so no row ever shows the cloud icon.
        holder.imageCloud.setVisibility(View.GONE);

        // Reattached on each bind so the captured position matches the current item.
        holder.checkThumb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The checkbox toggle decides from the model flag and then mirrors it on the view.
                if (mVideos.get(position).isChecked())
                {
                    mVideos.get(position).setChecked(false);
                    holder.checkThumb.setChecked(false);
                }
                else
                {
                    mVideos.get(position).setChecked(true);
                    holder.checkThumb.setChecked(true);
                }

                // Counts checked videos across the whole list on every tap.
                int checkedCount = 0;
                for (int i = 0; i < mVideos.size(); i++)
                {
                    if (mVideos.get(i).isChecked())
                        checkedCount += 1;
                }

                // True only when every video is checked; for example, 2 of 2 gives true and 1 of 2
                // gives false.
                if (checkedCount == mVideos.size())
                    adaptersListner.categoryItemClicked(mContext, position, true);
                else
                    adaptersListner.categoryItemClicked(mContext, position, false);
            }
        });

        // Visibility follows the global flag only at bind time, so changing edit mode needs a
        // rebind.
        if (Global.IS_HIDE_VIDEO_EDITING)
        {
            holder.checkThumb.setVisibility(View.VISIBLE);
        }
        else
            holder.checkThumb.setVisibility(View.GONE);

        // Unlike the audio and document rows, there is no timestamp here, so every tap on the same
        // video uses the same temp path.
        final String tempUrl = Global.SDCARD_PATH + "/SecretBox/.temp/Videos/" + mVideos.get(position).getNewFilename();

        //OnClicks
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (Global.IS_HIDE_VIDEO_EDITING)
                {
                    // The row toggle decides from the checkbox's displayed state, which bind set
                    // from the model flag.
                    if (holder.checkThumb.isChecked())
                    {
                        mVideos.get(position).setChecked(false);
                        holder.checkThumb.setChecked(false);
                    }
                    else
                    {
                        mVideos.get(position).setChecked(true);
                        holder.checkThumb.setChecked(true);
                    }

                    int checkedCount = 0;
                    for (int i = 0; i < mVideos.size(); i++)
                    {
                        if (mVideos.get(i).isChecked())
                            checkedCount += 1;
                    }

                    if (checkedCount == mVideos.size())
                        adaptersListner.categoryItemClicked(mContext, position, true);
                    else
                        adaptersListner.categoryItemClicked(mContext, position, false);
                }
                else
                {
                    // Called with the folder path without the Global.SDCARD_PATH prefix that
                    // tempUrl carries.
                    Utility.createDirectories("/SecretBox/.temp/Videos");
                    File file = null;
                    try
                    {
                        file = new File(tempUrl);
                        Uri uri = Utility.getUriForFile(mContext, file);
                        Logcat.e(TAG, "video url :" + tempUrl);
                        Utility.cryptoDecryptionForPlay(tempUrl, Global.SDCARD_PATH + "/SecretBox/Videos/" + mVideos.get(position).getNewFilename(), mContext, uri, "video/*", true, mVideos.get(position).getNewFilename(), 2);
                    }
                    catch (SecurityException ex)
                    {
                        Logcat.d(TAG, "No permission to access " + file.getAbsolutePath());
                    }
                }//End Else
            }
        }); //OnClick Ends Here

        // The thumbnail is stored as a path, and the "file:" prefix makes Glide load it as a local
        // file. default_video2 shows while loading and when loading fails. Glide loads
        // asynchronously and binds the request to the ImageView, so a recycled row drops the old
        // request.
        Glide
                .with(mContext)
                .load("file:" + mVideos.get(position).getThumbnail())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_video2)
                        .error(R.drawable.default_video2))
                .into(holder.imageThumb);

        return convertView;
    }
}
