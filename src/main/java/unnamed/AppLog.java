/*
 * Holds pending log text in a static string that is stored as the "log" record of the
 * AppState.storeName record store, encoded as UTF-8. appendLog and flushLogAsync start a new
 * thread on each call, and flushLogAsync starts one only when text is pending; clearLog empties
 * the text and saves it, and loadLog replaces it with the stored record.
 */
package unnamed;

public final class AppLog
{

    public static String pendingLog = "";

    public static void appendLog(String entry)
    {
        (new LogAppendThread(entry)).start();
    }

    public static void flushLogAsync()
    {
        if(pendingLog == null || pendingLog.length() <= 0)
        {
            return;
        } else
        {
            (new LogUploadThread()).start();
            return;
        }
    }

    public static void clearLog()
    {
        pendingLog = "";
        saveLog();
    }

    public static void saveLog()
    {
        if(pendingLog == null)
            return;
        try
        {
            KeyedRecordStore store = new KeyedRecordStore(AppState.storeName);
            store.saveRecord("log", pendingLog.getBytes("UTF-8"));
            store.close();
        }
        catch(Exception exception) { }
    }

    public static void loadLog()
    {
        // Reset first so that a missing record or a failed read leaves an empty log rather than
        // the earlier text.
        pendingLog = "";
        try
        {
            KeyedRecordStore store = new KeyedRecordStore(AppState.storeName);
            byte data[] = store.readRecord("log");
            if(data != null && data.length > 0)
                pendingLog = new String(data, "UTF-8");
            store.close();
        }
        catch(Exception exception) { }
    }
}
