/*
 * Checks the size and pixel format of the background cover transform's output. The input is a
 * 500x400 RGB_565 cover and the screen is 1080x1920 portrait. Native graphics mode makes
 * Robolectric run real bitmap work, so the reported dimensions come from the transform itself.
 */
package pl.pellefen.openfm.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundCoverTransformTest {

    @Test
    public void backgroundTransformBlursToTheScreensProportions() {
        Bitmap cover = Bitmap.createBitmap(500, 400, Bitmap.Config.RGB_565);
        Bitmap blurred = new BackgroundCoverTransform(RuntimeEnvironment.getApplication(), 50f, new Point(1080, 1920)).transform(cover);
        // 500x400 shrinks to 450x360, narrows to the portrait screen's 9:16 and aligns to 4 pixels.
        assertEquals(252, blurred.getWidth());
        assertEquals(360, blurred.getHeight());
        // The output is ARGB_8888 even though the input cover is RGB_565.
        assertEquals(Bitmap.Config.ARGB_8888, blurred.getConfig());
    }
}
