package unnamed;

final class PlaylistEntry {
    public String title = "";
    public XmlNode payload = null;
}
