/*
 * Sends one log line, UTF-8 encoded, to ServerConfig.rtlUrl on its own thread. If the request
 * throws or gets no non-empty reply, the line is queued in AppLog.pendingLog.
 */
package unnamed;

final class LogAppendThread extends Thread
{
    private final String logLine;

    LogAppendThread(String logLine)
    {
        this.logLine = logLine;
    }

    public final void run()
    {
        boolean sent = false;
        try
        {
            byte[] reply;
            // An empty reply counts as a failure, the same as null or an exception.
            if ((reply = (new HttpFetcher()).request(ServerConfig.rtlUrl, (logLine.getBytes("UTF-8")), true)) != null && reply.length > 0)
            {
                sent = true;
            }
        }
        catch(Exception ignored) { }
        // Keep a line that could not be sent for the next batched upload
        if (!sent)
            AppLog.pendingLog = AppLog.pendingLog + logLine + "\n";
        // The log is saved whether or not the send succeeded.
        AppLog.saveLog();
    }
}
