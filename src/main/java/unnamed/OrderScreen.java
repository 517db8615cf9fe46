/*
 * Drives paying for a song against the charge server and shows the purchase screen. checkOrder
 * logs in if needed and re-queries saved, unsettled orders for the current user. It then sends an
 * auth request whose result decides between failure, already authorized and payment needed; the
 * last case either fills the screen from the charge-point node or confirms a saved pending order.
 * Static fields (strategyId, ctId, orderId, roadIds, failureReason, paymentStarted) carry state
 * between checkOrder, the pay thread started from keyReleased, fetchOrderId and logPayment.
 * logPayment writes one record per attempt and then resets the trail for the next one.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

public final class OrderScreen extends BaseCanvas {
   /**
    * Charge-point id from the last auth reply. fetchOrderId sends it again and it is written into
    * the payment log.
    */
   public static String strategyId;
   public static String ctId;
   /**
    * Set by fetchOrderId from the server's oid, or to an empty string if that reply could not be
    * read.
    */
   public static String orderId;
   /**
    * Path trail for the payment log. It starts as "1" and gains ".11" or ".12" during checkOrder,
    * so "1" becomes "1.12"; logPayment restores it to "1".
    */
   public static String roadIds = "1";
   public static String failureReason = "";
   public static String payType = "s";
   public static XmlNode orderInfo;
   public static String title = "";
   public ScrollList menu = new ScrollList();
   private String message = "";
   private String[] descLines = null;
   public String songId = "";
   /**
    * One charge-type node per menu row, filled by parseOrderDesc so that menu row i matches
    * orderItems[i].
    */
   public XmlNode[] orderItems = new XmlNode[0];
   /**
    * When true, the next logPayment call skips writing the log line; logPayment clears it
    * afterwards either way.
    */
   public static boolean paymentStarted = false;
   public boolean returnOnFail = true;

   public OrderScreen() {
   }

   public final void paint() {
      BaseCanvas.resetClip();
      BaseCanvas.drawBackground();

      // Tiles the title bar image every 80 pixels. Integer division drops the remainder, so a
      // 250-pixel screen gets 3 tiles covering 240 pixels.
      for(int tile = 0; tile < Images.screenWidth / 80; ++tile) {
         BaseCanvas.graphics.drawImage(Images.titleBarImage, tile * 80, 0, 20);
      }

      BaseCanvas.graphics.setColor(16777215);
      TextRenderer.drawText("购买音乐", Images.screenWidth / 2, 7, 17, BaseCanvas.graphics);
      BaseCanvas.resetClip();
      BaseCanvas.graphics.drawImage(Images.tabImage, 0, 25, 20);
      // Draws the same tab image mirrored and anchored top-right (anchor 24) at the right screen
      // edge, matching the unmirrored copy on the left.
      BaseCanvas.graphics.drawRegion(Images.tabImage, 0, 0, Images.tabImage.getWidth(), Images.tabImage.getHeight(), Sprite.TRANS_MIRROR, Images.screenWidth, 25, 24);
      BaseCanvas.graphics.setColor(16777215);
      TextRenderer.drawText(this.title, 10, 30, 0, BaseCanvas.graphics);
      TextRenderer.drawText(this.message, Images.screenWidth / 2, 41, 65, BaseCanvas.graphics);
      int line;
      // descLines stays null until parseOrderDesc wraps a description. Each line is drawn 25
      // pixels below the previous one, starting at y 60.
      if (this.descLines != null) {
         for(line = 0; line < this.descLines.length; ++line) {
            TextRenderer.drawText(this.descLines[line], 10, 60 + line * 25, 20, BaseCanvas.graphics);
         }
      }

      if (this.menu != null) {
         this.menu.paint(130, Images.screenWidth, 125, BaseCanvas.graphics);
      }

      BaseCanvas.drawSoftKeys("确认", "取消");
   }

   private void logPayment() {
      // Nothing is logged or reset while AppState.chargeFlag is set.
      if (!AppState.chargeFlag) {
         Date now = new Date(System.currentTimeMillis());
         Calendar calendar;
         (calendar = Calendar.getInstance()).setTime(now);
         calendar.setTimeZone(TimeZone.getDefault());
         StringBuffer time;
         (time = new StringBuffer()).append(calendar.get(Calendar.YEAR));
         time.append("-");
         int value;
         // Calendar months are zero-based, hence the +1. Single-digit values get a leading zero,
         // so month 3 is written as "03", giving the fixed layout YYYY-MM-DD HH:MM:SS.
         if ((value = calendar.get(Calendar.MONTH) + 1) <= 9) {
            time.append("0" + value);
         } else {
            time.append("" + value);
         }

         time.append("-");
         if ((value = calendar.get(Calendar.DAY_OF_MONTH)) <= 9) {
            time.append("0" + value);
         } else {
            time.append("" + value);
         }

         time.append(" ");
         if ((value = calendar.get(Calendar.HOUR_OF_DAY)) <= 9) {
            time.append("0" + value);
         } else {
            time.append("" + value);
         }

         time.append(":");
         if ((value = calendar.get(Calendar.MINUTE)) <= 9) {
            time.append("0" + value);
         } else {
            time.append("" + value);
         }

         time.append(":");
         if ((value = calendar.get(Calendar.SECOND)) <= 9) {
            time.append("0" + value);
         } else {
            time.append("" + value);
         }

         if (!paymentStarted) {
            AppLog.appendLog("<PAYMENT_ROAD>version:DM3.2.0.00_J2ME_000X000|channel:" + AppState.channelCode + "|device_id:" + AppState.imei + "|device_type:" + "1" + "|device_band:" + AppState.platform + "|uid:" + AppState.uid + "|sid:" + this.songId + "|strategy_id:" + (strategyId == null ? "" : strategyId) + "|session_id:" + AppState.sid + "|start_time:" + time.toString() + "|road_ids:" + roadIds + "|failure_reason:" + failureReason);
         }

         // The reset runs whether or not a line was written, so each trail and failure reason
         // belong to one attempt only.
         paymentStarted = false;
         roadIds = "1";
         failureReason = "";
      }
   }

   /**
    * Stores the prompt and song id, then hands the order to an OrderThread. The second and third
    * arguments and roadId are not used here.
    */
   public final void startOrder(String message, String unused1, String unused2, String songId, int roadId) {
      this.message = message;
      this.songId = songId;
      (new OrderThread(this, songId)).start();
   }

   /**
    * Returns 0 when login fails, the server refuses or an error occurs. Returns 1 when the auth
    * result is "0", with orderInfo holding the reply. Returns 2 when payment is needed and either
    * the purchase screen or the pending-order check has been started. Busy is cleared on the
    * login-failure return and in the finally block.
    */
   public final byte checkOrder(String songId, String title) {
      BaseCanvas.busy = true;
      this.title = title;
      if (!AppState.loggedIn) {
         // On a failed login, cached server data is cleared, the background reloaded and the
         // account screen shown with the order screen's parent as its own parent.
         if (!AccountScreen.login(false)) {
            ServerConfig.clearCache();
            Images.backgroundImage = BaseCanvas.loadImage("/img/bg.png");
            AppState.accountScreen.parentScreen = AppState.orderScreen.parentScreen;
            AppState.accountScreen.onShow();
            AppState.accountScreen.state = 0;
            BaseCanvas.busy = false;
            return 0;
         }

         AppState.loggedIn = true;
      }

      // Re-check orders saved earlier for this user and drop the ones the server has settled.
      byte[][] savedOrders;
      // Each saved record holds three UTF strings: a skipped first field, the order id and the
      // owning uid. Only records whose uid matches the current user are queried.
      if ((savedOrders = RecordStoreHelper.loadAll()) != null) {
         try {
            ServerConfig.useChargeServer();

            for(int index = 0; index < savedOrders.length; ++index) {
               ByteArrayInputStream byteStream = new ByteArrayInputStream(savedOrders[index]);
               DataInputStream dataStream;
               (dataStream = new DataInputStream(byteStream)).readUTF();
               String savedOrderId = dataStream.readUTF();
               if (dataStream.readUTF().equals(AppState.uid)) {
                  XmlNode query;
                  (query = new XmlNode()).setName("c");
                  query.addNamedChild("k", "smsn");
                  RsaEncryptor encryptor;
                  (encryptor = new RsaEncryptor()).setKey("00c3f7f24e44003bf3bd39b9fcaaca6bab76ea3ce396421452ba98d66d0a29ada4385a266601b97ef5a518f3939f2a2c2387e899a0917171931f586365a881089d7e5635e6cea9aef935c483eb7a09c7ab91587a7dd892be15f4f67a294867942f4f6dff86ab3e45dd9b849c7508895e1d6a1b6760b118ea493f009db85e4f7f95", "10001");
                  query.addNamedChild("oid", encryptor.encrypt("oid=" + savedOrderId));
                  XmlNode reply;
                  if ((reply = ServerConfig.requestCached(query, false, null)) != null) {
                     String code = reply.findChild("srsh").findChild("sc").getValue().trim().toUpperCase();
                     // A saved order is dropped when the status starts with ERR:13, ERR:16 or
                     // ERR:12, or when the result node is "0". Any exception ends the pass
                     // silently, leaving later records for the next call.
                     if (code.startsWith("ERR:13") || code.startsWith("ERR:16") || code.startsWith("ERR:12") || reply.findChild("r").getValue().trim().equals("0")) {
                        RecordStoreHelper.deleteEntry(savedOrderId);
                     }
                  }
               }
            }
         } catch (Exception e) {
         }
      }

      try {
         orderInfo = null;
         this.songId = songId;
         XmlNode request;
         (request = new XmlNode()).setName("c");
         request.addNamedChild("k", "auth");
         request.addNamedChild("t", payType);
         request.addNamedChild("s", songId);
         request.addNamedChild("m", "1");
         if (AppState.smsc != null && !AppState.smsc.trim().equals("")) {
            request.addNamedChild("smsc", AppState.smsc);
         }

         ServerConfig.useChargeServer();
         XmlNode response = ServerConfig.requestCached(request, false, null);
         BaseCanvas.progress = 60;
         String status;
         // A status that does not start with OK (trimmed, case-insensitive) ends the attempt: it
         // is logged and shown to the user as sent. A null response throws instead and reaches the
         // catch, which also logs.
         if (!(status = response.findChild("srsh").findChild("sc").getValue()).trim().toUpperCase().startsWith("OK")) {
            this.logPayment();
            Toast.show(status, 50);
            return 0;
         }

         XmlNode result;
         // A missing result node adds ".11" to the trail but returns without logging.
         if ((result = response.findChild("r")) == null) {
            roadIds = roadIds + ".11";
            return 0;
         }

         // Result "0" adds ".12" to the trail, logs the attempt, keeps the whole reply in
         // orderInfo and returns 1.
         if (result.getValue().trim().equals("0")) {
            roadIds = roadIds + ".12";
            this.logPayment();
            orderInfo = response;
            return 1;
         }

         // Any result other than "0" or "-1" returns 0 without logging.
         if (!result.getValue().trim().equals("-1")) {
            return 0;
         }

         roadIds = roadIds + ".11";
         XmlNode chargePoint;
         // strategyId and ctId come from the charge-point node and its ct child; fetchOrderId
         // sends both later.
         strategyId = (chargePoint = response.findChild("ctp")).findChild("ctpid").getValue();
         ctId = chargePoint.findChild("ct").findChild("ctid").getValue();
         String pendingOrderId;
         // If an order id is already saved for this song, that order is confirmed with the server
         // instead of showing the purchase options.
         if ((pendingOrderId = RecordStoreHelper.findValue(this.songId)) == null) {
            this.parseOrderDesc(chargePoint);
            AppState.modules[10].onShow();
         } else {
            this.confirmPurchase(pendingOrderId, true);
         }

         return 2;
      } catch (Exception e) {
         e.printStackTrace();
         new StringBuffer().append("checkOrder:").append(e).toString();
         this.logPayment();
         return 0;
      } finally {
         BaseCanvas.busy = false;
      }
   }

   /**
    * Wraps the charge point's desc text to the screen width less 15 pixels. It rebuilds the menu
    * with one row per ct child, titled by that child's desc or a default label, and resets the
    * selection to the first row. An exception silently keeps whatever was set before it.
    */
   private void parseOrderDesc(XmlNode chargePoint) {
      try {
         this.descLines = TextRenderer.wrapText(chargePoint.findChild("desc").getValue(), Images.screenWidth - 15);
         Vector items = chargePoint.findChildren("ct");
         this.orderItems = new XmlNode[items.size()];
         if (this.menu == null) {
            this.menu = new ScrollList();
         }

         this.menu.items.removeAllElements();
         this.menu.selectedIndex = 0;

         for(int index = 0; index < items.size(); ++index) {
            this.orderItems[index] = (XmlNode)items.elementAt(index);
            ListItem item;
            (item = new ListItem()).title = this.orderItems[index].getValueOrDefault("desc", "确认");
            this.menu.items.addElement(item);
         }

      } catch (Exception e) {
      }
   }

   /**
    * Key -2 moves the menu selection forward and -1 moves it back. Other keys are ignored, and so
    * is every key when there is no menu.
    */
   public final void keyPressed(int key) {
      if (this.menu != null) {
         switch(key) {
         case -2:
            this.menu.selectNext();
            return;
         case -1:
            this.menu.selectPrevious();
            return;
         default:
         }
      }
   }

   /**
    * Key -7 logs the attempt and leaves, to parentScreen if set, otherwise to the online list
    * after reloading download tasks. Keys -6 and -5 mark the canvas busy and not cancelable, then
    * run the payment on a PayThread.
    */
   public final void keyReleased(int key) {
      if (this.menu != null) {
         switch(key) {
         case -7:
            this.logPayment();
            if (this.parentScreen != null) {
               this.parentScreen.onShow();
               return;
            }

            AppState.downloadManager.reloadTasks();
            AppState.onlineListView.onShow();
            return;
         case -6:
         case -5:
            BaseCanvas.busy = true;
            BaseCanvas.cancelable = false;
            (new PayThread(this)).start();
            return;
         default:
         }
      }
   }

   /**
    * Asks the server up to three times whether pendingOrderId is settled. On ERR:13, ERR:16 or
    * result "0" it reports success, optionally deletes the saved entry and stops; unlike the
    * recheck in checkOrder, ERR:12 does not count here. After three unsettled replies it saves
    * songId with the static orderId and tells the user to download again.
    */
   public final void confirmPurchase(String pendingOrderId, boolean deleteSaved) {
      int attempt = 0;

      do {
         XmlNode query;
         (query = new XmlNode()).setName("c");
         query.addNamedChild("k", "smsn");
         RsaEncryptor encryptor;
         (encryptor = new RsaEncryptor()).setKey("00c3f7f24e44003bf3bd39b9fcaaca6bab76ea3ce396421452ba98d66d0a29ada4385a266601b97ef5a518f3939f2a2c2387e899a0917171931f586365a881089d7e5635e6cea9aef935c483eb7a09c7ab91587a7dd892be15f4f67a294867942f4f6dff86ab3e45dd9b849c7508895e1d6a1b6760b118ea493f009db85e4f7f95", "10001");
         query.addNamedChild("oid", encryptor.encrypt("oid=" + pendingOrderId));
         XmlNode reply;
         if ((reply = ServerConfig.requestCached(query, false, null)) != null) {
            String code = reply.findChild("srsh").findChild("sc").getValue().trim().toUpperCase();
            if (code.startsWith("ERR:13") || code.startsWith("ERR:16") || reply.findChild("r").getValue().trim().equals("0")) {
               Toast.show("购买成功", 50);
               if (deleteSaved) {
                  RecordStoreHelper.deleteEntry(pendingOrderId);
               }
               break;
            }
         }
      } while(++attempt < 3);

      // attempt reaches 3 only when the loop runs out without a break. A success on the third try
      // breaks with attempt still at 2.
      if (attempt >= 3) {
         RecordStoreHelper.saveEntry(this.songId, orderId);
         Toast.show("付费已成功，请返回重新下载", 50);
      }

   }

   /**
    * Every press is consumed; actions happen on tap, through handleTap.
    */
   public final boolean pointerPressed(int x, int y) {
      return true;
   }

   /**
    * Drags scroll the menu by the pointer's y; the event is consumed whether or not a menu exists.
    */
   public final boolean pointerDragged(int x, int y) {
      if (this.menu != null) {
         this.menu.onPointerDragged(y);
         return true;
      } else {
         return true;
      }
   }

   /**
    * Taps in the bottom 25-pixel strip act as soft keys: x under 100 as key -6, and x within 100
    * pixels of the right edge as key -7. A tap on the selected menu row acts as key -5, which also
    * starts payment.
    */
   public final boolean handleTap(int x, int y) {
      if (y > Images.screenHeight - 25) {
         if (x < 100) {
            this.keyReleased(-6);
         }

         if (x > Images.screenWidth - 100) {
            this.keyReleased(-7);
         }
      }

      if (this.menu.isSelectedAt(y)) {
         this.keyReleased(-5);
      }

      return true;
   }

   /**
    * Static bridge that lets other classes in the package run the private logging step.
    */
   static void logPayment(OrderScreen screen) {
      screen.logPayment();
   }

   /**
    * Requests a new order for the current strategyId, ctId and the screen's song id, and stores
    * the returned oid in the static orderId. A null or unreadable reply leaves orderId empty
    * rather than null.
    */
   static void fetchOrderId(OrderScreen screen) {
      XmlNode request;
      (request = new XmlNode()).setName("c");
      request.addNamedChild("k", "order");
      request.addNamedChild("ctpid", strategyId);
      request.addNamedChild("ctid", ctId);
      request.addNamedChild("songid", screen.songId);
      ServerConfig.useChargeServer();
      XmlNode response = ServerConfig.requestCached(request, false, null);

      try {
         orderId = response.findChild("oid").getValue();
      } catch (Exception e) {
         orderId = "";
      }

   }
}
