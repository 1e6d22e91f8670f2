package com.drasara.mybox.sb_objects;

import android.content.Context;

import com.drasara.mybox.R;

import java.util.ArrayList;

/**
 * The actions for a private contact's calls. A list position is the block type (0 answer, 1 mute,
 * 2 auto-reply with a message, 3 hang up); the id picks the icon (1 answer, 2 mute, 3 hang up).
 */
public class Actions {
    private final int id;
    private final String name;

    private Actions(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static ArrayList<Actions> getActions(Context context) {
        ArrayList<Actions> actions = new ArrayList<>();
        actions.add(new Actions(1, context.getString(R.string.action_answer)));
        actions.add(new Actions(2, context.getString(R.string.action_mute)));
        actions.add(new Actions(4, context.getString(R.string.action_auto_reply)));
        actions.add(new Actions(3, context.getString(R.string.action_hang_up)));
        return actions;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
