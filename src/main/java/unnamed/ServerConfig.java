/*
 * Holds the server endpoints and the one HTTP path that all server calls share. A caller first
 * picks an endpoint with one of the use/set methods, which write the static currentUrl, and then
 * calls request or requestCached. These encode an XmlNode tree, post it, unwrap the optionally
 * gzipped reply and decode it back into a tree, with an optional in-memory cache keyed by string.
 * handleResponse reads a decoded reply for status, update, SMS-number, endpoint-list and charge
 * blocks. It can overwrite the static URLs, so later endpoint selections use the addresses the
 * server sent.
 */
package unnamed;

import java.util.Vector;

// ServerConfig -- static URL endpoints, HTTP client, response cache.

public final class ServerConfig {

	public static String serviceHost = "serinfo.fe.service.example/serviceinfo/";
	/**
	 * Built once from serviceHost when the class loads, so later changes to serviceHost do not
	 * reach it.
	 */
	public static String serviceUrl  = "http://" + serviceHost;

	private static String chargeUrl = "http://charge.fe.service.example" +"/chargefe/";
	/**
	 * Target of the next request; stays empty until a use/set method succeeds, and is emptied
	 * whenever the service-info check fails.
	 */
	private static String currentUrl = "";

	private static String userUrl = "http://" + serviceHost + "/duomiuser/action.do?uid=";

	private static String musicUrl = "http://" + serviceHost + "/duomimusic/action.do?uid=";

	public static String mupUrl = "http://mup.fe.service.example";

	public static String dmupUrl = "http://mup.fe.service.example";

	public static String ipxUrl = "http://" + serviceHost + "/imageproxynew/scaleImage?url=";

	public static String lyricUrl = "http://" + serviceHost + "/duomimusic/action.do?uid=";

	private static String searchUrl = "http://" + serviceHost + "/duomimusic/action.do?uid=";
	private static String syncUrl   = "http://" + serviceHost + "/duomimusic/action.do?uid=";

	public static String rtlUrl  = "";
	/**
	 * Stay empty until handleResponse receives an endpoint-list entry for them.
	 */
	public static String nrtlUrl = "";

	/**
	 * One fetcher is shared by every request.
	 */
	private static HttpFetcher fetcher = new HttpFetcher();

	/**
	 * Holds ResponseCacheEntry objects in insertion order, oldest at index 0, which eviction
	 * relies on.
	 */
	private static Vector responseCache = new Vector();

    /**
     * Always skips the cache; with a null key nothing is looked up or stored.
     */
    public static XmlNode request(XmlNode request) {

        return requestCached(request, false, null);
    }

    /**
     * All use/set methods follow the same rule: the choice lasts for every request until another
     * selector runs, and a failed service-info check leaves currentUrl empty instead of keeping
     * the previous target.
     */
    public static void useChargeServer() {
        if (!AppState.checkServiceInfo()) {
            currentUrl = "";
            return;
        }
        currentUrl = chargeUrl;
    }

    public static void useMusicServer() {
        if (!AppState.checkServiceInfo()) {
            currentUrl = "";
            return;
        }
        currentUrl = musicUrl;
    }

    public static void setBaseUrl(String url) {
        if (!AppState.checkServiceInfo()) {
            currentUrl = "";
            return;
        }
        currentUrl = url;
    }

    public static void useUserServer() {
        if (!AppState.checkServiceInfo()) {
            currentUrl = "";
            return;
        }
        currentUrl = userUrl;
    }

    public static void useSyncServer() {
        if (!AppState.checkServiceInfo()) {
            currentUrl = "";
            return;
        }
        currentUrl = syncUrl;
    }

    public static void useSearchServer() {
        if (!AppState.checkServiceInfo()) {
            currentUrl = "";
            return;
        }
        currentUrl = searchUrl;
    }

