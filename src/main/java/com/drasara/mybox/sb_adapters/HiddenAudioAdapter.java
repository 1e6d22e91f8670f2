/*
 * Turns a list of SecretFile audio records into list rows and reacts to taps on them. getView
 * reuses rows through a ViewHolder kept in each row's tag and fills the row from the record at
 * that position. The checked flags live on the SecretFile objects, which are shared with the
 * caller. Both click handlers and the caller read and write those flags. When
 * Global.IS_HIDE_AUDIO_EDITING is set, a tap toggles the item's flag and tells the AdaptersListner
 * whether every item is now checked. Otherwise a tap builds a temp path and hands the stored file
 * to Utility.cryptoDecryptionForPlay.
 */
package com.drasara.mybox.sb_adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasara.mybox.R;
import com.drasara.mybox.interfaces.AdaptersListner;
import com.drasara.mybox.sb_objects.Global;
import com.drasara.mybox.sb_objects.SecretFile;
import com.drasara.mybox.utils.LocalImageLoader;
import com.drasara.mybox.utils.Logcat;
import com.drasara.mybox.utils.Utility;

import java.io.File;
import java.util.ArrayList;

public class HiddenAudioAdapter extends BaseAdapter
{
    private static final String TAG = "HiddenAudioAdapter";

    Context mContext;
    LayoutInflater mInflater;
    /**
     * The same list object the caller passed in, not a copy, so changes made by the caller or by
     * the click handlers are seen on both sides.
     */
    ArrayList<SecretFile> mAudios;
    LocalImageLoader imageLoader;
    AdaptersListner adaptersListner;

