/*
 * Holds the song catalogue and every song list as static state, and persists them. Songs go to a
 * ".list" file under the storage root as records of an int length followed by that many bytes.
 * List metadata is stored as an XML tree under the key "mainlist" in a KeyedRecordStore named by
 * uid, or by AppState.storeName when there is no username; each SongList saves its own contents.
 * loadSongs reads the catalogue and then calls loadMainList. addSongMerged merges duplicates into
 * the catalogue. saveAllLists removes songs that no list references, then writes everything.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class SongLists {
	/**
	 * Master catalogue of Song objects. The lists hold these same instances, and membership is
	 * tested by reference.
	 */
	public static Vector songs = new Vector();

	public static SongList playQueue = new SongList();
	public static SongList allMusic = new SongList();
	public static SongList favorites = new SongList();
	public static SongList downloads = new SongList();
	public static SongList ringtones = new SongList();
	/**
	 * User-created lists. This is null until loadMainList or resetDefaults sets it, and
	 * addUserList and saveAllLists index into it directly.
	 */
	public static SongList[] userLists = null;

	/**
	 * Version string stored in the "ver" element of the main list; it is "0" by default.
	 */
	public static String version = "0";

	/**
	 * Connection to the .list file. Once opened it is kept across calls until closeListFile or a
	 * failed save resets it.
	 */
	private static FileConnection listFile = null;

	public static void loadSongs() {
		try {
			// Starts from an empty catalogue, so a missing or unreadable file leaves no songs.
			songs = new Vector();

			if (openListFile()) {
				DataInputStream in = listFile.openDataInputStream();
				try {

					// Loops until readInt reaches end of file or any other error occurs, keeping
					// the songs parsed so far. For example, records of 10, 0 and 25 bytes give two
					// songs, because empty records are skipped.
					while (true) {
						int size = in.readInt();
						byte[] data = new byte[size];
						in.readFully(data);
						if (data.length > 0) {
							Song one = new Song();
							one.parseInfo(data);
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
		}

		// Runs whether or not the file opened, so the lists are still set up when the catalogue is
		// empty.
		loadMainList();
	}

	/**
	 * position mirrors each song's index in songs, so this must run again after any removal or
	 * insertion.
	 */
	public static void reindexSongs() {
		for (int i = 0; i < songs.size(); i++) {
			((Song) songs.elementAt(i)).position = i;
		}
	}

	public static Song addSong(Song one) {
		return addSongMerged(one, true);
	}

	/**
	 * Matches an existing song by an equal non-blank filePath, or by an equal non-blank title plus
	 * an equal non-empty songId when either side is liked. On a match, the existing entry is
	 * updated and returned and one is not stored. Otherwise one is appended. save decides whether
	 * the .list file is rewritten.
	 */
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

				// An empty songId or coverKey is filled from the new song. Title and artist are
				// overwritten by any non-empty value that differs.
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

		// When save is false, the new song's position stays unset until reindexSongs or saveSongs
		// runs.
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

	/**
	 * Membership is tested by reference. A song already in favorites shows a different toast and
	 * changes nothing.
	 */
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

	/**
	 * saveAllLists also removes unreferenced songs and writes every list, not just downloads.
	 */
	public static void addDownload(Song one) {
		downloads.insertSong(one, true, false);
		saveAllLists();
	}

	/**
	 * Grows userLists by one entry and needs userLists to be non-null. The title also serves as
	 * listKey.
	 */
	public static void addUserList(String title) {
		SongList[] newLists = new SongList[userLists.length + 1];
		System.arraycopy(userLists, 0, newLists, 0, userLists.length);
		userLists = newLists;

		userLists[userLists.length - 1] = new SongList();
		userLists[userLists.length - 1].listTitle = title;
		userLists[userLists.length - 1].listKey = title;

		userLists[userLists.length - 1].save();
		saveAllLists();
	}

	/**
	 * Deletes the stored "songlist_" records of the removed list from the user's store, then
	 * rebuilds userLists without that index. For example, with 3 lists and index 1, element 0 is
	 * copied first, then element 2 is copied into slot 1.
	 */
	public static void removeUserList(int index) {
		SongList removed = userLists[index];
		KeyedRecordStore store = new KeyedRecordStore(AppState.username == null || AppState.username.trim().equals("") ? AppState.storeName : AppState.uid);
		store.deleteRecords("songlist_" + removed.listKey);
		store.close();

		SongList[] oldLists = userLists;
		userLists = new SongList[oldLists.length - 1];

		// Removing the only list leaves nothing to copy.
		if (userLists.length == 0) {
			saveAllLists(); // save update
			return;
		}
		System.arraycopy(oldLists, 0, userLists, 0, index);
		if (index < userLists.length) {
			System.arraycopy(oldLists, index + 1, userLists, index, userLists.length
					- index);
		}

		saveAllLists(); // save update
	}

	/**
	 * Opens "music.list" under rootPaths[rootIndex] when there is no username, and otherwise the
	 * file named uid plus ".list", creating the file if it is missing. Once listFile is set, later
	 * calls reuse it without checking.
	 */
	private static boolean openListFile() {
		if (listFile == null) {
			try {
				String fileName = "music";

				if (AppState.username == null
						|| AppState.username.trim().equals("")) {
					fileName = "music";
				} else {
					fileName = AppState.uid;
				}

				String path = AppState.rootPaths[AppState.rootIndex] + fileName
						+ ".list";
				listFile = (FileConnection) Connector.open(path);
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

	/**
	 * Rewrites the whole file: it truncates it, renumbers positions, then writes one int length
	 * plus the bytes for each song in catalogue order.
	 */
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
				byte[] data = ((Song) songs.elementAt(i)).toBytes();

				out.writeInt(data.length);
				out.write(data);
			}

			out.close();

		} catch (Exception e) {
			// After a failure the stream and file are closed and the file is reopened, so the next
			// save starts on a fresh connection.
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

	/**
	 * First removes catalogue songs that no list references by identity, and starts a
	 * SongCleanupThread if any were removed. It then builds a "songlist" XML tree with one child
	 * per list holding id, name and date, saves each list's own contents, and stores the encoded
	 * tree as "mainlist".
	 */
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
						// Steps back so the element that shifted into slot i is checked next.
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

		// Renumbers positions after the removals and before the lists are saved.
		reindexSongs();
		XmlNode root = new XmlNode();
		root.addNamedChild("ver", version);

		root.setName("songlist");
		XmlNode listNode = new XmlNode();
		listNode.setName("playqueue");
		listNode.addNamedChild("id", playQueue.listKey);
		listNode.addNamedChild("name", playQueue.listTitle);
		listNode.addNamedChild("date", playQueue.date);
		root.addChild(listNode);
		playQueue.save();

		listNode = new XmlNode();
		listNode.setName("allmusic");
		listNode.addNamedChild("id", allMusic.listKey);
		listNode.addNamedChild("name", allMusic.listTitle);
		listNode.addNamedChild("date", allMusic.date);
		root.addChild(listNode);
		allMusic.save();

		listNode = new XmlNode();
		listNode.setName("favorite");
		listNode.addNamedChild("id", favorites.listKey);
		listNode.addNamedChild("name", favorites.listTitle);
		listNode.addNamedChild("date", favorites.date);
		root.addChild(listNode);
		favorites.save();

		listNode = new XmlNode();
		listNode.setName("download");
		listNode.addNamedChild("id", downloads.listKey);
		listNode.addNamedChild("name", downloads.listTitle);
		listNode.addNamedChild("date", downloads.date);
		root.addChild(listNode);
		downloads.save();

		listNode = new XmlNode();
		listNode.setName("ringtone");
		listNode.addNamedChild("id", ringtones.listKey);
		listNode.addNamedChild("name", ringtones.listTitle);
		listNode.addNamedChild("date", ringtones.date);
		root.addChild(listNode);
		ringtones.save();

		// Needs userLists to be non-null here; loadMainList and resetDefaults set it to an array.
		for (int i = 0; i < userLists.length; i++) {
			listNode = new XmlNode();
			listNode.setName("userlist");
			listNode.addNamedChild("id", userLists[i].listKey);
			listNode.addNamedChild("name", userLists[i].listTitle);
			listNode.addNamedChild("date", userLists[i].date);
			root.addChild(listNode);
			userLists[i].save();
		}

		// The store name is chosen the same way as in loadMainList and removeUserList, so the main
		// list is written where it is read.
		String storeName = "";
		if (AppState.username == null || AppState.username.trim().equals("")) {
			storeName = AppState.storeName;
		} else {
			storeName = AppState.uid;
		}

		KeyedRecordStore store = new KeyedRecordStore(storeName);
		store.saveRecord("mainlist", Codec.encode(root));
		store.close();
	}

	/**
	 * Resets only the version, favorites and user lists; the other fixed lists keep their
	 * contents.
	 */
	public static void resetDefaults() {

		version = "0";

		favorites = new SongList();
		favorites.listKey = "favorite";
		favorites.serverId = "1";
		favorites.listTitle = StringTable.labels[62];
		favorites.date = StringTable.labels[63];
		userLists = new SongList[0];
	}

	/**
	 * Sets defaults for every fixed list, then overrides key, title and date from the stored
	 * "mainlist" tree for each list node present. It recreates user lists from the "userlist"
	 * children, loads each list's contents and rebuilds the playlist view. playQueue and allMusic
	 * keep their objects, while favorites, downloads and ringtones are replaced. serverId stays
	 * fixed whatever the stored data holds.
	 */
	public static void loadMainList() {

		playQueue.listKey = "playqueue";
		playQueue.serverId = "X";
		playQueue.listTitle = StringTable.labels[64];
		playQueue.date = StringTable.labels[63];

		allMusic.listKey = "allmusic";
		allMusic.serverId = "X";
		allMusic.listTitle = StringTable.labels[65];
		allMusic.date = StringTable.labels[63];

		favorites = new SongList();
		favorites.listKey = "favorite";
		favorites.serverId = "1";
		favorites.listTitle = StringTable.labels[62];
		favorites.date = StringTable.labels[63];

		downloads = new SongList();
		downloads.listKey = "download";
		downloads.listTitle = StringTable.labels[66];
		downloads.date = StringTable.labels[63];
		downloads.songs = new Song[0];

		ringtones = new SongList();
		ringtones.listKey = "ringtone";
		ringtones.listTitle = StringTable.labels[67];
		ringtones.date = StringTable.labels[63];

		userLists = new SongList[0];

		String storeName = "";
		if (AppState.username == null || AppState.username.trim().equals("")) {
			storeName = AppState.storeName;
		} else {
			storeName = AppState.uid;
		}

		KeyedRecordStore store = new KeyedRecordStore(storeName);
		byte[] data = store.readRecord("mainlist");
		store.close();

		XmlNode root = Codec.decode(data);
		if (root == null) root = new XmlNode();  // unreadable record: start with empty lists

		if (root.findChild("ver") != null) {
			version = root.findChild("ver").getValue();
		}

		XmlNode listNode = root.findChild("playqueue");
		if (listNode != null) {
			// Each stored list node needs id, name and date children.
			playQueue.listKey = listNode.findChild("id").getValue();
			playQueue.serverId = "X";
			playQueue.listTitle = listNode.findChild("name").getValue();
			playQueue.date = listNode.findChild("date").getValue();
		}
		listNode = root.findChild("allmusic");
		if (listNode != null) {
			allMusic.listKey = listNode.findChild("id").getValue();
			allMusic.serverId = "X";
			allMusic.listTitle = listNode.findChild("name").getValue();
			allMusic.date = listNode.findChild("date").getValue();
		}
		listNode = root.findChild("favorite");
		if (listNode != null) {
			favorites.listKey = listNode.findChild("id").getValue();
			favorites.serverId = "1";
			favorites.listTitle = listNode.findChild("name").getValue();
			favorites.date = listNode.findChild("date").getValue();
		}
		listNode = root.findChild("download");
		if (listNode != null) {
			downloads.listKey = listNode.findChild("id").getValue();
			downloads.listTitle = listNode.findChild("name").getValue();
			downloads.date = listNode.findChild("date").getValue();
		}
		listNode = root.findChild("ringtone");
		if (listNode != null) {
			ringtones.listKey = listNode.findChild("id").getValue();
			ringtones.listTitle = listNode.findChild("name").getValue();
			ringtones.date = listNode.findChild("date").getValue();
		}

		Vector userListNodes = root.findChildren("userlist");
		userLists = new SongList[userListNodes.size()];
		for (int i = 0; i < userLists.length; i++) {
			XmlNode node = (XmlNode) userListNodes.elementAt(i);
			userLists[i] = new SongList();
			userLists[i].listKey = node.findChild("id").getValue();
			userLists[i].listTitle = node.findChild("name").getValue();
			userLists[i].date = node.findChild("date").getValue();
		}

		// Contents load only after every list's key has been set.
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

	/**
	 * Returns the first song whose songId equals id, or null. An empty id matches the first song
	 * that has an empty songId.
	 */
	public static Song findSongById(String id) {
		for (int i = 0; i < songs.size(); i++) {
			if (((Song) songs.elementAt(i)).songId.equals(id)) {
				return (Song) songs.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * Compares by identity, so an equal but distinct Song object does not count.
	 */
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
