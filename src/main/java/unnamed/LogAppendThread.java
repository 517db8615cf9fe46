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
        try
        {
            byte[] bytes;
            if ((bytes = (new HttpFetcher()).request(HostConfig.logServer, (logUrl.getBytes("UTF-8")), true)) != null && bytes.length > 0)
                AppLog.clearLog();
        }
        catch(Exception ignored) { }
        AppLog.saveLog();
    }
}
