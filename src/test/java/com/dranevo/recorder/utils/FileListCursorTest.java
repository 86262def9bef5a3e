/*
 * Checks FileListCursor, which turns a folder's entries into cursor rows. A .. row for the parent
 * comes first, then folders, then files, each group sorted by name. Each row carries flags that
 * tell folders, videos and music apart, and the static filters match only on the last extension.
 */
package com.dranevo.recorder.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

/** Job: a folder's entries as a cursor (FileListCursor), with its video and music filters. */
@RunWith(RobolectricTestRunner.class)
public class FileListCursorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsParentThenFoldersThenFilesByNameWithTheirKinds() throws IOException {
        tmp.newFolder("music");
        tmp.newFolder("Album");
        tmp.newFile("b.MP4");
        tmp.newFile("a.wav");
        tmp.newFile("notes.txt");

        // listFiles returns entries in no fixed order, so the expected order must come from the
        // cursor itself.
        FileListCursor cursor = new FileListCursor(tmp.getRoot(), tmp.getRoot().listFiles());

        assertEquals(6, cursor.getCount());
        String rows = "";
        while (cursor.moveToNext()) {
            // Column 1 is the name; columns 3, 4 and 5 are the folder, video and music flags.
            // b.MP4 counts as video, so the extension match ignores case.
            rows += cursor.getString(1) + ":" + cursor.getInt(3) + cursor.getInt(4) + cursor.getInt(5) + " ";
        }
        assertEquals("..:100 Album:100 music:100 a.wav:001 b.MP4:010 notes.txt:000 ", rows);
        cursor.moveToPosition(4);
        // Column 0 holds the row position: b.MP4 is row 4, after .., Album, music and a.wav.
        // Column 2 is the full path.
        assertEquals(4, cursor.getLong(0));
        assertEquals(new File(tmp.getRoot(), "b.MP4").getPath(), cursor.getString(2));
    }

    @Test
    public void videoAndMusicFiltersGoByTheLastExtension() {
        assertTrue(FileListCursor.isVideoFile("clip.flv"));
        assertTrue(FileListCursor.isMusicFile("song.Mp3"));
        // Only the text after the last dot counts: .txt here, an empty extension for song., and
        // none at all for mp4 or the empty name.
        assertFalse(FileListCursor.isVideoFile("clip.mp4.txt"));
        assertFalse(FileListCursor.isMusicFile("song."));
        assertFalse(FileListCursor.isVideoFile("mp4"));
        assertFalse(FileListCursor.isMusicFile(""));
    }
}
