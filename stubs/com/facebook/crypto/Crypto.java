/*
 * Replacement for Conceal's Crypto (its work is native code that no JVM loads): it really encrypts,
 * with javax.crypto AES-GCM, the entity name as associated data and a fresh IV written before the
 * cipher text.
 */
package com.facebook.crypto;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int TAG_BITS = 128;

    private final KeyChain mKeyChain;

    public Crypto(KeyChain keyChain, SystemNativeCryptoLibrary nativeCryptoLibrary) {
        mKeyChain = keyChain;
    }

    public boolean isAvailable() {
        try {
            Cipher.getInstance(TRANSFORMATION);
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    public OutputStream getCipherOutputStream(OutputStream cipherStream, Entity entity)
            throws IOException, CryptoInitializationException, KeyChainException {
        byte[] iv = mKeyChain.getNewIV();
        cipherStream.write(iv);
        return new CipherOutputStream(cipherStream, cipher(Cipher.ENCRYPT_MODE, iv, entity));
    }

    public InputStream getCipherInputStream(InputStream cipherStream, Entity entity)
            throws IOException, CryptoInitializationException, KeyChainException {
        DataInputStream in = new DataInputStream(cipherStream);
        byte[] iv = new byte[mKeyChain.getNewIV().length];
        in.readFully(iv);
        // Decrypted in one step: GCM gives no plain text before its tag is checked.
        ByteArrayOutputStream cipherText = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        int count;
        while ((count = in.read(buffer)) != -1) {
            cipherText.write(buffer, 0, count);
        }
        try {
            return new ByteArrayInputStream(cipher(Cipher.DECRYPT_MODE, iv, entity).doFinal(cipherText.toByteArray()));
        } catch (GeneralSecurityException e) {
            throw new IOException("not a cipher text of this key chain", e);
        }
    }

    private Cipher cipher(int mode, byte[] iv, Entity entity)
            throws CryptoInitializationException, KeyChainException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(mKeyChain.getCipherKey(), "AES"),
                    new GCMParameterSpec(TAG_BITS, iv));
            cipher.updateAAD(entity.getName().getBytes(StandardCharsets.UTF_8));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new CryptoInitializationException(e);
        }
    }
}
