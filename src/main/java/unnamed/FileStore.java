/*
 * Reads, writes and deletes small files in a "duomi/" folder under the selected storage root, with
 * the shared lock serialising access. initDir builds the folder path from
 * AppState.rootPaths[rootIndex] and creates the folder on first use. Each operation opens
 * currentFile, uses it and closes it, leaving it null between calls. A failure calls releaseFile,
 * which also clears initialized, so the next call runs initDir again.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileStore {
	private static boolean initialized = false;
	private static FileConnection currentFile = null;

	private static String folderPath = "";
	private static Object lock = new Object();

	/**
	 * Returns false when no file system is available or opening the folder throws. A
	 * SecurityException (permission refused) just drops the connection reference.
	 */
	private static boolean initDir() {
		if (!AppState.fileSystemAvailable) {
			return false;
		}
		if (initialized) {
			return true;
		}

		try {
			folderPath = AppState.rootPaths[AppState.rootIndex] + "duomi/";

			currentFile = (FileConnection) Connector.open(folderPath);
			if (!currentFile.exists()) {
				currentFile.mkdir();
			}

			currentFile.close();
			currentFile = null;

			initialized = true;
			return true;
		} catch (SecurityException e) {
			currentFile = null;
			return false;
		} catch (Exception e) {
			releaseFile();
			return false;
		}
	}

	public static byte[] readFile(String name) {
		byte[] data = null;

		synchronized (lock) {

			// currentFile is null between operations, so initDir is called every time; it returns
			// at once once initialized is set.
			if (currentFile == null) {
				if (!initDir()) {
					return data;
				}
			}

			InputStream in = null;
			try {
				currentFile = (FileConnection) Connector.open(folderPath + name);

				// A missing file gives null, the same result as a read failure.
				if (!currentFile.exists()) {
					currentFile.close();
					currentFile = null;
					return data;
				}

				in = currentFile.openInputStream();
				// The buffer is sized from fileSize, and readFully either fills it completely or
				// throws into the catch below.
				data = new byte[(int) currentFile.fileSize()];
				new DataInputStream(in).readFully(data);
				in.close();

				currentFile.close();
				currentFile = null;
			} catch (Exception e) {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e2) {
				}
				releaseFile();
				return null;
			}

			return data;
		}
	}

	/**
	 * This method does not take the lock; writeFile and deleteFile call it while they already hold
	 * the lock. Any exception is reported as false.
	 */
	public static boolean fileExists(String name) {
		if (currentFile == null) {
			if (!initDir()) {
				return false;
			}
		}

		try {
			currentFile = (FileConnection) Connector.open(folderPath + name);

			if (currentFile.exists()) {
				currentFile.close();
				currentFile = null;
				return true;
			} else {
				currentFile.close();
				currentFile = null;
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public static void writeFile(String name, byte[] data) {
		synchronized (lock) {

			// Null or empty data writes nothing.
			if (data == null) {
				return;
			}
			if (data.length == 0) {
				return;
			}
			if (currentFile == null) {
				if (!initDir()) {
					return;
				}
			}

			// An existing file is returned from untouched, so this method only creates new files.
			if (fileExists(name)) {
				return;
			}

			OutputStream out = null;
			try {
				currentFile = (FileConnection) Connector
						.open(folderPath + name);

				if (currentFile.exists()) {
					currentFile.delete();
				}

				currentFile.create();
				out = currentFile.openOutputStream();
				out.write(data);
				out.close();

				currentFile.close();
				currentFile = null;
			} catch (Exception e) {
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e2) {
				}
				releaseFile();
			}
		}
	}

	public static void deleteFile(String name) {
		synchronized (lock) {

			if (currentFile == null) {
				if (!initDir()) {
					return;
				}
			}

			if (!fileExists(name)) {
				return;
			}

			try {
				currentFile = (FileConnection) Connector.open(folderPath
						+ name);

				if (currentFile.exists()) {
					currentFile.delete();
				}

				currentFile.close();
				currentFile = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Closes any open connection and ignores errors from closing.
	 */
	public static void releaseFile() {
		try {
			if (currentFile != null) {
				currentFile.close();
			}
		} catch (Exception e) {
		}
		currentFile = null;
		initialized = false;  // the next access picks the current root again
	}
}
