/*
 * Process-wide static state: a song list and an album position that any class can read or replace.
 */
package galnovio.quickcontrol.controlpanel.constact;

import java.util.ArrayList;

import galnovio.quickcontrol.controlpanel.query.SongsMusicStruct;

public class Contant {


    public static ArrayList<SongsMusicStruct> mSongEntityArrayList = new ArrayList<SongsMusicStruct>();
    public static int positionInAlbum;
}
