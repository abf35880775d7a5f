/*
 * Tests the call-video list on Robolectric. The first test copies the served video show into the
 * video folder and lets the record provider see the app as its calling package. It then opens,
 * applies and unsets the video through ResourceDetailActivity, resuming the list between steps,
 * and finally deletes it. The second test registers a clip's tracks with the media extractor
 * shadow, answers the gallery picker with that clip and checks the imported folder. item finds a
 * list row by the name it shows.
 */
package com.transsion.theme.local.view;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.transsion.theme.R;
import com.transsion.theme.videoshow.view.ResourceDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.dialog.AppDialog;
import app.theme.resource.VsInfoProvider;
import app.theme.manager.VideoShowUtils;
import example.Screen;
import example.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My call videos: a downloaded video show is listed beside the default one, opens in its detail,
 * which applies it as the call video (the default video unsets it), and once selected and deleted
 * its package is gone; a clip
 * picked from the gallery is imported as a new entry.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalVsActivityTest {

    @Test
    public void listsAppliesAndDeletesADownloadedVideoShow() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        // Media read permissions are granted along with the storage ones.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // The WRITE_SETTINGS app op is set to allowed for the app's own uid and package before
        // anything is applied.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The file is named Rain_Drops_3002.vs, while the list shows "Rain_Drops", so the trailing
        // number and extension are not part of the shown name.
        File vs = new File(VideoShowUtils.getVideoDir(app), "Rain_Drops_3002.vs");
        Files.copy(new File("stubs/themeserver/files/videoshow.zip").toPath(), vs.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The app reads the call-video record back in its own process, where a query carries its package.
        try (ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(VsInfoProvider.contentUri)) {
            ((ShadowContentProvider) Shadow.extract(client.getLocalContentProvider())).setCallingPackage(app.getPackageName());
        }
        // The controller is kept so that pause().resume() can run the list's lifecycle again after
        // each detail screen.
        ActivityController<LocalVsActivity> screen = Robolectric.buildActivity(LocalVsActivity.class, new Intent(app, LocalVsActivity.class)).setup();
        LocalVsActivity activity = screen.get();
        Screen.settle(3000);
        java.util.List<String> shown = Screen.texts(activity.getWindow().getDecorView());
        // The shown texts are passed as the message, so a failure prints the whole list.
        assertTrue(shown.toString(), shown.containsAll(java.util.List.of("Default video", "Rain_Drops", "Online videos", "Import video")));
        assertFalse(shown.contains(app.getString(R.string.goToThemeText)));

        item(activity, "Rain_Drops").performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResourceDetailActivity.class.getName(), opened.getComponent().getClassName());
        ResourceDetailActivity detail = Robolectric.buildActivity(ResourceDetailActivity.class, opened).setup().get();
        Screen.settle(2000);
        // In the detail screen, download_button applies the already downloaded video; the newest
        // toast must be the success text.
        detail.findViewById(R.id.download_button).performClick();
        Screen.settle(3000);
        assertEquals(app.getString(R.string.apply_success), ShadowToast.getTextOfLatestToast());
        assertTrue(VideoShowUtils.getUsedVideoPath(app).contains("Rain_Drops"));
        // Back on the list, applying the default video unsets the call video: its record is cleared.
        screen.pause().resume();
        // The resume makes the list reload, so the default entry is clicked on the refreshed list.
        Screen.settle(1000);
        item(activity, "Default video").performClick();
        ResourceDetailActivity unset = Robolectric.buildActivity(ResourceDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Screen.settle(2000);
        unset.findViewById(R.id.download_button).performClick();
        Screen.settle(3000);
        // After the default video is applied, the using path reads "default_path" and the used
        // path is empty.
        assertEquals("default_path", VideoShowUtils.getVideoUsingPath(app));
        assertEquals("", VideoShowUtils.getUsedVideoPath(app));

        screen.pause().resume();
        Screen.settle(1000);
        // A long press on the downloaded entry selects it, and bottomBar then asks to delete it;
        // the negative button confirms.
        item(activity, "Rain_Drops").performLongClick();
        activity.findViewById(R.id.bottomBar).performClick();
        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screen.settle(2000);
        assertFalse(vs.exists());
        shown = Screen.texts(activity.getWindow().getDecorView());
        // Neither the name nor "1 selected" remains, so the entry is gone and selection mode has
        // ended.
        assertFalse(shown.toString(), shown.contains("Rain_Drops") || shown.contains("1 selected"));
    }

    @Test
    public void importsAVideoFromTheGallery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // The picked clip, with the video and sound tracks the device's media extractor finds in it.
        File clip = new File(app.getExternalFilesDir(null), "clip.mp4");
        // The clip holds 64 zero bytes. The extractor answers from the tracks registered for this
        // path, not from the file's contents.
        Files.write(clip.toPath(), new byte[64]);
        // Each track declares a maximum input size of 32, which matches the 32-byte sample
        // registered with it.
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 64, 64);
        video.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 32);
        MediaFormat sound = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        sound.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 32);
        // Both tracks are keyed by the DataSource of the clip's path, so an extractor opened on
        // that path finds one video and one sound track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()), video, new byte[32]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()), sound, new byte[32]);
        LocalVsActivity activity = Robolectric.buildActivity(LocalVsActivity.class, new Intent(app, LocalVsActivity.class)).setup().get();
        Screen.settle(2000);

        activity.findViewById(R.id.addButton).performClick();
        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/*", picker.getType());
        // The picker is answered with a file uri for the clip, as the gallery would return it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        Screen.settle(3000);
        // The import creates exactly one folder whose name starts with "clip_", inside the video
        // folder.
        File[] imported = new File(VideoShowUtils.getVideoDir(app)).listFiles((dir, name) -> name.startsWith("clip_"));
        assertEquals(1, imported.length);
        // Its video and sound are split out into the new entry, which is listed and opens in its detail.
        assertEquals(java.util.Set.of("clip.mp4", "clip.mp3"), java.util.Set.of(imported[0].list()));
        // The new entry is listed under the name "clip".
        assertTrue(Screen.texts(activity.getWindow().getDecorView()).contains("clip"));
        // After the import, a detail screen is started with the imported folder as file_path.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(imported[0].getPath(), opened.getStringExtra("file_path"));
    }

    /**
     * Looks only at the RecyclerView's attached children, so the row must be laid out on screen.
     * It throws AssertionError naming the entry when no row's video_name matches.
     */
    private static View item(LocalVsActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.video_name);
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("not listed: " + name);
    }
}
