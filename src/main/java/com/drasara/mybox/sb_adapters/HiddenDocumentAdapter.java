/*
 * Turns a list of SecretFile document records into list rows, choosing each row's icon from the
 * file extension. getView reuses rows through a ViewHolder in the row tag and fills title, size,
 * icon and check state from the record. The checked flags are stored on the shared SecretFile
 * objects. When Global.IS_HIDE_DOCUMENT_EDITING is set, the checkbox and the row both toggle that
 * flag and report to the AdaptersListner whether every document is checked. Otherwise a row tap
 * builds a timestamped temp path and passes the stored file to Utility.cryptoDecryptionForPlay.
 */
package com.drasara.mybox.sb_adapters;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.drasara.mybox.sb_objects.SecretDocument;
import com.drasara.mybox.sb_objects.SecretFile;
import com.drasara.mybox.utils.Logcat;
import com.drasara.mybox.utils.Utility;

import java.io.File;
import java.util.ArrayList;

public class HiddenDocumentAdapter extends BaseAdapter
{
    private static final String TAG = "HiddenDocumentAdapter";
    Context mContext;
    LayoutInflater mInflater;
    /**
     * The list is held by reference, so the caller and the click handlers share each item's
     * checked flag.
     */
    ArrayList<SecretFile> mDocuments;
    AdaptersListner adaptersListner;

    /**
     * Caches one row's child views so recycled rows avoid repeated lookups.
     */
    public class ViewHolder
    {
        ImageView imageThumb;
        CheckBox checkThumb;
        TextView textTitle;
        TextView textSize;
    }

    public HiddenDocumentAdapter(Context context, ArrayList<SecretFile> data, AdaptersListner adaptersListner)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mDocuments = data;
        this.adaptersListner = adaptersListner;
    }

    @Override
    public int getCount()
    {
        // Tracks the live list; the caller must call notifyDataSetChanged after changing it.
        return mDocuments.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mDocuments.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Row ids are the SecretFile ids.
        return mDocuments.get(position).getId();
    }

    /**
     * The lint warning is silenced because the row is inflated with a null parent, so the XML
     * root's layout params are not applied.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        // Inflates and caches views only when no recycled row is given; otherwise the holder comes
        // back from the tag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.document_list_item, null);
            holder = new ViewHolder();

            holder.imageThumb = convertView.findViewById(R.id.image_thumb);
            holder.checkThumb = convertView.findViewById(R.id.check_select);
            holder.textTitle = convertView.findViewById(R.id.textview_title);
            holder.textSize = convertView.findViewById(R.id.textview_size);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textTitle.setText("" + mDocuments.get(position).getFilename());
        // For example, size 4 and memory type "KB" show as "4 KB".
        holder.textSize.setText(mDocuments.get(position).getSize() + " " + mDocuments.get(position).getMemoryType());

        // Read only at bind time. INVISIBLE hides the box but keeps its space, so row layout does
        // not shift when edit mode changes.
        if (Global.IS_HIDE_DOCUMENT_EDITING)
           holder.checkThumb.setVisibility(View.VISIBLE);
        else
            holder.checkThumb.setVisibility(View.INVISIBLE);

        // Always reset from the model, since a recycled row may still show another document's
        // state.
        if (mDocuments.get(position).isChecked())
            holder.checkThumb.setChecked(true);
        else
            holder.checkThumb.setChecked(false);

        // The millisecond stamp is fixed at bind time, so repeated taps before a rebind use the
        // same temp path.
        final String tempUrl = Global.SDCARD_PATH + "/SecretBox/.temp/Documents/" + System.currentTimeMillis() + "_" + mDocuments.get(position).getNewFilename();

        // The icon is chosen by SecretDocument.getIconResource from the extension and set on every
        // bind, which also clears a recycled row's icon.
        holder.imageThumb.setImageResource(SecretDocument.getIconResource(mDocuments.get(position).getExtension()));

        // Reattached on each bind so the captured position matches the current item.
        holder.checkThumb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Flips the model flag, then mirrors it on the checkbox.
                if (mDocuments.get(position).isChecked())
                {
                    holder.checkThumb.setChecked(false);
                    mDocuments.get(position).setChecked(false);
                }
                else
                {
                    holder.checkThumb.setChecked(true);
                    mDocuments.get(position).setChecked(true);
                }

                // Counts checked documents across the whole list on every tap.
                int checkedCount = 0;
                for (int i = 0; i < mDocuments.size(); i++)
                {
                    if (mDocuments.get(i).isChecked())
                        checkedCount += 1;
                }

                // Reports true only when all are checked; for example, 5 of 5 gives true and 4 of
                // 5 gives false.
                if (checkedCount == mDocuments.size())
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
                // In edit mode a row tap behaves like a tap on the checkbox.
                if (Global.IS_HIDE_DOCUMENT_EDITING)
                {
                    if (mDocuments.get(position).isChecked())
                    {
                        holder.checkThumb.setChecked(false);
                        mDocuments.get(position).setChecked(false);
                    }
                    else
                    {
                        holder.checkThumb.setChecked(true);
                        mDocuments.get(position).setChecked(true);
                    }

                    int checkedCount = 0;
                    for (int i = 0; i < mDocuments.size(); i++)
                    {
                        if (mDocuments.get(i).isChecked())
                            checkedCount += 1;
                    }

                    if (checkedCount == mDocuments.size())
                        adaptersListner.categoryItemClicked(mContext, position, true);
                    else
                        adaptersListner.categoryItemClicked(mContext, position, false);
                }
                else
                {
                    // Called with the folder path without the Global.SDCARD_PATH prefix that
                    // tempUrl uses.
                    Utility.createDirectories("/SecretBox/.temp/Documents");
                    File file = null;
                    try
                    {
                        file = new File(tempUrl);
                        Uri uri = Utility.getUriForFile(mContext, file);
                        Utility.cryptoDecryptionForPlay(tempUrl, Global.SDCARD_PATH + "/SecretBox/Documents/" + mDocuments.get(position).getNewFilename(), mContext, uri, "application/*", true, mDocuments.get(position).getNewFilename(), 4);
                    }
                    catch (SecurityException ex)
                    {
                        Logcat.d(TAG, "No permission to access " + file.getAbsolutePath());
                    }
                }//End Else

            }
        }); //OnClick Ends Here

        return convertView;
    }
}
