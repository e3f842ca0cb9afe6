package de.prinomex.delayedlock2.trial;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored password ("phash") with an AES key of this installation, kept beside it in the
 * "DelayedLock" preferences ("pkey"), so that a backup restores both.
 */
public abstract class PasswordCrypto {

    private static byte[] key;

    /**
     * Loads this installation's key, creating it on first use.
     */
    public static synchronized void reset(final Context c) {
        final SharedPreferences prefs = c.getSharedPreferences("DelayedLock", Context.MODE_MULTI_PROCESS);
        String stored = prefs.getString("pkey", null);
        if (stored == null) {
            byte[] k = new byte[16];
            new SecureRandom().nextBytes(k);
            stored = Base64.encodeToString(k, Base64.NO_WRAP);
            prefs.edit().putString("pkey", stored).commit();
        }
        key = Base64.decode(stored, Base64.NO_WRAP);
    }

    private static Cipher cipher(final int mode, final byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    /**
     * @return the encrypted text, or null if it cannot be encrypted
     */
    public static String encrypt(final String plain) {
        try {
            // a random IV is stored in front of the cipher text
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] enc = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the plain text, or null if it cannot be decrypted
     */
    public static String decrypt(final String encrypted) {
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16),
                    "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
