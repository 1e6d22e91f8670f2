package com.drasara.mybox.sb_objects;

/**
 * An auto-reply message (table Templates); custom ones are the user's, the others built in.
 */
public class Template {
    private final int id;
    private final String text;
    private final boolean isCustom;

    public Template(int id, String text, boolean isCustom) {
        this.id = id;
        this.text = text;
        this.isCustom = isCustom;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isCustomTemplate() {
        return isCustom;
    }
}
