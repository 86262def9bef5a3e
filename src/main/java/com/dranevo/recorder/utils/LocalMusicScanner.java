/*
 * Queries the external audio table for a fixed column set, newest modified first, and maps each
 * row into a Song. A null cursor gives an empty list.
 */
package com.dranevo.recorder.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dranevo.recorder.bean.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the audio files of the media store. A song's name is its file name with the extension, its
 * duration in ms.
 */
public class LocalMusicScanner {

    public static List<Song> loadSongs(Context context) {
        List<Song> songs = new ArrayList<>();
        String[] columns = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATE_MODIFIED,
        };
        // Sorting by DATE_MODIFIED DESC puts the most recently changed files at the head of the
        // list.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return songs;
        }
        try {
            while (cursor.moveToNext()) {
                Song song = new Song();
                // The indices 0 to 7 follow the order of the columns array, so both must change
                // together.
                song.setId(cursor.getLong(0));
                song.setName(cursor.getString(1));
                song.setSinger(cursor.getString(2));
                song.setSize(cursor.getLong(3));
                // Read as an int, the duration stays exact for lengths up to about 24 days in ms.
                song.setDuration(cursor.getInt(4));
                song.setPath(cursor.getString(5));
                song.setAlbumId(cursor.getLong(6));
                // DATE_MODIFIED is in seconds.
                song.setLastModified(cursor.getLong(7) * 1000);
                songs.add(song);
            }
        } finally {
            // Closed in finally, so the cursor is released even if a getter throws partway
            // through.
            cursor.close();
        }
        return songs;
    }
}
