/*
 * Reads the music entries from the external audio table of the media store and copies each row
 * into a SongsMusicStruct. The list keeps the title order that the provider returns.
 */
package galnovio.quickcontrol.controlpanel.query;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

public class QueryMusicFromMediaStore {

    /**
     * The device's music from the media store, ordered by title. No cursor gives an empty list.
     */
    public static ArrayList<SongsMusicStruct> getAllListSong(Context pContext) {
        ArrayList<SongsMusicStruct> songs = new ArrayList<SongsMusicStruct>();
        // A null projection asks for every column, so each column read below is present. The
        // selection "is_music != ?" with its argument "0" keeps only the rows flagged as music.
        Cursor cursor = pContext.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"},
                MediaStore.Audio.Media.TITLE + " ASC");
        // The resolver gives null when no provider answers the query; the caller then gets an
        // empty list rather than null.
        if (cursor == null) {
            return songs;
        }
        try {
            while (cursor.moveToNext()) {
                SongsMusicStruct song = new SongsMusicStruct();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent,
                // which ends the loop part-way through.
                song.setIdSong(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
                song.setNameSong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                song.setNameArtist(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                song.setAlbum(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));
                song.setIdAbum(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
                song.setDurationSong(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                song.setSongpath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                song.setDisplay(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
                songs.add(song);
            }
        } finally {
            // Closing the cursor in finally frees it even when a column lookup throws in the
            // middle of a row.
            cursor.close();
        }
        return songs;
    }
}
