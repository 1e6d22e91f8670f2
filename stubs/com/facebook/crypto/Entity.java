/* Replacement for Conceal's Entity: the name a cipher text is bound to. */
package com.facebook.crypto;

public class Entity {
    private final String mName;

    public Entity(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
