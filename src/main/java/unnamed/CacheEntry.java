package unnamed;

final class CacheEntry {
	public CacheEntry() {
		timestamp = 0L;
		text = "";
	}

	public long timestamp;
	public String text;
}
