package com.drasara.mybox;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drasara.mybox.database.DatabaseFunctions;
import com.drasara.mybox.sb_adapters.ActionsAdapter;
import com.drasara.mybox.sb_adapters.TemplateAdapter;
import com.drasara.mybox.sb_objects.Actions;
import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.sb_objects.Template;
import com.drasara.mybox.utils.Logcat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 
 * This AddGroup Activity is used to add a new Group.
 * you can select a blocking option and a message template for the group.
 * 
 */
public class SBAddGroupActivity extends AppCompatActivity 
{
	private final static String TAG="SBAddGroupActivity";
	private ActionBar mActionBar;
	/**
	 * EditText to show Group name
	 */
	public EditText edittextGroup;
	/**
	 * Spinner to show Incoming actions list
	 */
	public Spinner spinnerAction;
	/**
	 * TextView to show current assigned message to group
	 */
	public TextView textviewTemplate;
	/**
	 * ImageView to add or update a template
	 */
	public ImageView imageAdd;
	/**
	 * EditText to type message to add or update template
	 */
	public EditText edittextTemplate;
	/**
	 * ListView to show all existing templates or message
	 */
	public ListView listviewTemplate;
	/**
	 * RelativeLayout to add templates
	 */
	public RelativeLayout relativeCustomMessage;
	/**
	 * Blocking options Id which will select from the list
	 */
	private int mBlockOption;
	/**
	 * Selected Group Id 	
	 */
	public int mGroupId;
	/**
	 * When true, the add button updates the template at mPosition instead of saving a new one. Set
	 * by the Edit option and cleared only after a successful update.
	 */
	private Boolean update = false;
	/**
	 * Selected Template ID
	 */
	protected int mTemplateId = -1;
	/**
	 * Index into mTemplatesList of the last long-pressed item, read later by edit, delete and
	 * update. It is kept as a position, so a reload that reorders the list makes it point at
	 * another template.
	 */
	private int mPosition = -1;
	public ArrayList<Template> mTemplatesList;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try
		{
			// The locale must be applied before setContentView so the inflated layout uses the
			// chosen language's strings.
			setLocale();
			setContentView(R.layout.activity_add_group);
			try
			{
				// A failure to open the database is ignored and the views are still set up.
				DatabaseFunctions.openDB(this);
			}
			catch(Exception e)
			{
				
			}
			initGlobals();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void setLocale() {
		Logcat.e(TAG, "setLocale: ");
		try {
			String lang = PreferenceData.getStringPref("language", this);
			Logcat.e(TAG, "setLocale: language: " + lang);
			if (lang != null && lang.length() > 0) {
				Locale locale = new Locale(lang);
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(
						config,
						getBaseContext().getResources().getDisplayMetrics());
			} else {
				Logcat.e(TAG, "setLocale: else: ");
				// With no stored language the current default is saved, so later launches take the
				// first branch.
				lang = Locale.getDefault().getLanguage();
				PreferenceData.setStringPref("language", this, lang);
			}
		}catch (Exception e){

		}
	}

	private void initGlobals() {
		try
		{
			// Getting Actionbar and setting Actionbar Title			
			mActionBar=getSupportActionBar();
			mActionBar.setTitle(R.string.add_group);
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}catch(Throwable t)
		{
		   	
		}
	   try
	   {
		   // Initializing all layout views
		   	relativeCustomMessage=(RelativeLayout)findViewById(R.id.relative_custom_message);
			edittextGroup=(EditText)findViewById(R.id.edittext_Groupname);
			spinnerAction=(Spinner)findViewById(R.id.spinner_action);
			textviewTemplate=(TextView)findViewById(R.id.textviewTemplate);
			imageAdd=(ImageView)findViewById(R.id.button_addtemplate);
			edittextTemplate=(EditText)findViewById(R.id.edittext_template);
			listviewTemplate=(ListView)findViewById(R.id.listview_template);
			relativeCustomMessage.setVisibility(View.GONE);
			textviewTemplate.setVisibility(View.GONE);
			// Setting up spinner 
			setupSpinner();
			// onClick will show custom message layout
			textviewTemplate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try
					{
						relativeCustomMessage.setVisibility(View.VISIBLE);
						setUpCustomMessageRelativeLayout();
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			// Onclick will add or update new template
			imageAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try
					{
						
						if(update)
						{
							updateTemplate();
						}
						else
						{
							saveTemplate();
						}
					}catch(Exception E)
					{
						E.printStackTrace();
					}
				}
			});
			// Click on listview item to select template for the group
			listviewTemplate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position,
						long rowid) {
					try
					{
						
						mTemplateId=mTemplatesList.get(position).getId();
						textviewTemplate.setVisibility(View.VISIBLE);
						// Shown without the message prefix that the spinner and setTemplateId add.
						textviewTemplate.setText(mTemplatesList.get(position).getText().toString());
						relativeCustomMessage.setVisibility(View.GONE);
					
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			// Long press on item will open action dialog 
			listviewTemplate.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override 
				public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
					try{
						Logcat.e(TAG, "is Custom: " + mTemplatesList.get(position).isCustomTemplate());
						// Only custom templates can be edited or deleted.
						if(!mTemplatesList.get(position).isCustomTemplate()){
							Toast.makeText(SBAddGroupActivity.this, R.string.You_cannot_edit_or_delete_this_message_because_its_not_custom, Toast.LENGTH_LONG).show();
						}
						else{
							openActionDialog(position);
						}
					}catch (Resources.NotFoundException ex) {
						ex.printStackTrace();
					}
					// The long press is consumed, so the item click listener does not also run.
					return true;
				}
			});
	   }
	   catch(Exception e)
	   {
		   e.printStackTrace();
	   }
	}
	/**
	 * This function adds the Save action to the Action bar
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) 
	{
		try
		{
			// The Save item uses a custom action view, so its clicks go to this listener rather
			// than to onOptionsItemSelected.
			TextView textSave = new TextView(this);
			textSave.setText(getString(R.string.save));
			textSave.setTextColor(getResources().getColor(R.color.white));
			textSave.setPadding(0, 0, 25, 0);
			textSave.setTypeface(null, Typeface.BOLD);
			textSave.setTextSize(18);
			menu.add(0, R.id.actionBarTextSave, 1, R.string.save).setActionView(textSave)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);		

			textSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try
					{
					// If groupname is empty then display Group name message else goto add new Group
					if(edittextGroup.getText().toString().trim().length()>0)
					{
					// The message option cannot be saved without a chosen template; the toast
					// keeps the activity open so one can be picked.
					if(mBlockOption==2&&mTemplateId<=0)
					{
						Toast.makeText(SBAddGroupActivity.this,getResources().getString(R.string.Please_select_message), Toast.LENGTH_LONG).show();
					}
					else
					{
						if(DatabaseFunctions.saveGroup(edittextGroup.getText().toString().trim(),mTemplateId,mBlockOption))
						{
							Logcat.e(TAG, "Save Group saved");
										
						}
						else
						{
							Logcat.e(TAG, "Save Group Not Save");
						}
						// The activity closes whether or not saveGroup succeeded; the outcome is
						// only logged.
						finish();
					}	
					}
					else
					{
					Toast.makeText(SBAddGroupActivity.this, getResources().getString(R.string.Please_enter_Group_Name),Toast.LENGTH_LONG).show();		
					}
					}catch(Resources.NotFoundException e)
					{
						e.printStackTrace();
					}
				}});
		}catch(Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * This onOptions item will call when user click on back press from Action bar
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		// The up arrow enabled in initGlobals arrives here.
		case android.R.id.home:
			// Closing activity
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * This function will use to setup action list Spinner
	 */
	private void setupSpinner()
	{
		ActionsAdapter actionsAdapter=new ActionsAdapter(Actions.getActions(this), this);
		spinnerAction.setAdapter(actionsAdapter);
		// Setting up onitem select listener
		spinnerAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,int position,
					long row) {

				try
				{
				//call is 0
				relativeCustomMessage.setVisibility(View.GONE);
				// Positions 0 to 3 map one-to-one onto mBlockOption; any other position leaves the
				// previous option in place.
				if(position==0)
				{
				textviewTemplate.setVisibility(View.GONE);
				mBlockOption=0;
				}
				//Missed call 1
				if(position==1)
				{
				textviewTemplate.setVisibility(View.GONE);
				mBlockOption=1;
				}
				//msg
				if(position==2)
				{
				mBlockOption=2;
				relativeCustomMessage.setVisibility(View.VISIBLE);
				setUpCustomMessageRelativeLayout();
				// A template chosen earlier is shown again, its text read fresh from the database;
				// an empty result clears the label.
				if(mTemplateId>0)
				{
					textviewTemplate.setVisibility(View.VISIBLE);
					String value=DatabaseFunctions.getTemplateMessage(mTemplateId);
					if(value.length()>0)
					{
					textviewTemplate.setText(getResources().getString(R.string.message)+""+value);	
					}
					else
					{
					textviewTemplate.setText("");	
					}
				}
				else
				{
				textviewTemplate.setVisibility(View.GONE);	
				}
				}
				//Missed msg
				if(position==3)
				{
				textviewTemplate.setVisibility(View.GONE);	
				mBlockOption=3;
				}
				}catch(Resources.NotFoundException e)
				{
					e.printStackTrace();
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {
			}
		});	
	}
	/**
	 * This function will use to set group name
	 * @param groupName
	 */
	public void setGroupName(String groupName)
	{
		// String concatenation turns a null name into the text "null".
		edittextGroup.setText(groupName);
	}
	/**
	 * this function will use to set incoming action id
	 * @param id
	 */
	public void setInCommingAction(int id)
	{
		// The id is used directly as the spinner position, so action ids must match positions 0 to
		// 3 in the adapter from Actions.getActions.
		spinnerAction.setSelection(id);
	}
	/**
	 * This function will use to set Group id
	 * @param id
	 */
	public void setGroupId(int id)
	{
		mGroupId=id;
	}
	/**
	 * This function will use to set template id
	 * @param id
	 */
	public void setTemplateId(int id)
	{
		// Ids of 0 or less leave the template label hidden.
		textviewTemplate.setVisibility(View.GONE);	
		mTemplateId=id;
		if(mTemplateId>0)
		{
			textviewTemplate.setVisibility(View.VISIBLE);
			String value=DatabaseFunctions.getTemplateMessage(mTemplateId);
			textviewTemplate.setText(getResources().getString(R.string.message)+""+value);
		}
	}
	/**
	 * This function will use to load the templates for the custom message relative layout
	 */
	private void setUpCustomMessageRelativeLayout()
	{
		// Every call starts a new task with its own progress dialog; it runs on choosing the
		// message option and on tapping the template text.
		new GetTemplateList().execute();	
	}
	/**
	 * AsyncTask thread to get all templates list to display in listview templates
	 */
	private class GetTemplateList extends AsyncTask<String, Integer, ArrayList<Template>>
	{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(SBAddGroupActivity.this);
			pd.setTitle(getResources().getString(R.string.Get_message));
	        pd.setMessage(getResources().getString(R.string.please_wait));
	        // The dialog cannot be dismissed by the user, so input is blocked until onPostExecute
	        // dismisses it.
	        pd.setCancelable(false);
	        pd.setCanceledOnTouchOutside(false);
	        pd.show();
			super.onPreExecute();
		}
		@Override
		protected ArrayList<Template> doInBackground(String... params) {
			try
			{
				return DatabaseFunctions.getTemplates();
			}
			catch(Exception e)
			{
				// Any database error becomes null, which onPostExecute treats like an empty list.
				return null;
			}
		}
		@Override
		protected void onPostExecute(ArrayList<Template> templates) {
			try
			{
				pd.dismiss();
				// A null or empty result keeps the earlier mTemplatesList and adapter, so the
				// ListView shows what it showed before.
				if(templates!=null&&templates.size()>0)
				{
					mTemplatesList=templates;
					setTemplateList();
				}
				
			}
			catch(Exception e)
			{
				Logcat.e(TAG, "Get Template List Dialog: "+ e.toString());
			}
			super.onPostExecute(templates);
		}
	}
	/**
	 * This function will use to set all existing templates in ListView
	 * which will display in custom message relativelayout
	 */
	public void setTemplateList()
	{
		try
		{
		TemplateAdapter templateListAdapter = new TemplateAdapter(this,mTemplatesList);
		listviewTemplate.setAdapter(templateListAdapter);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * This function will use to open action dialog on long press on listview item 
	 * @param position
	 */
	private void openActionDialog(int position)
	{
	mPosition=position;
	List<String> arraylist = Arrays.asList(getResources().getString(R.string.edit_option),getResources().getString(R.string.delete_option));
	// The dialog items are built from the same resource strings that onClick compares against, so
	// the edit and delete checks match.
	final CharSequence[] items = arraylist.toArray(new CharSequence[arraylist.size()]);		
	AlertDialog.Builder alert = new AlertDialog.Builder(this);
	// Setting Dialog Title
	alert.setTitle(R.string.actions);	
	alert.setItems(items, new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int item) {
		
	try{
	// If user select edit it will put the message text in the template field for editing
	if(items[item].equals(getResources().getString(R.string.edit_option)))
	{
		// Edit only fills the field and arms update; the change is written when the add button is
		// pressed.
		edittextTemplate.setText(""+mTemplatesList.get(mPosition).getText());
		update=true;
	}
	// If user select Delete it will open Delete messages dialog
	if(items[item].toString().equalsIgnoreCase(getResources().getString(R.string.delete_option)))
	{
	new AlertDialog.Builder(SBAddGroupActivity.this)
	.setMessage(getResources().getString(R.string.are_you_sure_to_delete_this_message))
	.setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
	.setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
	}
	}catch(Resources.NotFoundException e)
	{
		e.printStackTrace();
	}
	
	}
	});
	
	// Displaying the alert dialog
	alert.create().show();
	
	}
	/**
	 * This function will use to add template in database
	 */
	public void saveTemplate()
	{
		try
		{
		// Only an empty string is rejected; whitespace-only text is saved unchanged.
		String text=edittextTemplate.getText().toString();
		if(text.length()==0)
		{
		Toast.makeText(this, R.string.Please_set_message,Toast.LENGTH_LONG).show();	
		}
		else
		{
			
			if(DatabaseFunctions.saveTemplate(text,true))
			{
			edittextTemplate.setText("");	
			// Reload so the new template appears in the list.
			new GetTemplateList().execute();
			}
			else
			{
			Toast.makeText(this, R.string.Unable_to_Save,Toast.LENGTH_LONG).show();		
			}
		}
		}catch(Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * This function will use to Delete new template or message from list
	 * if template is not assigned to any contact then delete template from database 
	 * else display error message as template already assigned to contact
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	        	
	                try
	                {
	                	// A template still assigned to a contact is never deleted.
	                	if(DatabaseFunctions.isTemplateAssign(mTemplatesList.get(mPosition).getId()))
	                	{
	                	Toast.makeText(SBAddGroupActivity.this, R.string.You_cannot_delete_this_template_because_its_assigned_to_contact, Toast.LENGTH_LONG).show();		                	
	                	}
	                	else
	                	{
	                		if(DatabaseFunctions.deleteTemplate(mTemplatesList.get(mPosition).getId()))
	                		{
	                		Toast.makeText(SBAddGroupActivity.this, R.string.message_Deleted, Toast.LENGTH_LONG).show();		                	
	                		// Reload so the deleted template leaves the list.
	                		new GetTemplateList().execute();
	                		}
	                		else
	                		{
	                		Toast.makeText(SBAddGroupActivity.this, R.string.message_Not_Delete, Toast.LENGTH_LONG).show();		                	
	                		}
	                	}
	       
	                }catch(Resources.NotFoundException e)
	                {
	                	e.printStackTrace();
	                }
	     
	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	              break;
	        }
	    }
	};
	/**
	 * This function will use to UpdateTemplate
	 */
	private void updateTemplate()
	{
		try
		{
		String text=edittextTemplate.getText().toString();
		if(text.length()==0)
		{
		Toast.makeText(this, R.string.Please_set_message,Toast.LENGTH_LONG).show();	
		}
		else
		{
			// Updates whichever template now sits at mPosition in the current list.
			if(DatabaseFunctions.updateTemplate(mTemplatesList.get(mPosition).getId(),text))
			{
			edittextTemplate.setText("");
			update=false;
			new GetTemplateList().execute();
			}
			else
			{
			Toast.makeText(this, R.string.Unable_to_Update,Toast.LENGTH_LONG).show();		
			}
		}
		}catch(Exception e)
		{
			Logcat.e(TAG, "UpdateTemplate: "+ e.toString());
		}
	}
	
}
