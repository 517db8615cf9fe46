/*
 * Holds one track's metadata together with its cached cover and lyrics. The data can come from
 * several sources: the file name (setFilePath), ID3v2 text frames in the file (readId3Tags), a
 * lyric server queried with XML requests (searchLyrics), or a newline-separated record (parseInfo,
 * whose format toBytes writes). Lyrics are read first from a local .lrc file named after songId.
 * They are fetched from the server only when that read fails and AppState.autoLrc is set, and
 * fetched text is written back to the file. Covers are cached in files named from coverKey and
 * downloaded when autoPic is set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

public final class Song {
   public int position;
   public static int nextId;
   /**
    * This is the server-side key, and it also names the local .lrc file once '/' and '\\' become
    * '%'.
    */
   public String songId;
   public String title;
   public String alias;
   public String duration;
   private String fileName;
   public String artist;
   public String album;
   public String filePath;
   /**
    * This key is appended to the ipx URL to fetch the cover, and its last 12 characters name the
    * cover's cache file.
    */
   public String coverKey;
   private byte[] coverBytes;
   public Image cover;
   public LyricTimeline lyrics;
   public boolean liked;
   /**
    * Set once a server lyric request has been sent. While it is set, a non-refresh load that finds
    * no local file makes no further request.
    */
   private boolean lyricsFetched;
   /**
    * Set after readId3Tags walks every frame. While it is set, title, artist and album are no
    * longer overwritten from tags; setFilePath clears it.
    */
   private boolean tagsLocked;
   public String remark;
   public int slot;

   public Song() {
      this.position = 0;
      this.songId = "";
      this.title = "";
      this.alias = "";
      this.duration = "";
      this.fileName = "";
      this.artist = "";
      this.album = "";
      this.filePath = "";
      this.coverKey = "";
      this.coverBytes = null;
      this.lyrics = null;
      this.liked = false;
      this.remark = "";
      this.slot = -1;
      this.tagsLocked = false;
      this.cover = null;
   }

   /**
    * Derives fileName from the text after the last '/' and title from fileName without its
    * extension, so the file name must contain a '.'. It then tries to split names of the form "A -
    * B - C" into title and artist.
    */
   public final void setFilePath(String path) {
      this.tagsLocked = false;
      this.filePath = path;
      this.fileName = this.filePath.substring(this.filePath.lastIndexOf(47) + 1, this.filePath.length());
      this.title = this.fileName.substring(0, this.fileName.lastIndexOf(46));
      String original = this.title;
      Song song = this;
      String cleaned = original;
      // Stays 1 only when no character is above 256. Such names keep the plain file-name title
      // without any splitting.
      int latinOnly = 1;
      char[] chars = cleaned.toCharArray();

      // brackets become spaces, dashes become line breaks separating the name parts
      for(int index = 0; index < chars.length; ++index) {
         if (chars[index] > 256) {
            latinOnly = 0;
         }

         if ("()[]{}".indexOf(chars[index]) >= 0) {
            chars[index] = 32;
         }

         if ("-".indexOf(chars[index]) >= 0) {
            chars[index] = 10;
         }

         "0123456789".indexOf(chars[index]);
      }

      // trim also strips line breaks at either end, so a leading or trailing dash does not count
      // as a separator. Brackets already turned into spaces stay inside the split parts.
      cleaned = (new String(chars)).trim();
      if (latinOnly != 0) {
         song.title = original;
      } else {
         // With no dash at all, the title stays the bare file name.
         if (cleaned.indexOf(10) < 0) {
            song.title = original;
            return;
         }

         int separators = 0;

         for(int index = 0; index < cleaned.length(); ++index) {
            if (cleaned.charAt(index) == 10) {
               ++separators;
            }
         }

         if (separators == 1) {
            song.title = original;
            return;
         }

         if (separators == 2) {
            String first = cleaned.substring(0, cleaned.indexOf(10)).trim();
            String second = cleaned.substring(cleaned.indexOf(10) + 1, cleaned.lastIndexOf(10)).trim();
            String last = cleaned.substring(cleaned.lastIndexOf(10) + 1, cleaned.length()).trim();
            // A last part mentioning aac or mp3 is treated as a format marker, so the first two
            // parts become title and artist. For example, "歌名-歌手-MP3" gives title 歌名 and artist
            // 歌手. Otherwise the first two parts join as the title and the last part is the artist.
            if (last.toLowerCase().indexOf("aac") < 0 && last.toLowerCase().indexOf("mp3") < 0) {
               song.title = first + " " + second;
               song.artist = last;
            } else {
               song.title = first;
               song.artist = second;
            }

         }
      }
   }

   /**
    * Reads the ID3v2 header and tag body from filePath, then copies the TIT2, TPE1 and TALB text
    * frames into title, artist and album unless tagsLocked is set. Any exception is swallowed
    * after the stream and connection are closed.
    */
   public final void readId3Tags() {
      String name = "";
      FileConnection connection = null;
      InputStream stream = null;

      try {
         // Runs the collector before a tag buffer of up to 51200 bytes is allocated.
         System.gc();
         name = (connection = (FileConnection)Connector.open(this.filePath, Connector.READ)).getName();
         stream = connection.openInputStream();
         byte[] header;
         (header = new byte[3])[0] = 0;
         header[1] = 0;
         header[2] = 0;
         stream.read(header);
         if (!(new String(header)).equals("ID3")) {
            stream.close();
            connection.close();
            connection = null;
            throw new Exception("no ID3 head");
         }

         // Skips the two version bytes and the flags byte of the 10-byte header, leaving the four
         // size bytes next.
         stream.read();
         stream.read();
         stream.read();
         header = new byte[4];
         stream.read(header);
         // tag size is stored as a synchsafe integer (7 bits per byte)
         int tagSize = ((header[0] & 127) << 21) + ((header[1] & 127) << 14) + ((header[2] & 127) << 7) + (header[3] & 127);
         // For example, size bytes 00 00 02 01 give 2*128+1 = 257. Tags of 51200 bytes or more are
         // rejected before any buffer is allocated.
         if (tagSize >= 51200) {
            stream.close();
            connection.close();
            connection = null;
            throw new Exception("ID3 head Length Error");
         }

         byte[] tagData = new byte[tagSize];
         // readFully, unlike read, keeps reading until all tagSize bytes have arrived, and it
         // throws if the file ends early.
         new DataInputStream(stream).readFully(tagData);
         stream.close();
         connection.close();
         connection = null;
         byte[] field = new byte[4];
         byte[] frame;
         int offset = 0;

         // Each frame is a 4-byte id, a 4-byte big-endian size and 2 flag bytes, followed by the
         // body, so the next frame starts size+10 bytes later.
         while(true) {
            System.arraycopy(tagData, offset, field, 0, 4);
            String frameId = new String(field);
            System.arraycopy(tagData, offset + 4, field, 0, 4);
            int frameSize;
            if ((frameSize = ((field[0] & 255) << 24) + ((field[1] & 255) << 16) + ((field[2] & 255) << 8) + (field[3] & 255)) >= 51200) {
               stream.close();
               connection.close();
               connection = null;
               throw new Exception("ID3 head Length Error");
            }

            frame = new byte[frameSize];
            System.arraycopy(tagData, offset + 10, frame, 0, frame.length);
            if (frameId.equals("TIT2")) {
               if (!this.tagsLocked) {
                  // The first body byte gives the text encoding: 1 is decoded as UTF-16, which
                  // honours a byte-order mark, and 0 as GBK. Any other value leaves the field
                  // unchanged.
                  byte[] text = new byte[frame.length - 1];
                  System.arraycopy(frame, 1, text, 0, text.length);
                  if (frame[0] == 1) {
                     try {
                        this.title = (new String(text, "UTF-16")).trim();
                     } catch (Exception e) {
                     }
                  } else if (frame[0] == 0) {
                     this.title = (new String(text, "GBK")).trim();
                  }
               }
            } else if (frameId.equals("TPE1")) {
               if (!this.tagsLocked) {
                  byte[] text = new byte[frame.length - 1];
                  System.arraycopy(frame, 1, text, 0, text.length);
                  if (frame[0] == 1) {
                     try {
                        this.artist = (new String(text, "UTF-16")).trim();
                     } catch (Exception e) {
                     }
                  } else if (frame[0] == 0) {
                     this.artist = (new String(text, "GBK")).trim();
                  }
               }
            } else if (frameId.equals("TALB")) {
               if (!this.tagsLocked) {
                  byte[] text = new byte[frame.length - 1];
                  System.arraycopy(frame, 1, text, 0, text.length);
                  if (frame[0] == 1) {
                     try {
                        this.album = (new String(text, "UTF-16")).trim();
                     } catch (Exception e) {
                     }
                  } else if (frame[0] == 0) {
                     this.album = (new String(text, "GBK")).trim();
                  }
               }
            } else if (frameId.equals("TCON")) {
               if (!this.tagsLocked) {
                  (new String(frame)).trim();
               }
            } else {
               frameId.equals("APIC");
            }

            // The walk stops when fewer than 10 bytes remain past the next frame start. Finishing
            // the walk sets tagsLocked, so later calls keep these values.
            if ((offset += frameSize + 10) >= tagData.length - 10) {
               if (!this.tagsLocked) {
                  this.tagsLocked = true;
               }
               break;
            }
         }
      } catch (Exception e) {
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException closeError) {
            }
         }

         if (connection != null) {
            try {
               connection.close();
            } catch (IOException closeError) {
               closeError.printStackTrace();
            }
         }
      }

      // A title that is empty, or equal to StringTable.labels[59], is replaced by the file name up
      // to its first dot.
      if (this.title == null || this.title.equals("") || this.title.equals(StringTable.labels[59])) {
         this.title = name.substring(0, name.indexOf(46));
      }

   }

   /**
    * Keeps lyrics that are already loaded. Otherwise it tries the local .lrc file, then the server
    * if autoLrc allows it.
    */
   public final void loadLyrics() {
      this.loadLyricsFile(false);
   }

   /**
    * With refresh set, the local file is skipped and lyricsFetched is cleared, so the server is
    * asked again; the request may also update songId, title, coverKey and other fields. Without
    * refresh, a missing local file leads to a server request only if none has been made before.
    * Any exception leaves the lyrics as they were.
    */
   private void loadLyricsFile(boolean refresh) {
      try {
         byte[] data = null;
         boolean found = false;
         if (refresh) {
            this.lyricsFetched = false;
         } else {
            if (this.lyrics != null) {
               return;
            }

            if (this.songId != null && this.songId.length() != 0) {
               data = FileStore.readFile(lyricFileName(this.songId));
               found = data == null ? false : true;
            }
         }

         // Stops a song that has no server lyrics from being requested again on every load.
         if (!found && this.lyricsFetched) {
            return;
         }

         if (data == null && AppState.autoLrc) {
            data = this.searchLyrics(this.title, this.artist, this.songId, this.fileName, "s");
         }

         if (data != null) {
            // Even data just read locally is written back here. The name uses songId, which
            // searchLyrics may have just changed.
            FileStore.writeFile(lyricFileName(this.songId), data);
            this.lyrics = KeyedRecordStore.parseLrcBytes(data);
         }

      } catch (Exception e) {
      }
   }

   /**
    * Flattens the key into a file name; for example, "a/b" becomes "a%b.lrc". DeleteLyricsThread
    * builds the same name inline.
    */
   private static String lyricFileName(String key) {
      return key.replace('/', '%').replace('\\', '%') + ".lrc";
   }

   /**
    * Sends an XML request to the lyric server and returns the lyric text as UTF-8 bytes, or null.
    * Mode "m" looks a song up by key, and mode "u" by name and singer. Mode "s" sends key when
    * this.songId is non-empty, and otherwise sends name, singer and file name. On success it
    * copies the id, title, artist, alias, duration, album and cover key from the response into
    * this song, then saves all song lists.
    */
   public final byte[] searchLyrics(String name, String singer, String key, String file, String mode) {
      byte[] result = null;

      try {
         XmlNode request;
         (request = new XmlNode()).setName("c");
         request.addNamedChild("k", "lyric");
         if (mode.equals("m")) {
            if (key != null && key.length() > 0) {
               request.addNamedChild("t", "m");
               request.addNamedChild("w", key);
            }
         } else if (mode.equals("s")) {
            if (this.songId != null && this.songId.length() > 0) {
               request.addNamedChild("t", "m");
               request.addNamedChild("w", key);
            } else {
               request.addNamedChild("t", "s");
               request.addNamedChild("nm", XmlEscaper.escapeXml(name));
               request.addNamedChild("s", XmlEscaper.escapeXml(singer));
               request.addNamedChild("fn", XmlEscaper.escapeXml(file));
            }
         } else if (mode.equals("u")) {
            request.addNamedChild("t", "u");
            request.addNamedChild("nm", XmlEscaper.escapeXml(name));
            request.addNamedChild("s", XmlEscaper.escapeXml(singer));
         }

         request.addNamedChild("op", "1");
         ServerConfig.setBaseUrl(ServerConfig.lyricUrl);
         XmlNode response = ServerConfig.request(request);
         // Set even when the response is missing or reports an error, so loadLyricsFile does not
         // retry without a refresh.
         this.lyricsFetched = true;
         if (response == null) {
            return null;
         }

         String status;
         // The status text at srsh/sc must contain OK, in any letter case. Otherwise it is shown
         // as a toast and null is returned.
         if ((status = response.findChild("srsh").findChild("sc").getValue()).toUpperCase().indexOf("OK") < 0) {
            Toast.show(status, 50);
            return null;
         }

         XmlNode value = response.findChild("v");
         if (response.findChild("ps") != null) {
            response.findChild("ps").getValue();
         }

         if (value == null) {
            // several candidates: let the user pick one and search again by its key
            Vector choices;
            if ((choices = response.findChildren("v1")) != null && choices.size() > 0) {
               String[] labels = new String[choices.size()];

               for(int index = 0; index < choices.size(); ++index) {
                  XmlNode choice = (XmlNode)choices.elementAt(index);
                  // Each candidate is shown as "title-singer", built from its x and o children.
                  labels[index] = choice.findChild("x").getValue() + "-" + choice.findChild("o").getValue();
               }

               ChoiceDialog.show(labels, StringTable.labels[41], StringTable.labels[48]);
               BaseCanvas.busy = false;
               if (ChoiceDialog.waitForResult()) {
                  XmlNode picked = (XmlNode)choices.elementAt(ChoiceDialog.getSelectedIndex());
                  String pickedKey = picked.findChild("w").getValue();
                  // Recursing in mode "m" with the chosen entry's w key fetches that entry's
                  // lyrics directly. A cancelled dialog falls through and returns null.
                  return this.searchLyrics(picked.findChild("x").getValue(), picked.findChild("o").getValue(), pickedKey, "", "m");
               }
            }

            return null;
         }

         if (value.findChild("w") != null) {
            this.songId = value.findChild("w").getValue();
            this.songId = this.songId.trim();
         }

         // x and o overwrite title and artist only when they are non-blank and differ from
         // StringTable.labels[59].
         if (value.findChild("x") != null && value.findChild("x").getValue().trim().length() > 0 && !value.findChild("x").getValue().trim().equals(StringTable.labels[59])) {
            this.title = value.findChild("x").getValue();
         }

         if (value.findChild("o") != null && value.findChild("o").getValue().trim().length() > 0 && !value.findChild("o").getValue().trim().equals(StringTable.labels[59])) {
            this.artist = value.findChild("o").getValue();
         }

         if (value.findChild("n2") != null) {
            this.alias = value.findChild("n2").getValue();
         }

         if (value.findChild("lo") != null) {
            this.duration = value.findChild("lo").getValue();
         }

         if (value.findChild("s") != null) {
            value.findChild("s").getValue();
         }

         if (value.findChild("mo") != null) {
            value.findChild("mo").getValue();
         }

         if (value.findChild("zn") != null) {
            this.album = value.findChild("zn").getValue();
         }

         if (value.findChild("n1") != null) {
            this.coverKey = value.findChild("n1").getValue();
         }

         String text;
         // Blank or missing z text gives null, but the metadata copied above has already been
         // applied.
         if (value.findChild("z") != null && (text = value.findChild("z").getValue().trim()) != null && text.length() != 0) {
            try {
               result = text.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
         } else {
            result = null;
         }

         // Saving runs whether or not lyric text was found, so metadata updates are stored either
         // way.
         SongLists.saveSongs();
      } catch (Exception e) {
      }

      return result;
   }

   /**
    * With no coverKey and autoPic on, a forced lyric refresh runs first, because the server
    * response is what supplies coverKey through n1. The image is then read from its cache file or,
    * when autoPic is on, downloaded and cached. Finally it is decoded into cover, and a decoding
    * failure leaves cover unchanged.
    */
   public final void loadCover() {
      if ((this.coverKey == null || this.coverKey.trim().length() == 0) && AppState.autoPic) {
         this.loadLyricsFile(true);
      }

      String cacheName;
      if (this.coverKey != null && this.coverKey.trim().length() != 0) {
         // The cache name is the last 12 characters of the key, with ?, :, / and \\ turned into %.
         // For example, "x/img?id=1234567" gives "g%id=1234567". Keys that share their last 12
         // characters share one cache file.
         cacheName = this.coverKey.substring(this.coverKey.length() > 12 ? this.coverKey.length() - 12 : 0, this.coverKey.length());
         cacheName = cacheName.replace('?', '%');
         cacheName = cacheName.replace(':', '%');
         cacheName = cacheName.replace('/', '%');
         cacheName = cacheName.replace('\\', '%');
         if (FileStore.fileExists(cacheName)) {
            this.coverBytes = FileStore.readFile(cacheName);
         } else if (AppState.autoPic) {
            HttpFetcher fetcher = new HttpFetcher();
            // Width and height are both Images.screenWidth, so the request asks for a square
            // image.
            this.coverBytes = fetcher.request(ServerConfig.ipxUrl + this.coverKey.trim() + "&w=" + Images.screenWidth + "&h=" + Images.screenWidth + "&s=70&c=0", null, false);
            fetcher.closeStreams();
            FileStore.writeFile(cacheName, this.coverBytes);
         }

         if (this.coverBytes != null && this.coverBytes.length != 0) {
            try {
               this.cover = Image.createImage(this.coverBytes, 0, this.coverBytes.length);
            } catch (Exception e) {
            }
         }
      }

   }

   /**
    * Reads the record that toBytes writes. Lines ending in \n map in order to title, album,
    * artist, songId, filePath, coverKey and liked, where "1" means true. Lines after the seventh
    * are ignored, and trailing bytes without a final \n are dropped. A null or empty array changes
    * nothing.
    */
   public final void parseInfo(byte[] data) {
      if (data != null && data.length != 0) {
         int start = 0;
         int field = 0;

         for(int index = 0; index < data.length; ++index) {
            if (data[index] == 10) {
               byte[] line;
               System.arraycopy(data, start, line = new byte[index - start], 0, line.length);
               start = index + 1;
               switch (field) {
                  case 0:
                     try {
                        this.title = (new String(line, "UTF-8")).trim();
                     } catch (Exception e) {
                     }
                     break;
                  case 1:
                     try {
                        this.album = (new String(line, "UTF-8")).trim();
                     } catch (Exception e) {
                     }
                     break;
                  case 2:
                     try {
                        this.artist = (new String(line, "UTF-8")).trim();
                     } catch (Exception e) {
                     }
                     break;
                  case 3:
                     try {
                        this.songId = (new String(line, "UTF-8")).trim();
                     } catch (Exception e) {
                     }
                     break;
                  case 4:
                     try {
                        this.filePath = (new String(line, "UTF-8")).trim();
                     } catch (Exception e) {
                     }
                     break;
                  case 5:
                     try {
                        this.coverKey = (new String(line, "UTF-8")).trim();
                     } catch (Exception e) {
                     }
                     break;
                  case 6:
                     try {
                        this.liked = (new String(line, "UTF-8")).trim().equals("1");
                     } catch (Exception e) {
                     }
               }

               ++field;
            }
         }

      }
   }

   /**
    * Writes the seven fields that parseInfo reads as UTF-8, each followed by \n. A value that
    * itself holds a line break would shift every later field when read back. An empty array is
    * returned if encoding fails.
    */
   public final byte[] toBytes() {
      String text = "";
      text = text + this.title + "\n";
      text = text + this.album + "\n";
      text = text + this.artist + "\n";
      text = text + this.songId + "\n";
      text = text + this.filePath + "\n";
      text = text + this.coverKey + "\n";
      text = text + (this.liked ? "1" : "0") + "\n";

      try {
         return text.getBytes("UTF-8");
      } catch (Exception e) {
         return new byte[0];
      }
   }

   /**
    * Drops the lyrics and the cover data and image so their memory can be reclaimed. lyricsFetched
    * is kept, so a later loadLyrics only rereads the local file and does not ask the server again.
    */
   public final void releaseCache() {
      this.lyrics = null;
      this.coverBytes = null;
      this.cover = null;
      System.gc();
   }
}
