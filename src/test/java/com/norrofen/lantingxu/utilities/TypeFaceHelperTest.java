package com.norrofen.lantingxu.utilities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The four fonts of the model's text. */
@RunWith(RobolectricTestRunner.class)
public class TypeFaceHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachFontLoadsOnceAndAnUnknownNameKeepsTheCurrent() {
        String[] names = {TypeFaceHelper.hanyizhuanshu, TypeFaceHelper.fangzhengxiaozhuan,
                TypeFaceHelper.jinwendazhuan, TypeFaceHelper.fanjiaozhuan};
        Typeface[] fonts = new Typeface[names.length];
        for (int i = 0; i < names.length; i++) {
            fonts[i] = TypeFaceHelper.createTypeface(context, names[i]);
            assertNotNull(names[i], fonts[i]);
            if (i > 0) assertNotSame(names[i], fonts[i - 1], fonts[i]);
        }
        assertSame(fonts[0], TypeFaceHelper.createTypeface(context, TypeFaceHelper.hanyizhuanshu));
        assertSame(fonts[0], TypeFaceHelper.createTypeface(context, "songti.ttf"));
        assertSame(fonts[0], TypeFaceHelper.getCurrentTypeface());
    }
}
