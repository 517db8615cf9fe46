/*
 * Holds one lyric line's timestamp and text, defaulting to zero and empty.
 */
package unnamed;

final class LyricLine {
	public LyricLine() {
		timestamp = 0L;
		text = "";
	}

	public long timestamp;
	public String text;
}
