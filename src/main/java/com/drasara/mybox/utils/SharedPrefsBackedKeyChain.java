package com.drasara.mybox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.facebook.crypto.keychain.KeyChain;

import java.security.SecureRandom;

/**
 * The Conceal key chain: the cipher key is made once and kept in SharedPreferences.
 */
public class SharedPrefsBackedKeyChain implements KeyChain {
    private static final String PREFS = "crypto";
    private static final String CIPHER_KEY = "cipher_key";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SharedPreferences mPrefs;

    public SharedPrefsBackedKeyChain(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized byte[] getCipherKey() {
        String key = mPrefs.getString(CIPHER_KEY, null);
        if (key == null) {
            byte[] bytes = new byte[16];
            RANDOM.nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            mPrefs.edit().putString(CIPHER_KEY, key).commit();
        }
        return Base64.decode(key, Base64.NO_WRAP);
    }

    @Override
    public byte[] getNewIV() {
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        return iv;
    }
}