    /**
     * Returns the decoded reply tree, or null when any step throws, because every exception is
     * swallowed. A cache hit returns at once, without a network call or a log flush.
     */
    public static XmlNode requestCached(XmlNode requestObj, boolean cache, String cacheKey) {
        XmlNode result = null;
        try {
            if (cache) {
                // Check response cache for a previous response keyed by cacheKey
                result = null;
                for (int i = 0; i < responseCache.size(); i++) {
                    // A stored entry whose key is null would throw here, and the whole call then
                    // returns null.
                    if (((ResponseCacheEntry) responseCache.elementAt(i)).key.equals(cacheKey)) {
                        result = ((ResponseCacheEntry) responseCache.elementAt(i)).payload;
                        break;
                    }
                }
                if (result != null) return result;
            }

            // Attach the app's request parameters before serializing
            // the XmlNode tree to a binary blob.
            requestObj.attributes = AppState.requestParams;
            byte[] encoded = Codec.encode(requestObj);

            // Byte 0 of the response specifies compression:
            //   0 = uncompressed, 1 = gzip-after-byte0, 0x1f+0x8b = full gzip stream
            byte[] raw = fetcher.request(currentUrl, encoded, true);
            byte[] payload;
            // Example: a reply beginning 1, x, y becomes x, y and is then gunzipped. A reply
            // beginning 0x1f 0x8b is gunzipped whole. Any other leading byte leaves the reply as
            // it is, first byte included. An empty reply, or a one-byte reply that is not 0 or 1,
            // throws, and the call returns null.
            if (raw[0] != 0 && raw[0] != 1) {
                int b0 = raw[0] & 0xFF;
                int b1 = raw[1] & 0xFF;
                if (b0 == 31 && b1 == 139) {
                    payload = GzipUtil.decompress(raw);
                } else {
                    payload = raw;
                }
            } else {
                payload = new byte[raw.length - 1];
                System.arraycopy(raw, 1, payload, 0, payload.length);
                if (raw[0] == 1) {
                    payload = GzipUtil.decompress(payload);
                }
            }

            // If decompression yields null, result stays null, and that null can still be cached
            // below.
            if (payload != null) {
                result = Codec.decode(payload);
            }

            // Insert into cache: replace existing entry if same key, otherwise
            // add it and evict oldest entries while free memory is low.
            if (cache) {
                boolean found = false;
                for (int i = 0; i < responseCache.size(); i++) {
                    if (((ResponseCacheEntry) responseCache.elementAt(i)).key.equals(cacheKey)) {
                        ((ResponseCacheEntry) responseCache.elementAt(i)).payload = result;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    ResponseCacheEntry entry = new ResponseCacheEntry();
                    entry.key = cacheKey;
                    entry.payload = result;
                    responseCache.addElement(entry);
                    System.gc();
                    // Eviction removes the oldest entries while free memory is under 512000 bytes.
                    // This can also remove the entry just added, which leaves the cache empty.
                    while (Runtime.getRuntime().freeMemory() < 512000L
                            && responseCache.size() > 0) {
                        responseCache.removeElementAt(0);
                        System.gc();
                    }
                }
            }

            // Runs only after a network round trip has finished without an exception.
            AppLog.flushLogAsync();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns true once every block present has been handled. Any exception, including those
     * thrown deliberately for a bad status and those from a missing child node, sets
     * serviceChecked to false and returns false. Assignments made before the failure stay in
     * effect.
     */
    public static boolean handleResponse(XmlNode response) {
        try {
            XmlNode srsh = response.findChild("srsh");
            if (srsh != null) {
                if (srsh.findChild("sc") == null) {
                    throw new Exception("");
                } else if (!srsh.findChild("sc").getValue().toUpperCase().equals("OK")) {
                    Toast.show(srsh.findChild("sc").getValue(), 50); 
                    throw new Exception("");
                }
            }

            // si = service info block
            XmlNode si = response.findChild("si");
            if (si != null) {
                try {
                    // Both dates are parsed and the results discarded; a missing or bad date is
                    // ignored by the inner catch.
                    AppState.parseDateToMillis(si.findChild("pers").getValue().trim());
                    AppState.parseDateToMillis(si.findChild("pere").getValue().trim());
                } catch (Exception e1) {
                }
                si.findChild("url").getValue();
                new HttpFetcher();
            }

            XmlNode upd = response.findChild("upd");
            if (upd != null) {
                boolean force = false;
                // An fce value of exactly "1" selects JavaLinkThread; any other value, or no fce,
                // selects DmLinkThread. Missing des or url are passed on as empty strings.
                if (upd.findChild("fce") != null && upd.findChild("fce").getValue().equals("1")) {
                    force = true;
                }
                String des = upd.getValueOrDefault("des", "");
                String url = upd.getValueOrDefault("url", "");
                if (force) {
                    new JavaLinkThread(des, url).start();
                } else {
                    new DmLinkThread(des, url).start();
                }
            }

            XmlNode sms = response.findChild("sms");
            if (sms != null && sms.findChild("sd") != null) {
                AppState.sendNumber = sms.findChild("sd").getValue().trim();
                // 44 is the comma character. Example: "123,456" gives sendNumber "123" and
                // replyNumber "456". A comma at index 0 is not split, so the string is kept whole.
                if (AppState.sendNumber.indexOf(44) > 0) {
                    AppState.replyNumber = AppState.sendNumber.substring(
                            AppState.sendNumber.indexOf(44) + 1,
                            AppState.sendNumber.length());
                    AppState.sendNumber = AppState.sendNumber.substring(0,
                            AppState.sendNumber.indexOf(44));
                }
            }

            XmlNode mus = response.findChild("mus");
            if (mus != null) {
                Vector mds = mus.findChildren("md");
                // Each md entry is matched by exact module name against the static URL fields.
                // Unknown names are skipped, and a later entry with the same name overwrites an
                // earlier one. An md entry without mn or url throws and fails the whole response.
                for (int i = 0; i < mds.size(); i++) {
                    XmlNode md = (XmlNode) mds.elementAt(i);
                    String mn = md.findChild("mn").getValue();
                    if (mn.equals("DuomiMUSIC")) musicUrl = md.findChild("url").getValue();
                    if (mn.equals("DuomiSEARCH")) searchUrl = md.findChild("url").getValue();
                    if (mn.equals("DuomiLYRIC")) lyricUrl = md.findChild("url").getValue();
                    if (mn.equals("DuomiSYNC")) syncUrl = md.findChild("url").getValue();
                    // Value is read but not stored.
                    if (mn.equals("DuomiRADIO")) md.findChild("url").getValue();
                    if (mn.equals("DuomiUSER")) userUrl = md.findChild("url").getValue();
                    if (mn.equals("DuomiREPORT")) md.findChild("url").getValue();
                    if (mn.equals("DuomiDATASEND")) md.findChild("url").getValue();
                    if (mn.equals("DuomiRTL")) rtlUrl = md.findChild("url").getValue();
                    if (mn.equals("DuomiNRTL")) nrtlUrl = md.findChild("url").getValue();
                    if (mn.equals("DuomiCHARGFE")) chargeUrl = md.findChild("url").getValue();
                    if (mn.equals("IPX")) ipxUrl = md.findChild("url").getValue();
                    if (mn.equals("MUP")) mupUrl = md.findChild("url").getValue();
                    if (mn.equals("DMUP")) dmupUrl = md.findChild("url").getValue();
                    if (mn.equals("UPL")) md.findChild("url").getValue();
                }
            }

            XmlNode charg = response.findChild("charg");
            if (charg != null) {
                XmlNode flag = charg.findChild("chargflag");
                // Charging stays enabled unless chargflag is exactly "1" after trimming. That case
                // also turns saveStream off.
                if (flag == null || !flag.getValue().trim().equals("1")) {
                    AppState.chargeFlag = true;
                } else {
                    AppState.chargeFlag = false;
                    AppState.saveStream = false;
                }
            } else {
                // A reply without a charg block turns charging back on.
                AppState.chargeFlag = true;
            }
            return true;
        } catch (Exception e) {
            AppState.serviceChecked = false;
            return false;
        }
    }

    // Free the response cache.
    public static void clearCache() {
        // Empties the cache in place and asks for garbage collection to reclaim the cached trees.
        if (responseCache == null) return;
        responseCache.removeAllElements();
        System.gc();
    }
}
