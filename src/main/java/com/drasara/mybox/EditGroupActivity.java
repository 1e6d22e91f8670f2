package com.drasara.mybox;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.drasara.mybox.database.DatabaseFunctions;
import com.drasara.mybox.sb_adapters.PrivateContactAdapter;
import com.drasara.mybox.sb_objects.PrivateContacts;

import java.util.ArrayList;

/**
 * A group's own screen: the add-group form filled with the group (name, action, template), saved
 * with updateGroup; its members, where a long press removes one; delete the group; add members
 * from the phone's contacts, from the private ones or by hand.
 */
public class EditGroupActivity extends SBAddGroupActivity {
    private ListView listviewMembers;
    private ArrayList<PrivateContacts> mMembers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setGroupId(intent.getIntExtra("groupId", 0));
        setGroupName(intent.getStringExtra("groupName"));
        setInCommingAction(intent.getIntExtra("groupBlockTypeId", 0));
        setTemplateId(intent.getIntExtra("groupTemplateId", 0));
        getSupportActionBar().setTitle(intent.getStringExtra("groupName"));
        listviewMembers = findViewById(R.id.listview_contact);
        listviewMembers.setVisibility(View.VISIBLE);
        listviewMembers.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(EditGroupActivity.this)
                        .setMessage(R.string.are_you_sure_to_remove_group)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                boolean removed = DatabaseFunctions.removeContactFromGroup(mMembers.get(position).getId());
                                Toast.makeText(EditGroupActivity.this, removed ? R.string.Contact_successfully_removed_from_group
                                        : R.string.Contact_did_not_removed_from_group, Toast.LENGTH_LONG).show();
                                loadMembers();
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMembers();
    }

    private void loadMembers() {
        mMembers = DatabaseFunctions.getContactsByGroupId(mGroupId);
        listviewMembers.setAdapter(new PrivateContactAdapter(this, mMembers));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.actionBarTextSave).getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = edittextGroup.getText().toString().trim();
                int blockType = spinnerAction.getSelectedItemPosition();
                if (name.length() == 0) {
                    Toast.makeText(EditGroupActivity.this, R.string.Please_enter_Group_Name, Toast.LENGTH_LONG).show();
                } else if (blockType == 2 && mTemplateId <= 0) {
                    Toast.makeText(EditGroupActivity.this, R.string.Please_select_message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(EditGroupActivity.this, DatabaseFunctions.updateGroup(mGroupId, name, blockType, mTemplateId)
                            ? R.string.Updated_successfully : R.string.Unable_to_Update, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
        menu.add(0, R.id.action_add_from_contacts, 2, R.string.add_from_contacts);
        menu.add(0, R.id.action_add_from_private, 3, R.string.add_from_private_contacts);
        menu.add(0, R.id.action_input_manually, 4, R.string.input_manually);
        menu.add(0, R.id.action_delete, 5, R.string.delete_option);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add_from_contacts || id == R.id.action_add_from_private || id == R.id.action_input_manually) {
            Intent intent = new Intent(this, id == R.id.action_input_manually
                    ? AddManuallyActivity.class : ContactPickerActivity.class);
            // The group as saved: new members take its action and template.
            intent.putExtras(getIntent());
            // 3 lists the phone's contacts, 2 the private ones.
            intent.putExtra("from", id == R.id.action_add_from_contacts ? 3 : 2);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_delete) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.are_you_sure_to_delete_group)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DatabaseFunctions.deleteGroup(mGroupId);
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
