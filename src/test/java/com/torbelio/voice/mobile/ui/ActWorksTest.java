/*
 * Builds works fixtures shared with the other screen tests and checks the works grid on ActWorks
 * and ActMine. The fixtures empty the shared catalogue singleton and write real files: audio
 * through the shared test writer, video through an ffmpeg process. They then register each file's
 * length for the media shadows and import it. The grid checks poll. loadedGrid alternates short
 * sleeps, main-looper idling and a manual layout until the adapter count and the drawn rows
 * settle.
 */
package com.torbelio.voice.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solvifen.alaya.AudioTestFiles;
import com.solvifen.alaya.bean.FileBean;
import com.solvifen.alaya.db.RecordFileManager;
import com.solvifen.alaya.fileutil.StoragePaths;
import com.solvifen.solo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ActWorksTest {

    /** An empty catalogue, then works made by the app's writer and by ffmpeg, imported as the record screen does. */
    static RecordFileManager emptyCatalogue() {
        AudioTestFiles.mountStorage();
        // The catalogue is a shared singleton, so rows left by earlier tests are deleted through
        // it one by one.
        RecordFileManager works = RecordFileManager.getInstance();
        for (FileBean old : works.getAllFiles()) {
            works.deleteFile(old.getId());
        }
        return works;
    }

    static FileBean importAac(int frames) throws Exception {
        String path = AudioTestFiles.writeAac(frames, 8000);
        // Registers the length in milliseconds of an AAC file with this many 1024-sample frames at
        // 44100 Hz, using integer division. For example, 100 frames give 102400000 / 44100 = 2321
        // ms, shown as 00:02, and 50 frames give 1160 ms. The int product overflows beyond about
        // 2097 frames.
        AudioTestFiles.registerDuration(path, frames * 1024 * 1000 / 44100);
        FileBean bean = RecordFileManager.getInstance().importFile(path);
        // Spaces imports a few milliseconds apart; the newest-first order checked in the grid
        // tests depends on each import coming after the one before.
        Thread.sleep(5);
        return bean;
    }

    static FileBean importMp4(String name, int ms) throws Exception {
        String path = StoragePaths.VIDEO_DIR + File.separator + name + ".mp4";
        // ffmpeg renders a 320x240 test pattern and a sine tone, each lasting ms/1000.0 seconds
        // (1500 gives 1.5), into an H.264 and AAC mp4, overwriting any earlier file. inheritIO
        // sends its errors to the test output. The exit code must be zero, so ffmpeg has to be on
        // the path.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=s=320x240:d=" + ms / 1000.0,
                "-f", "lavfi", "-i", "sine=d=" + ms / 1000.0, "-pix_fmt", "yuv420p", "-c:v", "libx264", "-c:a", "aac", path)
                .inheritIO().start();
        assertEquals(0, p.waitFor());
        // The length is registered separately because Robolectric's media shadows do not read the
        // file itself.
        AudioTestFiles.registerDuration(path, ms);
        FileBean bean = RecordFileManager.getInstance().importFile(path);
        bean.setVideo(true); // as BaseRecordActivity.openPlayer marks a video take
        RecordFileManager.getInstance().saveFile(bean);
        Thread.sleep(5);
        return bean;
    }

    static String toastText() {
        shadowOf(Looper.getMainLooper()).idle();
        // The app's toasts use a custom view, so the text is read from its toast_content field.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
    }

    /**
     * Polls for up to ten seconds. The grid has no window here, so each round measures and lays it
     * out at 720x1280 to create row views. It stops once the item count equals rows and, when rows
     * is above zero, every laid-out row shows a duration. On timeout it returns the grid as it is,
     * and the callers' assertions fail.
     */
    private static RecyclerView loadedGrid(Activity screen, int rows) throws InterruptedException {
        RecyclerView grid = screen.findViewById(screen instanceof ActMine ? R.id.mine_file_list : R.id.file_list);
        long deadline = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            grid.measure(720, 1280);
            grid.layout(0, 0, 720, 1280);
        } while ((grid.getAdapter().getItemCount() != rows || rows > 0 && !durationsShown(grid))
                && System.currentTimeMillis() < deadline);
        return grid;
    }

    /**
     * Returns false while no row is laid out, so an empty first layout does not end the wait.
     */
    private static boolean durationsShown(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.mine_file_duration)).getText().length() == 0) return false;
        }
        return grid.getChildCount() > 0;
    }

    private static String text(RecyclerView grid, int row, int id) {
        // The row has to be laid out, because findViewHolderForAdapterPosition returns null for a
        // row with no view.
        return ((TextView) grid.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /**
     * The record screen's list button opens the works; the grid shows them newest first with their
     * lengths and a video's frame; a row opens its player, and a delete there empties the row.
     */
    @Test
    public void recordScreenListOpensWorksNewestFirstAndFollowsPlayer() throws Exception {
        RecordFileManager works = emptyCatalogue();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers a single camera at index 0, a default CameraInfo whose facing is back, for the
        // record screen to find.
        Camera.CameraInfo back = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        FileBean song = importAac(100);
        FileBean take = importMp4("take", 1500);
        FileBean hum = importAac(50);
        // The frame has the ffmpeg video's 320x240 size and is keyed to take's path at time 1.
        ShadowMediaMetadataRetriever.addFrame(take.getFilePath(), 1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));

        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        record.findViewById(R.id.fl_record_top_list).performClick();
        Intent toWorks = shadowOf(record).getNextStartedActivity();
        assertEquals(ActWorks.class.getName(), toWorks.getComponent().getClassName());
        // The works screen is built from the very intent the record screen started, so any extras
        // in it arrive too.
        ActivityController<ActWorks> controller = Robolectric.buildActivity(ActWorks.class, toWorks).setup();
        ActWorks screen = controller.get();
        RecyclerView grid = loadedGrid(screen, 3);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Row 0 is hum, imported last, and its name is shown without .aac. Row 1 is take at 1500
        // ms, shown as 00:01, and row 2 is song at 2321 ms, shown as 00:02, so lengths are cut to
        // whole seconds.
        assertEquals(new File(hum.getFilePath()).getName().replace(".aac", ""), text(grid, 0, R.id.mine_file_name));
        assertEquals("00:01", text(grid, 1, R.id.mine_file_duration));
        assertEquals("00:02", text(grid, 2, R.id.mine_file_duration));
        assertEquals("take", text(grid, 1, R.id.mine_file_name));
        // the video's frame became its cover file and the catalogue row points at it
        long deadline = System.currentTimeMillis() + 5000;
        // Polls up to five seconds more, because the cover file may appear after the grid has
        // settled.
        while (!new File(works.getFileBean(take.getId()).getCoverPath()).exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(new File(works.getFileBean(take.getId()).getCoverPath()).exists());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent toVideo = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ActVideoPlayer.class.getName(), toVideo.getComponent().getClassName());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActAudioPlayer.class.getName(), opened.intent.getComponent().getClassName());
        // The works screen opens the audio player with request code 5001, and key_obj carries the
        // chosen work itself.
        assertEquals(5001, opened.requestCode);
        assertEquals(song.getId(), ((FileBean) opened.intent.getParcelableExtra("key_obj")).getId());

        // the audio player deletes the work and hands the result back
        ActAudioPlayer player = Robolectric.buildActivity(ActAudioPlayer.class, opened.intent).setup().get();
        player.findViewById(R.id.fl_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // Pausing around receiveResult keeps the real order, where the result arrives before the
        // screen resumes. The grid then reloads to two rows, and take stays at row 1 behind hum.
        controller.pause();
        shadowOf(screen).receiveResult(opened.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        controller.resume();
        grid = loadedGrid(screen, 2);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("take", text(grid, 1, R.id.mine_file_name));
    }

    /** No works: the tip. A work whose file is gone: its row says so and opens nothing. ActMine shows the same grid. */
    @Test
    public void emptyTipMissingFileAndMineScreen() throws Exception {
        RecordFileManager works = emptyCatalogue();
        ActWorks screen = Robolectric.buildActivity(ActWorks.class).setup().get();
        // With zero rows the wait ends as soon as the adapter reports none, and the screen shows
        // its no-works tip.
        loadedGrid(screen, 0);
        assertEquals(screen.getString(R.string.str_tip_no_works), toastText());

        FileBean kept = importAac(60);
        FileBean gone = importAac(40);
        // The file is removed and the media player shadow is set to throw for its path, so reading
        // its length fails.
        new File(gone.getFilePath()).delete();
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone.getFilePath()), new IOException("gone"));
        ActMine mine = Robolectric.buildActivity(ActMine.class, new Intent(RuntimeEnvironment.getApplication(), ActMine.class)).setup().get();
        RecyclerView grid = loadedGrid(mine, 2);
        // The newer import, gone, is row 0 and shows the fault text where its length would be;
        // kept, at 60 frames or 1393 ms, shows 00:01.
        assertEquals(mine.getString(R.string.str_file_falute_tip), text(grid, 0, R.id.mine_file_duration));
        assertEquals("00:01", text(grid, 1, R.id.mine_file_duration));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the broken row starts nothing and shows the same fault text as a toast.
        assertEquals(null, shadowOf(mine).getNextStartedActivityForResult());
        assertEquals(mine.getString(R.string.str_file_falute_tip), toastText());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNotNull(shadowOf(mine).getNextStartedActivityForResult());
        // The catalogue's own list also puts kept second, after the newer row.
        assertEquals(kept.getId(), works.getAllFiles().get(1).getId());
    }
}
