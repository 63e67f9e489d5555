/*
 * Decrypts Base64 text with AES, keyed by the raw bytes of the given key string. It then
 * Base64-decodes the decrypted bytes a second time and returns them as a string, so the input is
 * two Base64 layers around one AES layer.
 */
package com.dorridex.generali.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    public static String decrypt(String secretriKey, String toDecryptMessage) {
        byte[] byteArrOfEncodedText = null;
        try {
            Cipher cipher = Cipher.getInstance("AES");
            SecretKeySpec keySpec = new SecretKeySpec(secretriKey.getBytes(), "AES");
            // create cipher object and set to un-encrypt mode
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // get encoded message
            byte[] encryptedTextBytes = Base64.decode(toDecryptMessage.getBytes(), Base64.DEFAULT);
            // decrypt message
            byteArrOfEncodedText = cipher.doFinal(encryptedTextBytes);
        } catch (Exception ex) {
            Logger.logException(ex);
            // There is something wrong with un-encryption
        }

        // This is the second layer: plaintext "hi" must arrive as the AES encryption of "aGk=",
        // which decodes here to "hi".
        String encodedMessage = new String(byteArrOfEncodedText);
        byte[] decodedMessageBytes = Base64.decode(encodedMessage, Base64.DEFAULT);
        return new String(decodedMessageBytes);
    }
}
