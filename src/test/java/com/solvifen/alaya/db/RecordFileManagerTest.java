/*
 * Drives RecordFileManager through a whole life: two AAC files are imported, listed newest first,
 * read back by id, passed through a Parcel, renamed and deleted. They are then read again after a
 * new RecordFileManager is built, and a zero-filled file checks the size string. getInstance
 * returns a shared manager whose rows can outlive a test, so every existing row is deleted first.
 */
package com.solvifen.alaya.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.solvifen.alaya.AudioTestFiles;
import com.solvifen.alaya.bean.FileBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordFileManagerTest {

    @Test
    public void importListGetRenameDelete() throws Exception {
        AudioTestFiles.mountStorage();
        String first = AudioTestFiles.writeAac(20, 8000);
        AudioTestFiles.registerDuration(first, 464);
        // The 5 ms pauses give the two files and the two imports different times, which fixes the
        // newest-first order asserted below.
        Thread.sleep(5);
        String second = AudioTestFiles.writeAac(20, 8000);
        AudioTestFiles.registerDuration(second, 464);
        RecordFileManager works = RecordFileManager.getInstance();
        for (FileBean old : works.getAllFiles()) {
            works.deleteFile(old.getId());
        }

        FileBean a = works.importFile(first);
        Thread.sleep(5);
        FileBean b = works.importFile(second);
        // A path with no file behind it imports as null rather than as a row.
        assertNull(works.importFile(first + ".missing"));
        assertNotNull(a.getId());
        assertEquals(464, a.getDuration());
        // The cover path is the audio file's name with .jpg appended.
        assertTrue(a.getCoverPath().endsWith(new File(first).getName() + ".jpg"));

        List<FileBean> all = works.getAllFiles();
        assertEquals(2, all.size());
        // b was imported last, so it comes first.
        assertEquals(b.getId(), all.get(0).getId());
        assertEquals(a.getId(), all.get(1).getId());
        assertEquals(first, works.getFileBean(a.getId()).getFilePath());
        // A null id gives null rather than an exception.
        assertNull(works.getFileBean(null));

        // the work travels between screens in an Intent extra
        Parcel parcel = Parcel.obtain();
        a.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FileBean copy = FileBean.CREATOR.createFromParcel(parcel);
        assertEquals(a.getId(), copy.getId());
        assertEquals(a.getFilePath(), copy.getFilePath());

        FileBean renamed = works.renameFile(a, "my song.aac");
        assertEquals("my song.aac", works.getFileBean(a.getId()).getName());
        assertTrue(new File(renamed.getFilePath()).exists());
        // Renaming moves the file on disk: the new path exists and the old one is gone.
        assertFalse(new File(first).exists());

        works.deleteFile(b.getId());
        assertNull(works.getFileBean(b.getId()));
        // Deleting by id removes both the row and the file.
        assertFalse(new File(second).exists());
        assertEquals(1, works.getAllFiles().size());

        // a new session reads the row back from SQLite rather than from the session's cache
        new RecordFileManager();
        FileBean stored = works.getFileBean(a.getId());
        assertEquals("my song.aac", stored.getName());
        assertEquals(renamed.getFilePath(), stored.getFilePath());
        assertEquals(464, stored.getDuration());
        assertEquals(a.getCreateTimeLong(), stored.getCreateTimeLong());
        assertEquals(a.getCoverPath(), stored.getCoverPath());

        // the size is in MiB with one decimal, as the Wi-Fi lists show it: 1,572,864 bytes is 1.5
        File big = new File(new File(first).getParent(), "big.aac");
        Files.write(big.toPath(), new byte[1572864]);
        AudioTestFiles.registerDuration(big.getPath(), 1000);
        assertEquals("1.5", works.importFile(big.getPath()).getSize());
    }
}
