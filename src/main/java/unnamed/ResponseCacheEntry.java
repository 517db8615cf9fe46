/*
 * Pairs a string key, empty by default, with a parsed XmlNode payload that stays null until it is
 * set.
 */
package unnamed;

final class ResponseCacheEntry {
    public String key = "";
    public XmlNode payload = null;
}
