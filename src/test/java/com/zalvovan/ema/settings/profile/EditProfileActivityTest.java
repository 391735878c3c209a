/*
 * Walks the profile editor end to end against the rule's server: from the signed-in main screen, a
 * tap on my own row in the first tab opens EditProfileActivity. Robolectric starts no other app,
 * so the test drives the photo path itself. It answers the gallery pick with a 640 by 480 PNG,
 * writes a 480 by 480 PNG where the crop intent asks for its output, and delivers both results. It
 * then waits for the upload, saves with new texts, and checks the server's profile and the updated
 * row.
 */
package com.zalvovan.ema.settings.profile;

import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.ralnomex.ema.R;
import com.zalvovan.ema.StandInServerRule;
import com.zalvovan.ema.main.Launcher;
import com.zalvovan.ema.main.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.zalvovan.m.community.data.profile.Profile;
import net.zalvovan.m.platform.manager.Manager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My profile, from my row on the buddy tab: nickname, status text and a gallery photo, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private static File png(File file, int width, int height) throws Exception {
        // Parent folders are made first so the write has a directory; the picture is an all-black
        // RGB image of the given size.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void aNewNicknameStatusAndCroppedGalleryPhotoReachTheServerAndMyRow() throws Exception {
        MainActivity main = Launcher.startSignedIn();
        // Tab 0's view is the buddy RecyclerView, which also shows my own row.
        RecyclerView buddies = (RecyclerView) Launcher.tab(main, 0).getView();
        Launcher.tapRow(buddies, "Minsu Kim");
        EditProfileActivity edit = Launcher.open(main, EditProfileActivity.class);
        assertEquals("Minsu Kim", ((EditText) edit.findViewById(R.id.nm_myprofile_editmyprofile_nickname)).getText().toString());

        // The photo: Album, a picture from the gallery, then the crop screen's square.
        edit.findViewById(R.id.nm_myprofile_editmyprofile_editmyprofileimage).performClick();
        Launcher.lastDialog(edit).findViewById(R.id.nm_chat_send_picture).performClick();
        // startedIntent yields the gallery request that the Album choice made.
        Intent pick = Launcher.startedIntent(edit);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = png(new File(Environment.getExternalStorageDirectory(), "DCIM/beach.png"), 640, 480);
        // No gallery runs, so the test hands back the pick result itself, pointing at the file it
        // just wrote.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = Launcher.startedIntent(edit);
        // The picked picture goes on to the system crop action, with the picked file as its data.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picture), crop.getData());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No cropper runs, so the test writes the square at the path the crop intent named; with
        // null result data, the activity has to read that path.
        png(new File(cropped.getPath()), 480, 480);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
        // Done sends the URLs the upload answered with, once the screen holds them.
        java.lang.reflect.Field uploaded = EditProfileActivity.class.getDeclaredField("thumbnailImageUrl");
        uploaded.setAccessible(true);
        waitFor("the upload", () -> {
            try {
                return uploaded.get(edit) != null;
            } catch (IllegalAccessException e) {
                // Reflection's checked exception is rethrown as AssertionError, so it can leave
                // the lambda and fail the test.
                throw new AssertionError(e);
            }
        });

        ((EditText) edit.findViewById(R.id.nm_myprofile_editmyprofile_nickname)).setText("Minsu K.");
        ((EditText) edit.findViewById(R.id.nm_myprofile_editmyprofile_selfintroduction)).setText("Shipping 2.3");
        // Done is a menu item, so it is clicked through the shadow rather than through a view.
        shadowOf(edit).clickMenuItem(R.id.group_done);
        // The screen finishes once the save has gone through.
        waitFor("the profile to be saved", edit::isFinishing);

        CompletableFuture<Profile> onServer = new CompletableFuture<>();
        // Read back from the server, not from the screen, to prove the save reached it.
        Manager.getProfile("CN1001", (rc, profile) -> onServer.complete(rc == 0 ? profile : null));
        Profile profile = onServer.get(10, TimeUnit.SECONDS);
        assertEquals("Minsu K.", profile.nickname);
        assertEquals("Shipping 2.3", profile.introduceText);
        BufferedImage photo = ImageIO.read(new URL(profile.profileImage));
        // 480 by 480 shows that the cropped square was uploaded, not the 640 by 480 original.
        assertEquals(480, photo.getWidth());
        assertEquals(480, photo.getHeight());
        // The row changes some time after the save, so the test waits for both texts rather than
        // reading them at once.
        waitFor("my row", () -> Launcher.row(buddies, "Minsu K.") != null && Launcher.row(buddies, "Shipping 2.3") != null);
    }
}
