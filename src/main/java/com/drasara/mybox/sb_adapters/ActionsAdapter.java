/*
 * List adapter that shows each Actions item as a row with its name and an icon picked by its id. A
 * row is inflated once, its views are cached in a ViewHolder stored in the view's tag, and
 * recycled rows are rebound on each getView call.
 */
package com.drasara.mybox.sb_adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasara.mybox.R;
import com.drasara.mybox.sb_objects.Actions;
import com.drasara.mybox.utils.Logcat;

import java.util.ArrayList;

public class ActionsAdapter extends BaseAdapter{

	private static final String tag = "ActionsAdapter";
	private ArrayList<Actions> actions;
	private LayoutInflater mInflater ;
	private Context context;
	
	public ActionsAdapter (ArrayList<Actions> actions, Context context){
		this.actions = actions;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return actions.size();
	}

	@Override
	public Object getItem(int position) {
		return actions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so it is not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.item_list_action, null);

			holder = new ViewHolder();

			holder.textActionName = convertView.findViewById(R.id.text_action);
			holder.imageAction = convertView.findViewById(R.id.image_action);
			convertView.setTag(holder);
		} else {
			// Get holder back...much faster than inflate
			holder = (ViewHolder) convertView.getTag();
		}

		// If binding fails it is only logged, and the row is returned with whatever was bound
		// before the failure.
		try {
			// The colour is set on every call because a recycled row keeps the previous row's
			// colour. Row 0 is drawn light grey and every other row black.
			if (position == 0){
				holder.textActionName.setTextColor(context.getResources().getColor(R.color.settings_light_grey));
			}
			else {
				holder.textActionName.setTextColor(Color.BLACK);
			}
			holder.textActionName.setText(actions.get(position).getName());

			// Set Action icon

			setActionIcon(holder.imageAction, actions.get(position).getId());

		} catch (Exception e) {
			Logcat.e(tag , "getView Error : " + e.toString());

		}
		return convertView;
	}

	/** Sets the icon for the given action id.
	 * @param imageView Action imageView which needs to be set
	 * @param actionId Id of Action
	 */
	private void setActionIcon(ImageView imageView, int actionId){

		// Ids 1 to 3 each select one dropdown icon. Any other id clears the image, so a recycled
		// row never shows a stale icon.
		switch (actionId){

		case 1:
			imageView.setImageResource(R.drawable.ic_answerit_in_dropdown);
			break;
		case 2:
			imageView.setImageResource(R.drawable.ic_mute_it_in_dropdown);
			break;
		case 3:
			imageView.setImageResource(R.drawable.ic_hang_up_in_dropdown);
			break;

		default:
			imageView.setImageDrawable(null);
		}
	}

	/**
	 * Holds the row's views, looked up once when the row is inflated.
	 */
	public  class ViewHolder {
		TextView textActionName ;
		ImageView imageAction ;
	}

}
