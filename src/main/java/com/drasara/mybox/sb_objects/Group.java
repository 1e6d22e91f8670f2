package com.drasara.mybox.sb_objects;

/**
 * A group of private contacts (table Groups) with its call action and auto-reply template.
 */
public class Group {
    private final int mGroupId;
    private final String mGroupName;
    private final int mBlockTypeId;
    private final int mTempletId;

    public Group(int groupId, String groupName, int blockTypeId, int templetId) {
        mGroupId = groupId;
        mGroupName = groupName;
        mBlockTypeId = blockTypeId;
        mTempletId = templetId;
    }

    public int getmGroupId() {
        return mGroupId;
    }

    public String getmGroupName() {
        return mGroupName;
    }

    public int getmBlockTypeId() {
        return mBlockTypeId;
    }

    public int getmTempletId() {
        return mTempletId;
    }
}
