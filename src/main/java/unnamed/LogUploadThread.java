package unnamed;

final class LogUploadThread extends Thread
{
  public final void run()
  {
    try
    {
      // Upload the log buffer and clear it once the server answered.
      byte[] response;
      if ((response = new HttpFetcher().request(ServerConfig.nrtlUrl, AppLog.pendingLog.getBytes("UTF-8"), true)) != null && response.length > 0) {
        // The log is cleared only on a non-empty response. saveLog runs in every case, even after
        // an exception.
        AppLog.clearLog();
      }
    } catch (Exception e) {}

    AppLog.saveLog();
  }
}
