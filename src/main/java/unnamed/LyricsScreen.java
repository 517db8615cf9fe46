/*
 * Canvas that shows the current song's lyrics in step with playback and highlights the active line
 * from left to right as it plays. paint reads the play position from the stream or the MIDP
 * player, finds the line for that time plus the user's timeOffset, and animates a scroll when the
 * line advances by one. Key releases, taps and vertical swipes drive playback, the soft-key menu,
 * the lyric time offset and the play mode. Swipes are turned into the same key codes that
 * keyReleased handles.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public final class LyricsScreen extends BaseCanvas {

   /**
    * Replaced by a fresh menu on each menu-key release.
    */
   private ListMenu menu = new ListMenu();
   LyricsSearchForm searchForm = null;
   /**
    * Number of paint calls the offset tip stays visible: set to 40 on each adjustment and lowered
    * by one per paint.
    */
   public int tipTimer = 0;
   /**
    * Pixel shift added to every lyric row. It is 30 when the line advances and drops 10 per paint,
    * so the new line slides up over three frames.
    */
   private int scrollOffset = 0;
   private int lastLine = 0;
   /**
    * y of the last press, compared on release to detect vertical swipes.
    */
   private int lastPointerY = 0;


   public final void paint() {
      resetClip();
      BaseCanvas.drawBackground();
      graphics.drawImage(Images.ttImage, Images.screenWidth, 0, 24);
      // The x value is the start of slot 1 in the 37-pixel tab strip that handleTap maps to this
      // screen.
      BaseCanvas.setClipHorizontal(Images.screenWidth - 183 + 37, 35, 25);
      graphics.drawImage(Images.tabSelectedImage, Images.screenWidth, 0, 24);
      resetClip();
      if(AppState.playerModule.currentSong != null && AppState.playerModule.currentSong.lyrics != null) {
         if(AppState.playerModule.online) {
            if(AppState.playerModule.stream != null) {
               // MIDP getMediaTime is in microseconds, so dividing by 10000 gives hundredths of a
               // second; the stream branch uses the same divisor.
               AppState.playerModule.position = (int)(AppState.playerModule.stream.getPosition() / 10000L);
            }
         } else if(MusicPlayer.player == null) {
            AppState.playerModule.position = 0;
         } else {
            AppState.playerModule.position = (int)(MusicPlayer.player.getMediaTime() / 10000L);
         }

         // Multiplying by 10000 turns hundredths back into the player's time scale. For example,
         // position 1234 with timeOffset 50 looks up time 12840000.
         int line = AppState.playerModule.currentSong.lyrics.findSegment((AppState.playerModule.position + AppState.playerModule.timeOffset) * 10000);
         int lineWidth = TextRenderer.measureWidth(AppState.playerModule.currentSong.lyrics.lines[line]);
         int progress = AppState.playerModule.currentSong.lyrics.progressPermille((AppState.playerModule.position + AppState.playerModule.timeOffset) * 10000, line);
         // Only a step of exactly one line animates; a jump back or a skip of several lines
         // redraws with no scroll.
         if(line == this.lastLine + 1) {
            this.scrollOffset = 30;
         }

         this.lastLine = line;
         // Keeps lyric rows off the 30-pixel bands at the top and bottom.
         graphics.setClip(3, 30, Images.screenWidth - 5, Images.screenHeight - 60);
         graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

         // Draws up to seven rows, three each side of the current one and 30 pixels apart, with
         // anchor 17 (HCENTER | TOP). The later setColor calls override the earlier ones, so the
         // two outer rows get the first colour, the next two the second and the centre three the
         // third.
         for(int i = line - 3; i < line + 4; ++i) {
            if(i >= 0 && i < AppState.playerModule.currentSong.lyrics.times.length) {
               graphics.setColor(10066329);
               if(i >= line - 2 && i <= line + 2) {
                  graphics.setColor(13421772);
               }

               if(i >= line - 1 && i <= line + 1) {
                  graphics.setColor(16777215);
               }

               TextRenderer.drawText(AppState.playerModule.currentSong.lyrics.lines[i], Images.screenWidth / 2, Images.screenHeight / 2 - 10 + this.scrollOffset + 30 * (i - line), 17, graphics);
            }
         }

         graphics.setColor(163327);
         // Redraws the current line clipped to its played share, which works out as parts per
         // thousand. For example, a 120-pixel line at progress 500 shows its left 60 pixels in the
         // highlight colour.
         graphics.setClip((Images.screenWidth - lineWidth) / 2, 0, lineWidth * progress / 1000, Images.screenHeight);
         TextRenderer.drawText(AppState.playerModule.currentSong.lyrics.lines[line], Images.screenWidth / 2, Images.screenHeight / 2 - 10 + this.scrollOffset, 17, graphics);
         if(this.scrollOffset > 0) {
            this.scrollOffset -= 10;
            if(this.scrollOffset < 0) {
               this.scrollOffset = 0;
            }
         }
      } else {
         graphics.setColor(13421772);
         // Reached when there is no current song or it has no lyrics; a fixed label is centred
         // instead.
         TextRenderer.drawText("\u6682\u65e0\u6b4c\u8bcd", Images.screenWidth / 2, Images.screenHeight / 2, 17, graphics);
      }

      graphics.setColor(13421772);
      resetClip();
      // Shows the offset as seconds with one decimal, for example 150 as "1.5". Negative offsets
      // use the other label with the sign dropped, so -50 shows as "0.5".
      if(this.tipTimer > 0) {
         if(AppState.playerModule.timeOffset >= 0) {
            TextRenderer.drawText((new StringBuffer()).append("\u63d0\u524d").append(AppState.playerModule.timeOffset / 100).append(".").append(AppState.playerModule.timeOffset / 10 % 10).append("\u79d2").toString(), Images.screenWidth / 2, Images.screenHeight - 30, 65, graphics);
         } else {
            TextRenderer.drawText((new StringBuffer()).append("\u5ef6\u540e").append(-AppState.playerModule.timeOffset / 100).append(".").append(-AppState.playerModule.timeOffset / 10 % 10).append("\u79d2").toString(), Images.screenWidth / 2, Images.screenHeight - 30, 65, graphics);
         }

         --this.tipTimer;
      }

      this.menu.paint(graphics);
      resetClip();
      // Soft-key labels are drawn only while no ConfirmDialog is up, and the right label changes
      // while the menu is open.
      if(!ConfirmDialog.visible) {
         if(this.menu.visible) {
            drawSoftKeys("\u83dc\u5355", "\u53d6\u6d88");
         } else {
            drawSoftKeys("\u83dc\u5355", "\u64ad\u653e\u5668");
         }
      }
   }

   public final void keyReleased(int keyCode) {
      // While the menu is open it takes every key, so none of the shortcuts below act.
      if(this.menu.visible) {
         this.menu.handleKey(keyCode);
      } else {
         switch(keyCode) {
         case -22:
         case Canvas.KEY_NUM6:
            AppState.playerModule.playNext();
            return;
         case -21:
         case Canvas.KEY_NUM4:
            AppState.playerModule.playPrevious();
            return;
         case -20:
         case -5:
         case Canvas.KEY_NUM5:
            // Online playback toggles the stream only when it has not failed. Offline, it pauses
            // if playing, resumes if a player exists, and otherwise starts playback.
            if(AppState.playerModule.online) {
               if(!AppState.playerModule.stream.failed) {
                  if(AppState.playerModule.playing) {
                     AppState.playerModule.stream.pause();
                  } else {
                     AppState.playerModule.stream.resume();
                  }
               }
            } else if(AppState.playerModule.playing) {
               AppState.playerModule.pausePlayback();
            } else if(MusicPlayer.player != null) {
               AppState.playerModule.resumePlayback();
            } else {
               AppState.playerModule.startPlayback();
            }
            break;
         case -7:
            AppState.playerModule.onShow();
            break;
         case -6:
            // Built fresh each time so the auto-search item's selected state matches
            // AppState.autoLrc at that moment. The adjust item's own action is NoOpAction, and its
            // three children carry the real actions.
            this.menu = new ListMenu();
            MenuItem searchItem = new MenuItem();
            searchItem.setText("\u641c\u7d22\u6b4c\u8bcd");
            searchItem.setAction(new LyricsSearchAction(this));
            this.menu.addItem(searchItem);
            MenuItem autoItem;
            (autoItem = new MenuItem()).setText("\u81ea\u52a8\u641c\u7d22");
            ToggleAutoLrcAction toggleAction = new ToggleAutoLrcAction();
            autoItem.selected = AppState.autoLrc;
            autoItem.setAction(toggleAction);
            this.menu.addItem(autoItem);
            MenuItem adjustItem;
            (adjustItem = new MenuItem()).setText("\u8c03\u6574\u5f53\u524d\u6b4c\u8bcd");
            adjustItem.setAction(new NoOpAction());
            MenuItem earlierItem;
            (earlierItem = new MenuItem()).setText("\u63d0\u524d0.5\u79d2");
            earlierItem.setAction(new LyricsEarlierAction(this));
            adjustItem.addChild(earlierItem);
            MenuItem laterItem;
            (laterItem = new MenuItem()).setText("\u5ef6\u540e0.5\u79d2");
            laterItem.setAction(new LyricsLaterAction(this));
            adjustItem.addChild(laterItem);
            MenuItem resetItem;
            (resetItem = new MenuItem()).setText("\u8fd8\u539f");
            resetItem.setAction(new ResetLyricsOffsetAction());
            adjustItem.addChild(resetItem);
            this.menu.addItem(adjustItem);
            MenuItem deleteItem;
            (deleteItem = new MenuItem()).setText("\u5220\u9664\u5f53\u524d\u6b4c\u8bcd");
            deleteItem.setAction(new DeleteLyricsAction());
            this.menu.addItem(deleteItem);
            MenuItem exitItem;
            (exitItem = new MenuItem()).setText("\u9000\u51fa");
            exitItem.setAction(new ExitAction());
            this.menu.addItem(exitItem);
            this.menu.visible = true;
            break;
         case -4:
            AppState.playerModule.onShow();
            break;
         case -3:
            AppState.playlistScreen.onShow();
            break;
         case -2:
            if(AppState.playerModule.currentSong != null && AppState.playerModule.currentSong.lyrics != null) {
               // Each step is 50 hundredths (half a second) and only applies when lyrics are
               // loaded; it also shows the tip for 40 frames.
               AppState.playerModule.timeOffset += 50;
               this.tipTimer = 40;
            }
            break;
         case -1:
            if(AppState.playerModule.currentSong != null && AppState.playerModule.currentSong.lyrics != null) {
               AppState.playerModule.timeOffset -= 50;
               this.tipTimer = 40;
            }
            break;
         case Canvas.KEY_NUM0:
            // Cycles 1, 2, 3, 4 and back to 1, shows the new mode's label for 30 and saves the
            // config.
            if(++MusicPlayer.playMode > 4) {
               MusicPlayer.playMode = 1;
            }

            switch(MusicPlayer.playMode) {
            case 1:
               Toast.show("\u5207\u6362\u5230 \u5355\u66f2\u5faa\u73af", 30);
               break;
            case 2:
               Toast.show("\u5207\u6362\u5230 \u987a\u5e8f\u64ad\u653e", 30);
               break;
            case 3:
               Toast.show("\u5207\u6362\u5230 \u5217\u8868\u5faa\u73af", 30);
               break;
            case 4:
               Toast.show("\u5207\u6362\u5230 \u968f\u673a\u64ad\u653e", 30);
            }

            AppState.saveConfig();
         }

      }
   }

   public final boolean pointerPressed(int x, int y) {
      this.lastPointerY = y;
      if(this.menu.visible) {
         this.menu.onPress(x, y);
      }

      return true;
   }

   public final boolean pointerReleased(int x, int y) {
      // A vertical move of more than 20 pixels since the press counts as a swipe: down acts like
      // key -2 (offset +50), up like key -1 (offset -50). The menu gets the release only when
      // there is no swipe.
      if(y - this.lastPointerY > 20) {
         this.lastPointerY = y;
         this.keyReleased(-2);
      } else if(y - this.lastPointerY < -20) {
         this.lastPointerY = y;
         this.keyReleased(-1);
      } else if(this.menu.visible) {
         this.menu.onRelease(x, y);
      }

      return true;
   }

   public final boolean pointerDragged(int x, int y) {
      return true;
   }

   /**
    * With the menu open, the tap goes to onEdge and false is returned. Otherwise the bottom
    * 25-pixel strip maps its left and right 100 pixels to the menu and back keys.
    */
   public final boolean handleTap(int x, int y) {
      if(this.menu.visible) {
         this.menu.onEdge(x, y);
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

         if(y <= 30 && x >= Images.screenWidth - 183 && x <= Images.screenWidth) {
            // The tab strip is the rightmost 183 pixels, split into 37-pixel slots 0 to 4. On a
            // 240-pixel screen, x = 120 gives (120 - 57) / 37 = 1, the lyrics tab.
            switch((x - (Images.screenWidth - 183)) / 37) {
            case 0:
               AppState.playlistScreen.onShow();
               break;
            case 1:
               AppState.lyricsScreen.onShow();
               break;
            case 2:
               AppState.playerModule.onShow();
               break;
            case 3:
               AppState.onlineListView.onShow();
               break;
            case 4:
               AppState.searchPage.onShow();
            }
         }

         return true;
      }
   }
}
