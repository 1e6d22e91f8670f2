/*
 * Shows each Template's text in a row, using one of two row layouts chosen by the constructor.
 * getView fills textview_template in whichever layout was chosen, so both layouts need a view with
 * that id.
 */
package com.drasara.mybox.sb_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasara.mybox.R;
import com.drasara.mybox.sb_objects.Template;

import java.util.ArrayList;

public class TemplateAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Template> mTemplateList;
	private int rowTemplate;

	public TemplateAdapter(Context c, ArrayList<Template> list) {
		mContext = c;
		mTemplateList = list;
		mInflater = LayoutInflater.from(mContext);
		rowTemplate = R.layout.template_list_item;
	}

	/**
	 * This constructor always selects template_item. The boolean is never read, so true and false
	 * give the same layout.
	 */
	public TemplateAdapter(Context c, ArrayList<Template> list,
			boolean isAutoReply) {
		mContext = c;
		mTemplateList = list;
		mInflater = LayoutInflater.from(mContext);
		rowTemplate = R.layout.template_item;
	}

	public class ViewHolder {
		TextView textTemplate;
	}

	@Override
	public int getCount() {
		return mTemplateList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTemplateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not a field of the template.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(rowTemplate, null);
			holder = new ViewHolder();

			holder.textTemplate = (TextView) convertView
					.findViewById(R.id.textview_template);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Prefixing an empty string makes a null text show as the word null.
		holder.textTemplate.setText("" + mTemplateList.get(position).getText());
		return convertView;
	}

}
