/*
 * Plain mutable bean that describes one song. It is filled field by field through setters after
 * the empty constructor, and nothing is validated.
 */
package galnovio.quickcontrol.controlpanel.query;

public class SongsMusicStruct {
    private String nameArtist;
    private String mAlbum;
    /**
     * The boxed Long fields (ids and duration) stay null until set, so unboxing a getter result
     * before its setter has run throws.
     */
    private Long idAbum;
    private String nameSong;
    private Long idSong;
    private Long durationSong;
    private String songpath;
    /**
     * Free-form display text, kept apart from the title; nothing here derives it from the other
     * fields.
     */
    private String mDisplay;
    public Long getIdAbum() {
        return idAbum;
    }

    public void setIdAbum(Long idAbum) {
        this.idAbum = idAbum;
    }

    public String getDisplay() {
        return mDisplay;
    }

    public void setDisplay(String display) {
        this.mDisplay = display;
    }


    /**
     * Leaves every field null, so callers must set whatever they later read.
     */
    public SongsMusicStruct() {

    }

    public Long getIdSong() {
        return idSong;
    }

    public void setIdSong(Long idSong) {
        this.idSong = idSong;
    }


    public Long getDurationSong() {
        return durationSong;
    }

    public void setDurationSong(Long durationSong) {
        this.durationSong = durationSong;
    }

    public String getNameArtist() {
        return nameArtist;
    }

    public void setNameArtist(String nameArtist) {
        this.nameArtist = nameArtist;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public void setAlbum(String album) {
        this.mAlbum = album;
    }

    public String getNameSong() {
        return nameSong;
    }

    public void setNameSong(String nameSong) {
        this.nameSong = nameSong;
    }

    public String getSongpath() {
        return songpath;
    }

    public void setSongpath(String songpath) {
        this.songpath = songpath;
    }


}
