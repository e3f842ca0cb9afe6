package de.prinomex.delayedlock2.trial;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored password ("phash") with an AES key of this installation, kept in the app's
 * private preferences.
 */
public abstract class PasswordCrypto {

    private static byte[] key;

    /**
     * Loads this installation's key, creating it on first use.
     */
    public static synchronized void reset(final Context c) {
        final SharedPreferences prefs = c.getSharedPreferences("DelayedLockKey", Context.MODE_PRIVATE);
        String stored = prefs.getString("key", null);
        if (stored == null) {
            byte[] k = new byte[16];
            new SecureRandom().nextBytes(k);
            stored = Base64.encodeToString(k, Base64.NO_WRAP);
            prefs.edit().putString("key", stored).commit();
        }
        key = Base64.decode(stored, Base64.NO_WRAP);
    }

    private static Cipher cipher(final int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    /**
     * @return the encrypted text, or null if it cannot be encrypted
     */
    public static String encrypt(final String plain) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8")),
                    Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the plain text, or null if it cannot be decrypted
     */
    public static String decrypt(final String encrypted) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)),
                    "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
