/*
 * Checks that MediaInfo reads a song's row from the media store and closes the cursor. Media is a
 * content provider registered under the "media" authority. It answers any query with one fixed
 * song, filling only the requested columns in projection order. The test then compares MediaInfo's
 * getters with that row.
 */
package com.solvifen.alaya.audio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.AudioColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaInfoTest {

    /** A media store holding one song; like the real one, it returns only the columns asked for. */
    public static class Media extends ContentProvider {
        /**
         * The last cursor returned, kept so the test can check that it was closed.
         */
        static MatrixCursor last;
        private static final List<String> COLUMNS = Arrays.asList(AudioColumns._ID, AudioColumns.TITLE,
                AudioColumns.ARTIST, AudioColumns.ALBUM, AudioColumns.DISPLAY_NAME, AudioColumns.DATA,
                AudioColumns.YEAR, AudioColumns.DURATION, AudioColumns.SIZE, AudioColumns.DATE_ADDED,
                AudioColumns.MIME_TYPE);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The song's values in COLUMNS order. The DATA column echoes the first selection
            // argument, so the path MediaInfo asks for comes back.
            Object[] song = {7, "Song", "Singer", "Album", "song.aac", args[0], 2020, 464, 9000, 1700000000, "audio/aac"};
            String[] columns = projection != null ? projection : COLUMNS.toArray(new String[0]);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Picks each requested column's value by its place in COLUMNS: projection {TITLE,
                // DURATION} gives row {"Song", 464}. A column not in COLUMNS gives index -1 and
                // throws.
                row[i] = song[COLUMNS.indexOf(columns[i])];
            }
            last = new MatrixCursor(columns);
            last.addRow(row);
            return last;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void readsTheStoredSongAndClosesTheCursor() {
        Robolectric.buildContentProvider(Media.class).create("media");
        MediaInfo info = new MediaInfo(RuntimeEnvironment.getApplication(), "/sdcard/rec/song.aac");
        // The integer _ID 7 is read back as the string "7".
        assertEquals("7", info.getId());
        assertEquals("Singer", info.getArtist());
        assertEquals(464, info.getDuration());
        // DATE_ADDED 1700000000 comes back as 1700000000000, so MediaInfo multiplies the stored
        // value by 1000.
        assertEquals(1700000000000L, info.getDateAdded());
        assertEquals("audio/aac", info.getContentType());
        assertTrue(Media.last.isClosed());
    }
}