    /**
     * Holds the child views of one inflated row, so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder
    {
        ImageView imageThumb;
        CheckBox checkThumb;
        TextView textTitle;
        TextView textDuration;
        TextView textSize;
    }

    public HiddenAudioAdapter(Context context, ArrayList<SecretFile> data, AdaptersListner adaptersListner)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mAudios = data;
        imageLoader = new LocalImageLoader(mContext, R.drawable.ic_audio_list, false);
        this.adaptersListner = adaptersListner;
    }

    @Override
    public int getCount()
    {
        // The count follows the live list, so after changing it the caller must call
        // notifyDataSetChanged for the list to rebind.
        return mAudios.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mAudios.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Row ids come straight from SecretFile.getId.
        return mAudios.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // views are cached; otherwise the holder is read back from the tag.
        if (convertView == null)
        {
            // Inflating with a null parent means the root view's layout params from the XML are
            // not applied.
            convertView = mInflater.inflate(R.layout.audio_list_item, null);
            holder = new ViewHolder();

            holder.imageThumb = convertView.findViewById(R.id.image_thumb);
            holder.checkThumb = convertView.findViewById(R.id.check_select);
            holder.textTitle = convertView.findViewById(R.id.textview_title);
            holder.textDuration = convertView.findViewById(R.id.textview_duration);
            holder.textSize = convertView.findViewById(R.id.textview_size);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        Logcat.e(TAG, "HiddenAudioAdapter");
        // Concatenating with "" turns the value into a String; a null filename shows as "null".
        holder.textTitle.setText("" + mAudios.get(position).getFilename());
        // Size and unit are joined with a space; for example, size 12 and memory type "MB" show as
        // "12 MB".
        holder.textSize.setText(mAudios.get(position).getSize() + " " + mAudios.get(position).getMemoryType());
        holder.textDuration.setText("" + mAudios.get(position).getDuration());

        // Visibility is read from the global flag only at bind time, so switching edit mode needs
        // the list to rebind before the checkboxes appear or vanish.
        if (Global.IS_HIDE_AUDIO_EDITING)
            holder.checkThumb.setVisibility(View.VISIBLE);
        else
            holder.checkThumb.setVisibility(View.GONE);

        // The check state is always set from the model, because a recycled row may still show the
        // previous item's state.
        if (mAudios.get(position).isChecked())
            holder.checkThumb.setChecked(true);
        else
            holder.checkThumb.setChecked(false);

        // The timestamp is taken when the row is bound, not when it is tapped, so taps between two
        // binds reuse one path.
        final String tempUrl = Global.SDCARD_PATH + "/SecretBox/.temp/Audios/" + System.currentTimeMillis() + "_" + mAudios.get(position).getNewFilename();

        // Listeners are attached again on every bind so the captured position and holder match the
        // item this row now shows.
        holder.checkThumb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The toggle reads the model flag rather than the checkbox, then sets both so they
                // agree.
                if (mAudios.get(position).isChecked())
                {
                    holder.checkThumb.setChecked(false);
                    mAudios.get(position).setChecked(false);
                }
                else
                {
                    holder.checkThumb.setChecked(true);
                    mAudios.get(position).setChecked(true);
                }

                // Counts checked items across the whole list on every tap.
                int checkedCount = 0;
                for (int i = 0; i < mAudios.size(); i++)
                {
                    if (mAudios.get(i).isChecked())
                        checkedCount += 1;
                }

                // Passes true only when all items are checked; for example, 3 of 3 gives true and
                // 2 of 3 gives false.
                if (checkedCount == mAudios.size())
                    adaptersListner.categoryItemClicked(mContext, position, true);
                else
                    adaptersListner.categoryItemClicked(mContext, position, false);
            }
        });

        //OnClicks
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // In edit mode a tap on the row does the same toggle and report as a tap on the
                // checkbox.
                if (Global.IS_HIDE_AUDIO_EDITING)
                {
                    if (mAudios.get(position).isChecked())
                    {
                        holder.checkThumb.setChecked(false);
                        mAudios.get(position).setChecked(false);
                    }
                    else
                    {
                        holder.checkThumb.setChecked(true);
                        mAudios.get(position).setChecked(true);
                    }

                    int checkedCount = 0;
                    for (int i = 0; i < mAudios.size(); i++)
                    {
                        if (mAudios.get(i).isChecked())
                            checkedCount += 1;
                    }

                    if (checkedCount == mAudios.size())
                        adaptersListner.categoryItemClicked(mContext, position, true);
                    else
                        adaptersListner.categoryItemClicked(mContext, position, false);
                }
                else
                {
                    // Called with the folder path without the Global.SDCARD_PATH prefix that
                    // tempUrl carries.
                    Utility.createDirectories("/SecretBox/.temp/Audios");

                    File file = null;
                    try
                    {
                        file = new File(tempUrl);
                        // The Uri is built from the temp path before
                        // Utility.cryptoDecryptionForPlay is called, and both are passed to it.
                        Uri uri = Utility.getUriForFile(mContext, file);
                        Logcat.e(TAG, "audio url :" + tempUrl);
                        Utility.cryptoDecryptionForPlay(tempUrl, Global.SDCARD_PATH + "/SecretBox/Audios/" + mAudios.get(position).getNewFilename(), mContext,  uri, "audio/*", true, mAudios.get(position).getNewFilename(), 3);
                    }
                    catch (SecurityException ex)
                    {
                        Logcat.e(TAG, "No permission to access " + file.getAbsolutePath());
                    }
                }//End Else
            }
        }); //OnClick Ends Here

        // The thumbnail is kept as a String and decoded by Utility.StringToBitMap.
        Bitmap bitmap = Utility.StringToBitMap(mAudios.get(position).getThumbnail());
        // The fallback icon is used when decoding returns null or the thumbnail string is empty.
        if (bitmap != null && !mAudios.get(position).getThumbnail().equals("")) {
            holder.imageThumb.setImageBitmap(bitmap);
        } else {
            // Setting the icon also replaces any bitmap left on a recycled row.
            holder.imageThumb.setImageResource(R.drawable.ic_audio_list);
        }
        return convertView;
    }
}
