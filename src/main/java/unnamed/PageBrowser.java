/*
 * Fetches and displays WML-style pages, keeping the current page plus a base path and server used
 * to resolve relative links. loadUrl takes a product filter from the address; loadUrlInternal
 * builds an absolute address, updates basePath and baseServer and starts a LoadUrlThread.
 * parsePage turns fetched bytes into the current page, and when its title names an audio file it
 * makes that title absolute and runs the listener task. selectNext and selectPrevious move focus
 * between selectable items, or scroll by 15 pixels when the next one is off-screen; openSelected
 * follows the focused link.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PageBrowser {
   /**
    * Directory part of the last loaded address, without the trailing slash. It is static, so all
    * instances share it.
    */
   public static String basePath = "";
   public static String baseServer = "";
   public WmlContainer page = null;
   private int selectedIndex = 0;
   private int viewHeight = 0;
   public boolean visible = false;
   /**
    * ProductID value from the last loadUrl call. When non-empty, only addresses containing it are
    * followed.
    */
   private String pendingFilter = "";
   /**
    * Task run by parsePage for an audio title. It must be set before such a page is parsed.
    */
   private Task listener = null;

   /**
    * Items stack vertically from y 30 plus scrollOffset. Each item is drawn only when part of it
    * lies in the window: its top below the view height and its bottom not above 0. Null items are
    * skipped and take no space, and an exception silently stops the rest of the painting.
    */
   public final void paint(Graphics graphics, int height) {
      this.viewHeight = height;
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      if (this.page != null) {
         try {
            WmlContainer container = this.page;
            int clipHeight = this.viewHeight;
            int offset = 0;
            graphics.setClip(0, 30, Images.screenWidth, clipHeight);

            for(int index = 0; index < container.items.length; ++index) {
               graphics.setColor(16777215);
               if (container.items[index] != null) {
                  if (container.scrollOffset + offset < clipHeight && container.scrollOffset + offset + container.items[index].height >= 0) {
                     container.items[index].paint(graphics, 0, 30 + container.scrollOffset + offset);
                  }

                  offset += container.items[index].height;
               }
            }
         } catch (Exception e) {
         }
      }

   }

   public final void clearPage() {
      this.page = null;
   }

   public static String resolveUrl(String url) {
      if (url == null) {
         return null;
      } else {
         String resolved;
         if (url.indexOf("http://") >= 0) {
            resolved = url;
         } else if (url.startsWith("./")) {
            resolved = basePath + url.substring(1, url.length());
         } else if (url.startsWith("/")) {
            resolved = baseServer + url;
         } else {
            resolved = basePath + "/" + url;
         }

         return resolved;
      }
   }

   public final void loadUrl(String url) {
      this.pendingFilter = "";
      // The filter is the text from "ProductID=" to the next "&" or to the end. If it is longer
      // than that 10-character key it is cut down to the value, so "?ProductID=42&x=1" yields
      // "42"; a bare "ProductID=" stays whole.
      if (url.indexOf("ProductID=") >= 0) {
         if (url.indexOf("&", url.indexOf("ProductID")) >= 0) {
            this.pendingFilter = url.substring(url.indexOf("ProductID="), url.indexOf("&", url.indexOf("ProductID")));
         } else {
            this.pendingFilter = url.substring(url.indexOf("ProductID="), url.length());
         }

         if (this.pendingFilter.length() > 10) {
            this.pendingFilter = this.pendingFilter.substring(10, this.pendingFilter.length());
         }
      }

      this.loadUrlInternal(url);
   }

   private void loadUrlInternal(String url) {
      // One fixed address is never loaded.
      if (!url.trim().equals("http://wap.music.ovi.com.cn/rt/")) {
         // When a filter is set, addresses that do not contain it are ignored.
         if (this.pendingFilter.length() <= 0 || url.indexOf(this.pendingFilter) >= 0) {
            if (url != null) {
               if (baseServer.equals("")) {
                  baseServer = null;
               }

               this.selectedIndex = 0;
               String target;
               // resolveUrl can still return a relative form when the bases are empty. Then
               // basePath, or failing that baseServer, is prefixed; with neither, the load is
               // dropped.
               if ((target = resolveUrl(url)).indexOf("http://") < 0) {
                  if (basePath.length() > 0) {
                     target = basePath + target;
                  } else {
                     if (baseServer == null || baseServer.length() <= 0) {
                        return;
                     }

                     target = baseServer + target;
                  }
               }

               // Collapse doubled slashes after the scheme.
               while(target.indexOf("//", 7) > 0) {
                  target = target.substring(0, target.indexOf("//", 7)) + target.substring(target.indexOf("//", 7) + 1, target.length());
               }

               if (target.indexOf(47, 7) < 0) {
                  target = target + "/";
               }
               basePath = target.substring(0, target.lastIndexOf(47));
               baseServer = target.substring(0, target.indexOf(47, 7));
               (new LoadUrlThread(this, target)).start();
            }
         }
      }
   }

   /**
    * Replaces the current page with the parsed data. An audio title (.mp3, .aac, .midi, .mid) is
    * made absolute before the listener runs, so the listener can read it from page.title.
    */
   public final void parsePage(byte[] data) {
      this.page = WmlParser.parseBytes(data);
      if (this.page.title != null && !this.page.title.equals("")) {
         if (this.page.title.endsWith(".mp3") || this.page.title.endsWith(".aac") || this.page.title.endsWith(".midi") || this.page.title.endsWith(".mid")) {
            this.page.title = resolveUrl(this.page.title);
            this.listener.perform();
         }

      }
   }

   /**
    * Finds the nearest selectable item above the focused one and works out its top from the
    * heights of all items before it. If that top is above the view, the page scrolls 15 pixels and
    * focus stays, so repeated presses bring the item into view. With no selectable item above, the
    * page scrolls 15 pixels toward the top, never past 0.
    */
   public final void selectPrevious() {
      if (this.page != null) {
         if (this.page.items != null) {
            int offset = 0;

            for(int index = this.selectedIndex - 1; index >= 0; --index) {
               if (this.page.items[index].selectable) {
                  for(int before = 0; before < index; ++before) {
                     offset += this.page.items[before].height;
                  }

                  if (this.page.scrollOffset + offset < 0) {
                     this.page.scrollOffset += 15;
                     return;
                  }

                  this.page.items[this.selectedIndex].focused = false;
                  this.page.items[index].focused = true;
                  this.selectedIndex = index;
                  return;
               }
            }

            this.page.scrollOffset += 15;
            if (this.page.scrollOffset > 0) {
               this.page.scrollOffset = 0;
            }

         }
      }
   }

   /**
    * Focus moves to the next selectable item only when its top is at most viewHeight - 15;
    * otherwise the page scrolls up 15 pixels. With none below, the offset stops at -(totalHeight -
    * viewHeight), e.g. -100 for a 300-pixel page in a 200-pixel view. A page shorter than the view
    * stays at 0.
    */
   public final void selectNext() {
      if (this.page != null) {
         if (this.page.items != null) {
            int offset = 0;

            for(int index = this.selectedIndex + 1; index < this.page.items.length; ++index) {
               if (this.page.items[index].selectable) {
                  for(int before = 0; before < index; ++before) {
                     offset += this.page.items[before].height;
                  }

                  if (offset + this.page.scrollOffset > this.viewHeight - 15) {
                     this.page.scrollOffset -= 15;
                     return;
                  }

                  this.page.items[this.selectedIndex].focused = false;
                  this.page.items[index].focused = true;
                  this.selectedIndex = index;
                  return;
               }
            }

            this.page.scrollOffset -= 15;
            if (this.page.scrollOffset < -this.page.totalHeight + this.viewHeight) {
               this.page.scrollOffset = -this.page.totalHeight + this.viewHeight;
            }

            if (this.page.scrollOffset > 0) {
               this.page.scrollOffset = 0;
            }

         }
      }
   }

   /**
    * Only items of type 2 are followed, by their url. The product filter from the last loadUrl
    * still applies.
    */
   public final void openSelected() {
      if (this.page.items[this.selectedIndex].type == 2) {
         this.loadUrlInternal(((ItemGroup)this.page.items[this.selectedIndex]).url);
      }
   }

   public final void setListener(Task listener) {
      this.listener = listener;
   }
}
