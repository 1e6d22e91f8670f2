/*
 * List adapter that shows each group's name and two icons chosen by the group's block type. A row
 * is inflated once and its views are cached in a ViewHolder in the view's tag. Each getView call
 * rebinds the name and icons for that position. The name is concatenated onto "", so a null name
 * shows as the text "null".
 */
package com.drasara.mybox.sb_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasara.mybox.R;
import com.drasara.mybox.sb_objects.Group;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<Group> mGroupList;
	private LayoutInflater mInflater;
	
	public GroupAdapter(Context mContext , ArrayList<Group> mGroupList){
		this.mContext = mContext;
		this.mGroupList = mGroupList; 
		this.mInflater  = LayoutInflater.from(this.mContext);
	}
	
	@Override
	public int getCount() {
		return mGroupList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, not the group's own id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder  holder;
		
		// Inflates and caches views only when there is no recycled row to reuse.
		if (convertView == null) {
			
			// Get Layout
			convertView = mInflater.inflate(R.layout.group_list_item, null);
			
			// Define Item Views
			holder = new ViewHolder();			
			holder.textviewName = convertView.findViewById(R.id.textview_GroupName);
			holder.imageviewBlock = convertView.findViewById(R.id.imageview_blockimage);
			holder.imageviewGroup = convertView.findViewById(R.id.imageview_groupimage);
		    convertView.setTag(holder);
		}
		else 
		{
			 // Get holder back...much faster than inflate
			holder = (ViewHolder)convertView.getTag();
		}
		
		/**
		 * Common Method
		 * */
		
		holder.textviewName.setText(""+mGroupList.get(position).getmGroupName());
		
		// Block types 0 to 3 each set a matching group icon and block icon. Any other value sets
		// neither, so a recycled row keeps the icons of the row it showed before.
		int blockType = mGroupList.get(position).getmBlockTypeId();
				
		if(blockType == 0){
			holder.imageviewGroup.setImageResource(R.drawable.ic_group_answer_it);
			holder.imageviewBlock.setImageResource(R.drawable.ic_answerit);
		}
		
		if(blockType == 1){
			holder.imageviewGroup.setImageResource(R.drawable.ic_group_mute_it);
			holder.imageviewBlock.setImageResource(R.drawable.ic_muteit);
		}
		
		if(blockType == 2){
			holder.imageviewGroup.setImageResource(R.drawable.ic_group_autoreply);
			holder.imageviewBlock.setImageResource(R.drawable.ic_autoreply_with_message);
		}
		
		if(blockType == 3){
			holder.imageviewGroup.setImageResource(R.drawable.ic_group_hang_up);
			holder.imageviewBlock.setImageResource(R.drawable.ic_hang_up);
		}
		return convertView;
	}

	/**
	 * Caches the name view and both icon views for a recycled row.
	 */
	public class ViewHolder{
		TextView textviewName;
		ImageView imageviewGroup;
		ImageView imageviewBlock;
	}
}
