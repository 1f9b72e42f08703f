/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the ciphertext as Base64.
 * encrypt builds a new Cipher on each call from the key and IV helpers, so no cipher state is kept
 * between calls.
 */
package com.sylatra.itrainer.marutitrainerapp.utils;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {
    private final String charsetName = "UTF-8";
    private final String transformation = "AES/CBC/PKCS5Padding";

    /**
     * The UTF-8 byte count of the key string sets the AES key size; Cipher.init rejects any length
     * other than 16, 24 or 32 bytes with InvalidKeyException.
     */
    private SecretKeySpec getSecretKey() throws UnsupportedEncodingException {
        String key = "REPLACE_WITH_32_CHAR_AES_KEY_000";
        return new SecretKeySpec(key.getBytes(charsetName), "AES");
    }

    /**
     * AES in CBC mode needs a 16-byte IV; any other byte length makes init throw
     * InvalidAlgorithmParameterException.
     */
    private IvParameterSpec getIvSpec() throws UnsupportedEncodingException {
        byte[] iv = "@1B2c3D4e5F6g7H8".getBytes(charsetName);
        return new IvParameterSpec(iv);
    }

    public String encrypt(String plainText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Null, "" and the text "null" all return "" without encrypting.
        if (AppUtils.isEmpty(plainText))
            return "";

        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(), getIvSpec());
        // Padding adds 1 to 16 bytes, so 5 input bytes encrypt to 16 and 16 input bytes encrypt to
        // 32.
        byte[] encryptedText = cipher.doFinal(plainText.getBytes("UTF-8"));
        String result = Base64.encodeToString(encryptedText, Base64.DEFAULT);
        Log.d("CipherText", result);
        return result;
    }
}
