package unnamed;

final class LogAppendThread extends Thread
{
    private final String logUrl;

    LogAppendThread(String logUrl)
    {
        this.logUrl = logUrl;
    }

    public final void run()
    {
        boolean sent = false;
        try
        {
            byte[] bytes;
            if ((bytes = (new HttpFetcher()).request(ServerConfig.rtlUrl, (logUrl.getBytes("UTF-8")), true)) != null && bytes.length > 0)
            {
                sent = true;
            }
        }
        catch(Exception ignored) { }
        // Keep a line that could not be sent for the next batched upload
        if (!sent)
            AppLog.pendingLog = AppLog.pendingLog + logUrl + "\n";
        AppLog.saveLog();
    }
}
