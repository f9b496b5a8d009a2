/*
 * Two static helpers: AES/CBC/PKCS5Padding encryption of a string into Base64 text, and
 * dp-to-pixel conversion.
 */
package com.dralarix.fusionsdk;

import android.content.Context;
import android.util.Base64;
import android.util.TypedValue;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    /**
     * Returns null unless the key has exactly 16 characters and the message is not null; it also
     * returns null when any step throws. The key bytes serve as both the AES key and the IV. A key
     * with multibyte characters encodes to more than 16 bytes and ends in the null path. Output is
     * Base64 with no line breaks.
     */
    public static String encryptAes(String sKey, String message) {
        String encrypted = null;
        if (sKey != null && sKey.length() == 16 && message != null) {
            try {
                byte[] rawKey = sKey.getBytes();
                byte[] data = message.getBytes();
                SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
                IvParameterSpec iv = new IvParameterSpec(rawKey);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
                byte[] encryptedBytes = cipher.doFinal(data);
                encrypted = new String(Base64.encode(encryptedBytes, Base64.NO_WRAP));
            } catch (Exception e) {
                // encryption failure yields null
            }
        }
        return encrypted;
    }

    public static int dpToPx(Context context, int dp) {
        // The float result is truncated: 10 dp at density 2.75 gives 27.5, which returns 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
