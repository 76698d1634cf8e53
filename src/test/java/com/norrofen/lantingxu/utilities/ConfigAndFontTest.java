package com.norrofen.lantingxu.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings the screens start from, and the four fonts of the model's text. */
@RunWith(RobolectricTestRunner.class)
public class ConfigAndFontTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallStartsFromTheScreensDefaults() {
        assertEquals(3, ConfigUtils.getBeitieColumnCount(context));
        assertEquals(3, ConfigUtils.getDanziColumnCount(context));
        assertEquals(ConfigUtils.GRID_MI, ConfigUtils.getGridStyle(context));
        assertEquals(ConfigUtils.STROKE_MEDIAN, ConfigUtils.getStrokeStyle(context));
        assertEquals(0, ConfigUtils.getRegisterLevel(context));
        assertEquals(0, ConfigUtils.getLinmoCount(context));
        assertFalse(ConfigUtils.getInstallFlag(context));
    }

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
