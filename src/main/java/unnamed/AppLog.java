package unnamed;

public final class AppLog
{

    public static String pendingLog = "";

    public static void appendLog(String s)
    {
        (new LogAppendThread(s)).start();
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
            LrcStore lrcstore = new LrcStore(AppState.storeName);
            lrcstore.saveRecord("log", pendingLog.getBytes("UTF-8"));
            lrcstore.close();
        }
        catch(Exception exception) { }
    }

    public static void loadLog()
    {
        pendingLog = "";
        try
        {
            LrcStore lrcstore = new LrcStore(AppState.storeName);
            byte abyte0[] = lrcstore.readRecord("log");
            if(abyte0 != null && abyte0.length > 0)
                pendingLog = new String(abyte0, "UTF-8");
            lrcstore.close();
        }
        catch(Exception exception) { }
    }
}
