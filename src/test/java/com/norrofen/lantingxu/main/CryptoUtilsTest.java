/*
 * Decrypts the point.png asset with CryptoUtils.decryptBitmap, passing a key, the asset stream and
 * a length read from the asset's file descriptor. With the brush key it must yield a bitmap 40
 * pixels wide with a set pixel value at its centre. With a key differing in one character it must
 * throw CryptoException caused by BadPaddingException.
 */
package com.norrofen.lantingxu.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The brush point is an encrypted asset: FingerDrawView's key opens it, another key fails. */
@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    @Test
    public void pointAssetDecryptsOnlyWithTheBrushKey() throws Exception {
        AssetManager am = RuntimeEnvironment.getApplication().getAssets();
        // AssetManager.openFd works only on assets stored uncompressed, so this length depends on
        // how point.png is packaged.
        int length = (int) am.openFd("point.png").getLength();
        Bitmap point = CryptoUtils.decryptBitmap("This is test oh!", am.open("point.png"), length);
        assertEquals(40, point.getWidth());
        assertEquals(0xFF141414, point.getPixel(20, 20));

        try {
            CryptoUtils.decryptBitmap("This is test ok!", am.open("point.png"), length);
            fail("a wrong key must not decrypt");
        } catch (CryptoException expected) {
            // The cause's class is compared exactly, so a subclass of BadPaddingException would
            // fail.
            assertEquals(javax.crypto.BadPaddingException.class, expected.getCause().getClass());
        }
    }
}
