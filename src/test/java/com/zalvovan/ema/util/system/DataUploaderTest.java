/*
 * Sends a generated PNG through DataUploader.doFileUpload and reads the returned result back. The
 * stored file must equal the uploaded bytes, and the thumbnail served at its URL must have the
 * size requested. Bytes that are not an image must make the upload return null.
 */
package com.zalvovan.ema.util.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalvovan.ema.StandInServerRule;
import com.zalvovan.ema.data.model.DataUploadResult;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A picture sent in a chat or as a profile picture is uploaded and then served at the URL the upload gives. */
@RunWith(RobolectricTestRunner.class)
public class DataUploaderTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * Builds an all-black image of the given size, since a new TYPE_INT_RGB raster is zero-filled.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole response body so it can be compared byte for byte.
            return in.readAllBytes();
        }
    }

    @Test
    public void anUploadedPictureIsServedAtItsUrlWithAThumbnailOfTheSizeAsked() throws Exception {
        // A 2:1 picture with a 240 by 120 request keeps the same ratio, so the expected thumbnail
        // size holds whether the server scales or crops.
        byte[] picture = png(1000, 500);

        DataUploadResult result = DataUploader.doFileUpload(picture, "/sdcard/DCIM/p.png", 240, 120);

        assertArrayEquals(picture, fetch(result.getUrl()));
        // The reported size is the byte length of the upload, not a pixel count.
        assertEquals(picture.length, result.getSize());
        // The thumbnail size is reported as "width,height" text.
        assertEquals("240,120", result.getThumbnailSize());
        BufferedImage thumbnail = ImageIO.read(new URL(result.getThumbnailUrl()));
        assertEquals(240, thumbnail.getWidth());
        assertEquals(120, thumbnail.getHeight());
    }

    @Test
    public void somethingThatIsNoPictureIsRefused() {
        // Text bytes with a .png path still fail, so the name alone does not make something a
        // picture.
        assertNull(DataUploader.doFileUpload("not a picture".getBytes(), "/sdcard/a.png", 10, 10));
    }
}
