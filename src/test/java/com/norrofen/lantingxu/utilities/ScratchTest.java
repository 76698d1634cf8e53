package com.norrofen.lantingxu.utilities;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test public void t() {
        System.out.println("MISSING=" + android.graphics.Typeface.createFromAsset(RuntimeEnvironment.getApplication().getAssets(), "nope.ttf"));
        System.out.println("DENSITY=" + RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
    }
}
