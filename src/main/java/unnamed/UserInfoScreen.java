/*
 * Account profile screen. It keeps the user's profile fields as strings, stores them per uid in a
 * KeyedRecordStore as an encoded XmlNode, and paints them as labelled rows with the signature
 * wrapped into lines. onShow starts a ProfileFetchThread that is given this screen. loadUserInfo
 * and saveUserInfo both do nothing without a non-empty AppState.uid. The soft-key menu offers
 * refresh, account switch, phone binding, password and profile actions, and all but phone binding
 * are given this screen.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class UserInfoScreen extends BaseCanvas {
   /**
    * paint shows one label for "0" and the other for any other value.
    */
   public String gender;
   public String birthday;
   public String nickname;
   public String phone;
   public String region;
   /**
    * Decimal index into zodiacNames, 0 to 11; paint parses it on every frame.
    */
   public String zodiacIndex;
   public String signature;
   /**
    * Signature wrapped at width 225, recomputed on every save and load.
    */
   private String[] signatureLines;
   private String[] zodiacNames;
   ProfileForm profileForm;
   PasswordChangeForm passwordForm;
   private ListMenu menu;
   public boolean needsRefresh;

   public UserInfoScreen() {
      this.gender = "0";
      // Also used when a stored birthday is missing or blank.
      this.birthday = "1988-8-8";
      this.nickname = "";
      this.phone = "";
      this.region = "";
      this.zodiacIndex = "0";
      this.signature = "";
      this.signatureLines = new String[0];
      this.zodiacNames = new String[]{"\u767d\u7f8a\u5ea7", "\u91d1\u725b\u5ea7", "\u53cc\u5b50\u5ea7", "\u5de8\u87f9\u5ea7", "\u72ee\u5b50\u5ea7", "\u5904\u5973\u5ea7", "\u5929\u79e4\u5ea7", "\u5929\u874e\u5ea7", "\u5c04\u624b\u5ea7", "\u6469\u7faf\u5ea7", "\u6c34\u74f6\u5ea7", "\u53cc\u9c7c\u5ea7"};
      this.profileForm = null;
      this.passwordForm = null;
      this.menu = new ListMenu();
      this.needsRefresh = true;
   }

   public final void saveUserInfo() {
      // Records are keyed "userinfo" + uid, so each account keeps its own profile.
      if(AppState.uid != null && !AppState.uid.equals("")) {
         XmlNode node;
         (node = new XmlNode()).setName("uif");
         node.addNamedChild("gen", this.gender);
         node.addNamedChild("bir", this.birthday);
         node.addNamedChild("nm", this.nickname);
         node.addNamedChild("mdn", this.phone);
         node.addNamedChild("dit", this.region);
         node.addNamedChild("ast", this.zodiacIndex);
         node.addNamedChild("sig", this.signature);
         // Rewrapped here so paint shows the new signature without a reload.
         this.signatureLines = TextRenderer.wrapText(this.signature, 225);
         KeyedRecordStore store;
         (store = new KeyedRecordStore(AppState.storeName)).saveRecord((new StringBuffer()).append("userinfo").append(AppState.uid).toString(), Codec.encode(node));
         store.close();
      }
   }

   public final void loadUserInfo() {
      if(AppState.uid != null && !AppState.uid.equals("")) {
         KeyedRecordStore store;
         byte[] data = (store = new KeyedRecordStore(AppState.storeName)).readRecord((new StringBuffer()).append("userinfo").append(AppState.uid).toString());
         store.close();
         // A missing or empty record leaves every field as it was.
         if(data != null && data.length != 0) {
            XmlNode node = Codec.decode(data);
            this.gender = node.getValueOrDefault("gen", "0");
            this.birthday = node.getValueOrDefault("bir", "1988-8-8");
            if(this.birthday.trim().equals("")) {
               this.birthday = "1988-8-8";
            }

            // zodiacIndex is derived from the birthday; the stored "ast" value is not read back.
            this.updateZodiacFromBirthday(this.birthday);
            this.nickname = node.getValueOrDefault("nm", "");
            // mdn and em go into AppState with a one-space default. paint treats a trimmed length
            // of at most 1 as no bound number.
            AppState.phoneNumber = node.getValueOrDefault("mdn", " ");
            AppState.email = node.getValueOrDefault("em", " ");
            this.region = node.getValueOrDefault("dit", "");
            this.signature = node.getValueOrDefault("sig", "");
            this.signatureLines = TextRenderer.wrapText(this.signature, 225);
         }
      }
   }

   public final void paint() {
      resetClip();
      BaseCanvas.drawBackground();

      // Tiles the 80-pixel title bar across the width. For a width of 240, (240 - 1) / 80 + 1 = 3
      // tiles at x 0, 80 and 160.
      for(int i = 0; i < (Images.screenWidth - 1) / 80 + 1; ++i) {
         graphics.drawImage(Images.titleBarImage, i * 80, 0, 20);
      }

      graphics.setColor(16777215);
      TextRenderer.drawText("\u5e10\u53f7\u4fe1\u606f", Images.screenWidth / 2, 7, 17, graphics);
      // A name wider than 200 pixels is cut to at most 16 chars plus "...".
      if(TextRenderer.measureWidth(AppState.username) <= 200) {
         TextRenderer.drawText((new StringBuffer()).append("\u5e10\u53f7:").append(AppState.username).toString(), 15, 40, 20, graphics);
      } else {
         TextRenderer.drawText((new StringBuffer()).append("\u5e10\u53f7:").append(AppState.username.substring(0, Math.min(16, AppState.username.length()))).append("...").toString(), 15, 40, 20, graphics);
      }

      TextRenderer.drawText((new StringBuffer()).append("\u6635\u79f0:").append(this.nickname).toString(), 15, 60, 20, graphics);
      TextRenderer.drawText((new StringBuffer()).append("\u6027\u522b:").append(this.gender.equals("0")?"\u7537":"\u5973").toString(), 15, 80, 20, graphics);

      // A non-numeric or out-of-range index throws, so the row is skipped and the index is reset
      // to "0" for the next paint.
      try {
         TextRenderer.drawText((new StringBuffer()).append("\u661f\u5ea7:").append(this.zodiacNames[Integer.parseInt(this.zodiacIndex)]).toString(), 15, 100, 20, graphics);
      } catch (Exception e) {
         this.zodiacIndex = "0";
      }

      TextRenderer.drawText((new StringBuffer()).append("\u751f\u65e5:").append(this.birthday).toString(), 15, 120, 20, graphics);
      if(this.region == null) {
         this.region = "";
      }

      TextRenderer.drawText((new StringBuffer()).append("\u5730\u533a:").append(this.region).toString(), 15, 140, 20, graphics);
      graphics.setColor(16776960);
      if(AppState.phoneNumber.trim().length() <= 1) {
         TextRenderer.drawText("\u624b\u673a\u53f7\u7801: \u672a\u7ed1\u5b9a", 15, 160, 20, graphics);
      } else {
         TextRenderer.drawText((new StringBuffer()).append("\u624b\u673a\u53f7\u7801:").append(AppState.phoneNumber).toString(), 15, 160, 20, graphics);
      }

      graphics.setColor(16777215);
      TextRenderer.drawText("\u6211\u7684\u7b7e\u540d:", 15, 180, 20, graphics);

      // Signature rows start at y 200 and go down 20 pixels each.
      for(int i = 0; i < this.signatureLines.length; ++i) {
         TextRenderer.drawText(this.signatureLines[i], 15, 200 + i * 20, 20, graphics);
      }

      resetClip();
      if(this.menu.visible) {
         drawSoftKeys("\u83dc\u5355", "\u53d6\u6d88");
      } else {
         drawSoftKeys("\u83dc\u5355", "\u8fd4\u56de");
      }

      // Painted last so an open menu covers the soft keys and rows.
      this.menu.paint(graphics);
   }

   public final void onShow() {
      super.onShow();
      (new ProfileFetchThread(this)).start();
   }

   /**
    * The twelve ranges cover every day of the year without overlap, so a valid date sets exactly
    * one index. For example, a date that parses to July 23 gives month 7 and day 23, and so "4". A
    * blank date leaves the index unchanged.
    */
   public final void updateZodiacFromBirthday(String date) {
      if(date.trim().equals("")) {
         return;
      }

      long millis = AppState.parseDateToMillis(date);
      Calendar calendar;
      (calendar = Calendar.getInstance()).setTime(new Date(millis));
      // Calendar.MONTH counts from 0, so 1 is added to get the usual 1 to 12.
      int month = calendar.get(Calendar.MONTH) + 1;
      int day = calendar.get(Calendar.DAY_OF_MONTH);
      if(month == 3 && day >= 21 || month == 4 && day <= 19) {
         this.zodiacIndex = "0";
      }

      if(month == 4 && day >= 20 || month == 5 && day <= 20) {
         this.zodiacIndex = "1";
      }

      if(month == 5 && day >= 21 || month == 6 && day <= 21) {
         this.zodiacIndex = "2";
      }

      if(month == 6 && day >= 22 || month == 7 && day <= 22) {
         this.zodiacIndex = "3";
      }

      if(month == 7 && day >= 23 || month == 8 && day <= 22) {
         this.zodiacIndex = "4";
      }

      if(month == 8 && day >= 23 || month == 9 && day <= 22) {
         this.zodiacIndex = "5";
      }

      if(month == 9 && day >= 23 || month == 10 && day <= 22) {
         this.zodiacIndex = "6";
      }

      if(month == 10 && day >= 23 || month == 11 && day <= 21) {
         this.zodiacIndex = "7";
      }

      if(month == 11 && day >= 22 || month == 12 && day <= 21) {
         this.zodiacIndex = "8";
      }

      if(month == 12 && day >= 22 || month == 1 && day <= 19) {
         this.zodiacIndex = "9";
      }

      if(month == 1 && day >= 20 || month == 2 && day <= 18) {
         this.zodiacIndex = "10";
      }

      if(month == 2 && day >= 19 || month == 3 && day <= 20) {
         this.zodiacIndex = "11";
      }

   }

   /**
    * Presses are ignored in both states; handling happens on release.
    */
   public final void keyPressed(int keyCode) {
      if(this.menu.visible) {
         return;
      }
   }

   public final void keyReleased(int keyCode) {
      if(this.menu.visible) {
         this.menu.handleKey(keyCode);
      } else {
         switch(keyCode) {
         // Returns to parentScreen when one is set, and to the player screen otherwise.
         case -7:
            if(this.parentScreen != null) {
               this.parentScreen.onShow();
            } else {
               AppState.playerModule.onShow();
            }
            break;
         case -6:
            // Built fresh on each menu-key release and shown at once.
            this.menu = new ListMenu();
            MenuItem refreshItem = new MenuItem();
            refreshItem.setText("\u5237\u65b0\u4e2a\u4eba\u4fe1\u606f");
            refreshItem.setAction(new RefreshProfileAction(this));
            this.menu.addItem(refreshItem);
            MenuItem switchItem;
            (switchItem = new MenuItem()).setText("\u5207\u6362\u5e10\u53f7");
            switchItem.setAction(new SwitchAccountAction(this));
            this.menu.addItem(switchItem);
            MenuItem bindItem;
            (bindItem = new MenuItem()).setText("\u7ed1\u5b9a\u624b\u673a");
            bindItem.setAction(new BindPhoneAction());
            this.menu.addItem(bindItem);
            MenuItem passwordItem;
            (passwordItem = new MenuItem()).setText("\u4fee\u6539\u5bc6\u7801");
            passwordItem.setAction(new OpenPasswordFormAction(this));
            this.menu.addItem(passwordItem);
            MenuItem profileItem;
            (profileItem = new MenuItem()).setText("\u4fee\u6539\u8d44\u6599");
            profileItem.setAction(new EditProfileAction(this));
            this.menu.addItem(profileItem);
            this.menu.visible = true;
         }

      }
   }

   public final boolean pointerPressed(int x, int y) {
      if(this.menu.visible) {
         this.menu.onPress(x, y);
      }

      return true;
   }

   public final boolean pointerReleased(int x, int y) {
      if(this.menu.visible) {
         this.menu.onRelease(x, y);
      }

      return true;
   }

   /**
    * With the menu open, taps are not forwarded and false is returned. Otherwise the bottom strip
    * maps its left and right 100 pixels to the menu and back keys.
    */
   public final boolean handleTap(int x, int y) {
      if(this.menu.visible) {
         return false;
      } else {
         if(y > Images.screenHeight - 25) {
            if(x < 100) {
               this.keyReleased(-6);
            }

            if(x > Images.screenWidth - 100) {
               this.keyReleased(-7);
            }
         }

         if(x > 149 && x < 232 && y > 94 && y < 119) {
            this.keyReleased(-5);
         }

         if(x > 149 && x < 232 && y > 154 && y < 179) {
            this.keyReleased(-5);
         }

         return true;
      }
   }
}
