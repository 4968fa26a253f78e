/*
 * Filters records by a header and a title, each compared without regard to case.
 */
package unnamed;

import javax.microedition.rms.RecordFilter;

public final class KeyRecordFilter implements RecordFilter {
	private String firstKey;
	private String secondKey;
	
	public KeyRecordFilter(String key1, String key2) {
		firstKey = key1;
		secondKey = key2;
	}

	/**
	 * A null key skips its check. Only the record side is trimmed, and the keys are lowered in
	 * place the first time.
	 */
	public final boolean matches(byte[] candidate) {
		if(firstKey != null) {
			firstKey = firstKey.toLowerCase();
			String str = RecordFormat.getHeader(candidate);
			str = str.toLowerCase();
			str = str.trim();
			if(!str.equals(firstKey)) {
				return false;
			}
		}
		if(secondKey != null) {
			secondKey = secondKey.toLowerCase();
			String str = RecordFormat.getTitle(candidate);
			str = str.toLowerCase();
			str = str.trim();
			if(!str.equals(secondKey)) {
				return false;
			}
		}
		return true;
	}
}
