/*
 * Checks FileUtils on zero-filled files created in the mounted storage folders. It covers
 * filtering and sorting by mode, copying, renaming and deleting, free space read through a shadow
 * StatFs, and the share intents started from an Activity. A second test covers the name, existence
 * and MD5 helpers on a one-byte file.
 */
package com.solvifen.alaya.fileutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.solvifen.alaya.AudioTestFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /**
     * Makes a zero-filled file of size bytes and sets its modification time, which the sorting
     * calls below order by.
     */
    private static File file(String dir, String name, int size, long modified) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void foldersSortFilterCopyRenameDeleteSpaceShare() throws Exception {
        AudioTestFiles.mountStorage();
        // mountStorage must leave all five app folders in place.
        for (String dir : new String[]{StoragePaths.ROOT_DIR, StoragePaths.AUDIO_DIR, StoragePaths.VIDEO_DIR,
                StoragePaths.ACCOM_DIR, StoragePaths.IMAGE_DIR}) {
            assertTrue(dir, new File(dir).isDirectory());
        }

        String dir = StoragePaths.AUDIO_DIR;
        File old = file(dir, "old.aac", 200, 1000000L);
        File recent = file(dir, "recent.wav", 300, 3000000L);
        File clip = file(dir, "clip.mp4", 400, 2000000L);
        File tiny = file(dir, "tiny.mp4", 100, 4000000L);
        File note = file(dir, "note.txt", 10, 5000000L);
        File sub = new File(dir, "sub");
        sub.mkdirs();
        // Mode 0 keeps the .aac and .wav files, newest first (3000000 before 1000000). It leaves
        // out the .txt and .mp4 files and deletes the folder from disk.
        List<File> audio = FileUtils.filterDescendingFiles(new File[]{old, note, recent, sub, clip}, 0);
        assertEquals(Arrays.asList(recent, old), audio);
        assertFalse("a folder among the media is removed", sub.exists());
        // Mode 1 keeps clip.mp4 only; tiny.mp4 and note.txt are left out.
        assertEquals(Arrays.asList(clip), FileUtils.filterSortedFiles(new File[]{tiny, clip, note}, 1));
        // Mode 2 keeps audio and video together, oldest first by time: 1000000, 2000000, 3000000.
        assertEquals(Arrays.asList(old, clip, recent), FileUtils.filterSortedFiles(new File[]{recent, note, clip, old}, 2));

        File copy = new File(StoragePaths.ACCOM_DIR, "copy.aac");
        FileUtils.copyFile(recent, copy);
        assertArrayEquals(Files.readAllBytes(recent.toPath()), Files.readAllBytes(copy.toPath()));
        String renamed = FileUtils.renameFile(copy.getPath(), "renamed.aac");
        // The renamed file stays in the same folder, and ACCOM_DIR is joined to the new name with
        // no separator added, so it must end with one.
        assertEquals(StoragePaths.ACCOM_DIR + "renamed.aac", renamed);
        assertTrue(new File(renamed).exists());
        assertFalse(copy.exists());
        FileUtils.deleteFile(renamed);
        assertFalse(new File(renamed).exists());

        // Registers 10000 available blocks (of 100000, with 20000 free) for the storage root. The
        // expected value counts available blocks at 4096 bytes each: 40960000 bytes, 39 MB after
        // whole division.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 20000, 10000);
        assertEquals(10000L * 4096 / 1024 / 1024, FileUtils.getAvailableSpaceMb());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileUtils.shareFile(activity, old);
        // shareFile wraps an ACTION_SEND intent in a chooser, and the inner intent carries the
        // audio type and the file URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(old), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Several files go out as one ACTION_SEND_MULTIPLE intent, with the URIs in the list's
        // order.
        FileUtils.shareFiles(new ArrayList<>(Arrays.asList(old, recent)), activity);
        Intent many = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, many.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(old), Uri.fromFile(recent)), many.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void nameExistenceAndMd5OfAFile() throws Exception {
        AudioTestFiles.mountStorage();
        File f = new File(StoragePaths.AUDIO_DIR, "a.aac");
        Files.write(f.toPath(), "a".getBytes("US-ASCII"));
        assertEquals("a.aac", FileUtils.getFileNameFromPath(f.getPath()));
        // fileExists is given a file URI string here, not a plain path.
        assertTrue(FileUtils.fileExists(Uri.fromFile(f).toString()));
        // the MD5 of "a" begins with a zero nibble
        assertEquals("0cc175b9c0f1b6a831c399e269772661", FileUtils.getFileMd5(f));
    }
}
