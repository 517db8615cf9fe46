package unnamed;

final class ResponseCacheEntry {
    public String url = "";
    public XmlNode payload = null;
}
