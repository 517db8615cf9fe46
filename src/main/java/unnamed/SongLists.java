package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class SongLists {
	public static Vector songs = new Vector();

	public static SongList playQueue = new SongList();
	public static SongList allMusic = new SongList();
	public static SongList favorites = new SongList();
	public static SongList downloads = new SongList();
	public static SongList ringtones = new SongList();
	public static SongList[] userLists = null;

	public static String version = "0";

	private static FileConnection listFile = null;

	public static void loadSongs() {
		try {
			songs = new Vector();

			if (openListFile()) {
				DataInputStream in = listFile.openDataInputStream();
				try {

					while (true) {
						int i = in.readInt();
						byte[] b = new byte[i];
						in.readFully(b);
						if (b.length > 0) {
							Song one = new Song();
							one.parseInfo(b);
							songs.addElement(one);
						}
					}
				} catch (EOFException e) {
					in.close();
				} catch (Exception e) {
					in.close();
				}
			}

		} catch (Exception e) {
			String debug = "saveAllMusic:" + e;
		}

		loadMainList();
	}

	public static void reindexSongs() {
		for (int i = 0; i < songs.size(); i++) {
			((Song) songs.elementAt(i)).position = i;
		}
	}

	public static Song addSong(Song one) {
		return addSongMerged(one, true);
	}

	public static Song addSongMerged(Song one, boolean save) {
		if (one.filePath.indexOf("file://") < 0) {
			one.liked = true;
		}

		for (int i = 0; i < songs.size(); i++) {
			if ((((Song) songs.elementAt(i)).filePath.equals(one.filePath) && one.filePath
					.trim().length() > 0)
					|| (((Song) songs.elementAt(i)).title.equals(one.title)
							&& one.title.trim().length() > 0
							&& ((Song) songs.elementAt(i)).songId
									.equals(one.songId)
							&& one.songId.length() > 0 && (one.liked || ((Song) songs
							.elementAt(i)).liked))) {

				String tmpFilePath = ((Song) songs.elementAt(i)).filePath;

				if (one.filePath.indexOf("file://") < 0) { // net voice
					((Song) songs.elementAt(i)).alias = one.filePath;
				}

				if (tmpFilePath.trim().equals("")) { // empty
					((Song) songs.elementAt(i)).filePath = one.filePath;
					if (one.filePath.indexOf("file://") >= 0) { // local voice
						((Song) songs.elementAt(i)).liked = false;
					} else {
						((Song) songs.elementAt(i)).liked = true;
					}
				} else { // not empty
					if (tmpFilePath.indexOf("file://") < 0) { // already net
						// voice
						if (one.filePath.indexOf("file://") >= 0) { // local
							// voice
							((Song) songs.elementAt(i)).filePath = one.filePath;
							((Song) songs.elementAt(i)).liked = false;
						} else { // net voice
							((Song) songs.elementAt(i)).liked = true;
						}
					} else { // already local voice
						if (one.filePath.indexOf("file://") >= 0) { // local
							// voice
							((Song) songs.elementAt(i)).filePath = one.filePath;
							((Song) songs.elementAt(i)).liked = false;
						}
					}
				}

				if (((Song) songs.elementAt(i)).songId.equals("")
						&& (!one.songId.equals(""))) {
					((Song) songs.elementAt(i)).songId = one.songId;
				}

				if (((Song) songs.elementAt(i)).coverKey.equals("")
						&& (!one.coverKey.equals(""))) {
					((Song) songs.elementAt(i)).coverKey = one.coverKey;
				}

				if (!((Song) songs.elementAt(i)).title.equals(one.title)
						&& (!one.title.equals(""))) {
					((Song) songs.elementAt(i)).title = one.title;
				}

				if (!((Song) songs.elementAt(i)).artist.equals(one.artist)
						&& (!one.artist.equals(""))) {
					((Song) songs.elementAt(i)).artist = one.artist;
				}

				if (save) {
					saveSongs();
				}
				return (Song) songs.elementAt(i);
			}
		}

		songs.addElement(one);

		if (save) {
			// save changes
			for (int i = 0; i < songs.size(); i++) {
				((Song) songs.elementAt(i)).position = i;
			}
			saveSongs();
		}

		return one;
	}

	public static void addFavorite(Song one) {

		boolean inFav = false;
		for (int i = 0; i < favorites.songs.length; i++) {
			if (favorites.songs[i] == one) {
				inFav = true;
				break;
			}
		}

		if (!inFav) {
			favorites.insertSong(one, true, false);
			favorites.save();
			Toast.show(StringTable.labels[60], 50);
		} else {
			Toast.show(StringTable.labels[61], 50);
		}
	}

	public static void addDownload(Song one) {
		downloads.insertSong(one, true, false);
		saveAllLists();
	}

	public static void addUserList(String title) {
		SongList[] sl = new SongList[userLists.length + 1];
		System.arraycopy(userLists, 0, sl, 0, userLists.length);
		userLists = sl;

		userLists[userLists.length - 1] = new SongList();
		userLists[userLists.length - 1].listTitle = title;
		userLists[userLists.length - 1].listKey = title;

		userLists[userLists.length - 1].save();
		saveAllLists();
	}

	public static void removeUserList(int index) {
		SongList tmpSL = userLists[index];
		KeyedRecordStore lix = new KeyedRecordStore(AppState.username == null || AppState.username.trim().equals("") ? AppState.storeName : AppState.uid);
		lix.deleteRecords("songlist_" + tmpSL.listKey);
		lix.close();

		SongList[] sl = userLists;
		userLists = new SongList[sl.length - 1];

		if (userLists.length == 0) {
			saveAllLists(); // save update
			return;
		}
		System.arraycopy(sl, 0, userLists, 0, index);
		if (index < userLists.length) {
			System.arraycopy(sl, index + 1, userLists, index, userLists.length
					- index);
		}

		saveAllLists(); // save update
	}

	private static boolean openListFile() {
		if (listFile == null) {
			try {
				String kc = "music";

				if (AppState.username == null
						|| AppState.username.trim().equals("")) {
					kc = "music";
				} else {
					kc = AppState.uid;
				}

				String fp = AppState.rootPaths[AppState.rootIndex] + kc
						+ ".list";
				listFile = (FileConnection) Connector.open(fp);
				if (!listFile.exists()) {
					listFile.create();
				}
			} catch (Exception e2) {
				return false;
			}
			return true;
		} else {
			return true;
		}
	}

	public static void closeListFile() {

		if (listFile != null) {

			try {
				listFile.close();
			} catch (Exception e) {
			}
			listFile = null;
		}
	}

	public static void saveSongs() {

		if (songs == null)
			return;

		if (!openListFile()) {
			return;
		}

		for (int i = 0; i < songs.size(); i++) {
			((Song) songs.elementAt(i)).position = i;
		}

		DataOutputStream out = null;
		try {
			listFile.truncate(0);

			out = listFile.openDataOutputStream();

			for (int i = 0; i < songs.size(); i++) {
				byte[] b = ((Song) songs.elementAt(i)).toBytes();

				out.writeInt(b.length);
				out.write(b);
			}

			out.close();

		} catch (Exception e) {
			String debug = "saveAllMusic:" + e;
			try {
				if (out != null)
					out.close();
			} catch (Exception e3) {
			}
			try {
				if (listFile != null)
					listFile.close();
			} catch (Exception e2) {
			}
			listFile = null;
			openListFile();
		}
	}

	public static void saveAllLists() {
		try {
			if (songs != null && songs.size() != 0) {

				boolean dirty = false;
				for (int i = 0; i < songs.size(); i++) {
					Song one = (Song) songs.elementAt(i);

					boolean keep = false;
					keep = keep || inList(allMusic, one);
					keep = keep || inList(playQueue, one);
					keep = keep || inList(downloads, one);
					keep = keep || inList(favorites, one);
					keep = keep || inList(ringtones, one);
					keep = keep || inList(downloads, one);
					if (userLists != null && userLists.length > 0) {
						for (int j = 0; j < userLists.length && !keep; j++) {
							keep = keep || inList(userLists[j], one);
						}
					}

					if (!keep) {
						songs.removeElementAt(i);
						dirty = true;
						i--;
					}
				}

				if (dirty) {
					SongCleanupThread cleanup = new SongCleanupThread();
					cleanup.start();
				}
			}
		} catch (Exception e) {
		}

		reindexSongs();
		XmlNode sl_root = new XmlNode();
		sl_root.addNamedChild("ver", version);

		sl_root.setName("songlist");
		XmlNode sl = new XmlNode();
		sl.setName("playqueue");
		sl.addNamedChild("id", playQueue.listKey);
		sl.addNamedChild("name", playQueue.listTitle);
		sl.addNamedChild("date", playQueue.listId);
		sl_root.addChild(sl);
		playQueue.save();

		sl = new XmlNode();
		sl.setName("allmusic");
		sl.addNamedChild("id", allMusic.listKey);
		sl.addNamedChild("name", allMusic.listTitle);
		sl.addNamedChild("date", allMusic.listId);
		sl_root.addChild(sl);
		allMusic.save();

		sl = new XmlNode();
		sl.setName("favorite");
		sl.addNamedChild("id", favorites.listKey);
		sl.addNamedChild("name", favorites.listTitle);
		sl.addNamedChild("date", favorites.listId);
		sl_root.addChild(sl);
		favorites.save();

		sl = new XmlNode();
		sl.setName("download");
		sl.addNamedChild("id", downloads.listKey);
		sl.addNamedChild("name", downloads.listTitle);
		sl.addNamedChild("date", downloads.listId);
		sl_root.addChild(sl);
		downloads.save();

		sl = new XmlNode();
		sl.setName("ringtone");
		sl.addNamedChild("id", ringtones.listKey);
		sl.addNamedChild("name", ringtones.listTitle);
		sl.addNamedChild("date", ringtones.listId);
		sl_root.addChild(sl);
		ringtones.save();

		for (int i = 0; i < userLists.length; i++) {
			sl = new XmlNode();
			sl.setName("userlist");
			sl.addNamedChild("id", userLists[i].listKey);
			sl.addNamedChild("name", userLists[i].listTitle);
			sl.addNamedChild("date", userLists[i].listId);
			sl_root.addChild(sl);
			userLists[i].save();
		}

		String kc = "";
		if (AppState.username == null || AppState.username.trim().equals("")) {
			kc = AppState.storeName;
		} else {
			kc = AppState.uid;
		}

		KeyedRecordStore lix = new KeyedRecordStore(kc);
		lix.saveRecord("mainlist", Codec.encode(sl_root));
		lix.close();
	}

	public static void resetDefaults() {

		version = "0";

		favorites = new SongList();
		favorites.listKey = "favorite";
		favorites.serverId = "1";
		favorites.listTitle = StringTable.labels[62];
		favorites.listId = StringTable.labels[63];
		userLists = new SongList[0];
	}

	public static void loadMainList() {

		playQueue.listKey = "playqueue";
		playQueue.serverId = "X";
		playQueue.listTitle = StringTable.labels[64];
		playQueue.listId = StringTable.labels[63];

		allMusic.listKey = "allmusic";
		allMusic.serverId = "X";
		allMusic.listTitle = StringTable.labels[65];
		allMusic.listId = StringTable.labels[63];

		favorites = new SongList();
		favorites.listKey = "favorite";
		favorites.serverId = "1";
		favorites.listTitle = StringTable.labels[62];
		favorites.listId = StringTable.labels[63];

		downloads = new SongList();
		downloads.listKey = "download";
		downloads.listTitle = StringTable.labels[66];
		downloads.listId = StringTable.labels[63];
		downloads.songs = new Song[0];

		ringtones = new SongList();
		ringtones.listKey = "ringtone";
		ringtones.listTitle = StringTable.labels[67];
		ringtones.listId = StringTable.labels[63];

		userLists = new SongList[0];

		String kc = "";
		if (AppState.username == null || AppState.username.trim().equals("")) {
			kc = AppState.storeName;
		} else {
			kc = AppState.uid;
		}

		KeyedRecordStore lix = new KeyedRecordStore(kc);
		byte[] slbytes = lix.readRecord("mainlist");
		lix.close();

		XmlNode sl_root = Codec.decode(slbytes);
		if (sl_root == null) sl_root = new XmlNode();  // unreadable record: start with empty lists

		if (sl_root.findChild("ver") != null) {
			version = sl_root.findChild("ver").getValue();
		}

		XmlNode tmp = sl_root.findChild("playqueue");
		if (tmp != null) {
			playQueue.listKey = tmp.findChild("id").getValue();
			playQueue.serverId = "X";
			playQueue.listTitle = tmp.findChild("name").getValue();
			playQueue.listId = tmp.findChild("date").getValue();
		}
		tmp = sl_root.findChild("allmusic");
		if (tmp != null) {
			allMusic.listKey = tmp.findChild("id").getValue();
			allMusic.serverId = "X";
			allMusic.listTitle = tmp.findChild("name").getValue();
			allMusic.listId = tmp.findChild("date").getValue();
		}
		tmp = sl_root.findChild("favorite");
		if (tmp != null) {
			favorites.listKey = tmp.findChild("id").getValue();
			favorites.serverId = "1";
			favorites.listTitle = tmp.findChild("name").getValue();
			favorites.listId = tmp.findChild("date").getValue();
		}
		tmp = sl_root.findChild("download");
		if (tmp != null) {
			downloads.listKey = tmp.findChild("id").getValue();
			downloads.listTitle = tmp.findChild("name").getValue();
			downloads.listId = tmp.findChild("date").getValue();
		}
		tmp = sl_root.findChild("ringtone");
		if (tmp != null) {
			ringtones.listKey = tmp.findChild("id").getValue();
			ringtones.listTitle = tmp.findChild("name").getValue();
			ringtones.listId = tmp.findChild("date").getValue();
		}

		Vector uls = sl_root.findChildren("userlist");
		userLists = new SongList[uls.size()];
		for (int i = 0; i < userLists.length; i++) {
			XmlNode node = (XmlNode) uls.elementAt(i);
			userLists[i] = new SongList();
			userLists[i].listKey = node.findChild("id").getValue();
			userLists[i].listTitle = node.findChild("name").getValue();
			userLists[i].listId = node.findChild("date").getValue();
		}

		playQueue.load();
		allMusic.load();
		favorites.load();
		downloads.load();
		ringtones.load();
		for (int i = 0; i < userLists.length; i++) {
			userLists[i].load();
		}

		PlaylistScreen.rebuildPlaylistView();
	}

	public static Song findSongById(String id) {
		for (int i = 0; i < songs.size(); i++) {
			if (((Song) songs.elementAt(i)).songId.equals(id)) {
				return (Song) songs.elementAt(i);
			}
		}
		return null;
	}

	private static boolean inList(SongList sl, Song one) {
		boolean keep = false;

		for (int j = 0; j < sl.songs.length; j++) {
			if (one == sl.songs[j]) {
				keep = true;
				break;
			}
		}

		return keep;
	}
}
