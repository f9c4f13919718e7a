/*
 * Under Robolectric, writes a 1600x1200 JPEG of random pixels to the cache directory and runs the
 * CUSTOM compressor with an 800x800 box and a 100 KB limit, checking the output's dimensions and
 * size. A second test runs every Strategy on a missing file and expects an IOException each time
 * and an empty compress directory afterwards.
 */
package com.elroza.andlib.x.compressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.elroza.andlib.x.TestApp;
import com.elroza.andlib.x.compressor.strategy.Strategy;
import com.elroza.andlib.x.utils.AppDirUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CompressStrategyTest {

    @Test
    public void customStrategyWritesASmallerImageUnderItsLimit() throws Exception {
        BufferedImage photo = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        // Random noise compresses poorly, so the source is large; the fixed seed gives the same
        // image and sizes on every run.
        Random random = new Random(1);
        for (int y = 0; y < 1200; y++) {
            for (int x = 0; x < 1600; x++) {
                photo.setRGB(x, y, random.nextInt());
            }
        }
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        ImageIO.write(photo, "jpg", source);

        BuilderOption option = new BuilderOption();
        // The 4:3 source fits the 800x800 box as 800x600: width 1600 halves to 800 and height 1200
        // halves to 600.
        option.setWidth(800);
        option.setHeight(800);
        // The limit is in kilobytes, checked below as 100 * 1024 bytes.
        option.setMaxSize(100);
        File out = Strategy.CUSTOM.getCompressorStrategy().compress(RuntimeEnvironment.getApplication(), source.getPath(), option);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the header, so dimensions are known without decoding pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), bounds);
        assertEquals(800, bounds.outWidth);
        assertEquals(600, bounds.outHeight);
        assertTrue(out.length() > 0 && out.length() < source.length());
        assertTrue(out.length() <= 100 * 1024);
    }

    @Test
    public void aMissingSourceFailsWithIOExceptionAndWritesNoFile() {
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.jpg");
        for (Strategy strategy : Strategy.values()) {
            assertThrows(IOException.class, () -> strategy.getCompressorStrategy()
                    .compress(RuntimeEnvironment.getApplication(), missing.getPath(), new BuilderOption()));
        }
        // Zero entries means no strategy left a partial output file behind.
        assertEquals(0, new File(AppDirUtils.getCompressPath()).list().length);
    }
}
