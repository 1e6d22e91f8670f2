/* Replacement for Conceal's native library loader: the Crypto replacement needs no native code. */
package com.facebook.crypto.util;

public class SystemNativeCryptoLibrary {
}
