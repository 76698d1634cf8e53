/*
 * Decrypts bundled content with AES using a key string and turns the plaintext into a Bitmap or a
 * UTF-8 String. Both methods read up to length bytes from the stream with a single read call and
 * decrypt that buffer in one doFinal. They close the stream when decryption succeeds, and any
 * failure is rethrown as CryptoException.
 */
package com.norrofen.lantingxu.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    private static final String TRANSFORMATION = "AES";
    private static final String ALGORITHM = "AES";

    public static Bitmap decryptBitmap(String key, InputStream source, int length) throws CryptoException{
        Bitmap bitmap;
        try{
            // key.getBytes uses the platform default charset, and AES accepts only 16, 24 or 32
            // key bytes; any other length makes init throw.
            Key secretKey = new SecretKeySpec(key.getBytes(), ALGORITHM);
            // A bare "AES" transformation leaves the mode and padding to the provider's default,
            // and that default must match how the data was encrypted.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // length must be the full ciphertext size, because doFinal treats this buffer as the
            // complete message.
            byte[] sourceArray = new byte[length];
            source.read(sourceArray);
            // doFinal throws on bad padding, which a wrong key usually causes; decrypted bytes
            // that are not an image make decodeByteArray return null rather than throw.
            byte[] outputArray = cipher.doFinal(sourceArray);
            //Create a bitmap file
            bitmap = BitmapFactory.decodeByteArray(outputArray, 0, outputArray.length);
            //Close the InputStream
            source.close();
        }catch (Exception exp){
            // Key, cipher, stream and padding errors all end up here with the original cause
            // attached.
            throw new CryptoException("Error encrypting/decrypting Bitmap file", exp);
        }
        return bitmap;
    }

    public static String decryptHtmlFile(String key, InputStream source, int length) throws CryptoException{
        String html;
        try{
            Key secretKey = new SecretKeySpec(key.getBytes(), ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] sourceArray = new byte[length];
            source.read(sourceArray);
            byte[] outputArray = cipher.doFinal(sourceArray);
            html = new String(outputArray,"UTF-8");
            //Close the InputStream
            source.close();
        }catch (Exception exp){
            throw new CryptoException("Error encrypting/decrypting HTML file", exp);
        }
        return html;
    }
}
