package unnamed;

// One download of the download manager: a queued task or the record of a finished one.
final class DownloadEntry {
    public String url = "";        // download address (relative ones are taken from ServerConfig.dmupUrl)
    public String title = "";
    public String artist = "";
    public String album = "";      // label of the chosen download option ("desc")
    public String lyricsUrl = "";  // server song id: the finished song's songId
    public String coverUrl = "";   // cover key of the finished song
    public String fileName = "";   // target file URL, set when the download starts; partial data in fileName + ".tmp"
    public String remark = "";     // road ids of the list the song came from
    public String filePath = "";   // the finished file
    public int priority = -1;      // index of the chosen option in the charge server's answer
    public String kind = "";       // "P" paid song, "F" free ringtone
    public String payType = "";    // charge type the "auth" request is sent with
    public boolean checked = false; // ask the charge server ("auth") for the address before downloading
    public long size = 0L;         // total length, 0 while unknown
    public long received = 0L;     // bytes already in the partial file
}
