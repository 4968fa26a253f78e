package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses tab-separated text into named sections and also indexes every entry by its value, so one
 * value maps to the section and all keys that carried it.
 */
public final class ConfigFile {
	
	// Private fields
	private Hashtable sections = null;	
	private String text = null;
	
	// Define new entry data store
	private Hashtable entries = null;
	
	/**
	 * Constructor.
	 *
	 */
	public ConfigFile() {
		sections = new Hashtable();
		entries = new Hashtable();
	}

	/**
	 * Clear all content.
	 *
	 */
	public final void clearAll() {
		if(sections != null) sections.clear();
		if(entries != null) entries.clear();
	}
	
	/**
	 * Constructor.
	 * @param configText Configuration file content.
	 */
	public ConfigFile(String configText) {
		text = configText;
		sections = new Hashtable();
		entries = new Hashtable();
		parse();
	}

	/**
	 * Get the section keys as a sorted string array.
	 * @return All section headings
	 */
	public final String[] getKeys() {
		Enumeration en = sections.keys();
		String[] s = new String[sections.size()];
		int i = 0;
		while(en.hasMoreElements()) {
			s[i] = (String)en.nextElement();
			i++;
		}
		sortKeys(s);
		return s;
	}

	/**
	 * Get all of the values from within specified section or a single keyed entry within specified section.
	 * @param section Name of section.
	 * @param queryKey If "false", return all entries within section, otherwise only return entries with specified key.
	 * @param key The name of the key to use when returning entries from within section.
	 * @return "null" if section not found or an array of new lines separated entries.
	 */
	public final String[] getValues(String section, boolean queryKey, String key) {
		if(section == null) {
			return null;
		} else {
			ConfigSection entry = (ConfigSection)sections.get(section);
			if(entry == null) {
				return null;
			} else {
				if(queryKey) {
					if(key != null) {
						return entry.getEntries(key);
					} else {
						return null;
					}
				} else {
					// An empty section gives null, the same result as a missing section.
					if(entry.size() > 0) {
						String[] s = new String[entry.size()];
						for(int i = 0;i < s.length;i++) {
							s[i] = entry.getEntryAt(i);
						}
						return s;
					} else {
						return null;
					}
				}
			}
		}
	}

	/**
	 * Get the value from within the specified section based on the specified key.
	 * @param section The section's name.
	 * @param subKey The name of the record ID for the entry within the section.
	 * @param queryKey If "false", return all entries within section, otherwise only return entries with specified key.
	 * @param key The name of the key to use when returning entries from within section.
	 * @return "null" if not found, "0000" if there are no entries, otherwise return value.
	 */
	public final String getValue(String section, String subKey, boolean queryKey, String key) {
		if(section == null) {
			return null;
		} else {
			String keyVal = null;
			Vector entryVal = null;
			ConfigSection entry = (ConfigSection)sections.get(section);
			if(entry == null) {
				return null;
			} else {
				if(queryKey) {
					if(key != null) {
						entryVal = entry.getPairs(key);
					}
				} else {
					if(entry.size() > 0) entryVal = entry.pairs;
				}
				if(entryVal != null) {
					NameValuePair nvp = null;
					// If subKey matches nothing, the loop ends on the last pair and null is
					// returned; subKey must not be null.
					for(int i = 0;i < entryVal.size();i++) {
						nvp = (NameValuePair)entryVal.elementAt(i);
						if(subKey.equals(nvp.name)) break;
					}
					keyVal = subKey.equals(nvp.name) ? nvp.value : null;
					return keyVal;
				} else {
					// "0000" means the section exists but has no usable pairs, which differs from
					// null for a missing section.
					return "0000";
				}
			}
		}
	}
	
	/**
	 * Get the description at the specified location. Querying by section.
	 * @param section Section's name.
	 * @param location The position within the section that the entry resides.
	 * @param queryKey If "false", return all entries within section, otherwise only return entries with specified key.
	 * @param key The name of the key to use when returning entries from within section.
	 * @return "null" if not found, otherwise return value.
	 */
	public final String getValueAt(String section, int location, boolean queryKey, String key) {
		if(section == null) {
			return null;
		} else {
			String keyVal = null;
			Vector entryVal = null;
			ConfigSection entry = (ConfigSection)sections.get(section);
			if(entry == null) {
				return null;
			} else {
				if(queryKey) {
					if(key != null) {
						entryVal = entry.getPairs(key);
					}
				} else {
					if(entry.size() > 0) entryVal = entry.pairs;
				}
				if(entryVal != null) {
					NameValuePair nvp = null;
					// location is used as a raw index and must be within 0..size-1.
					nvp = (NameValuePair)entryVal.elementAt(location);
					keyVal = nvp.value;
				}
				return keyVal;
			}
		}
	}
	
	/* Extracts characters up until a newline or the end of the text is found.
	 * @param pos The starting position within file.
	 * @return Line of text, empty if the line is empty.
	 */
	private String readLine(int pos) {
		char inchar;
		StringBuffer sb = new StringBuffer();
		int latestpos = pos;
		// Reads up to but not including '\n'; a '\r' before it stays in the line and is removed
		// later only by trim().
		while((inchar = text.charAt(latestpos)) != '\n') {
			sb.append(inchar);
			latestpos++;
			if(latestpos >= text.length()) break;
		}
		String s = sb.toString();
		if(sb.toString().indexOf("Yerrabi") >= 0) System.out.println("END");
		return s;
	}
	
	/* Extracts all data from a section.
	 * If successful, it creates the new object data store.
	 */
	private boolean parse() {
		if(text != null) {
			ConfigSection makeConfig = null;
			int index = 0;
			
			int pos = 0;
			String s = readLine(pos);
			String key = null;
			String val = null;
			while(s != null) {
				// Any line containing "===" opens a new section; the name is taken from the fifth
				// character on, so the header is assumed to start with four marker characters.
				if(s.indexOf("===") >= 0) {
					key = s.substring(4).trim();

					makeConfig = new ConfigSection();
					index = 0;
					makeConfig.name = key;
					sections.put(makeConfig.name, makeConfig);
				} else if(s.indexOf("\t") >= 0) {
					// A data line before any section header leaves makeConfig null; a line with
					// no tab, such as an empty one, is skipped.
					int pos1 = s.indexOf("\t");
					key = s.substring(0,pos1);
					key = key.trim();
					val = s.substring(pos1+1);
					val = val.trim();
					makeConfig.add(key,val,index);
					index++;
					
					// Save into entry store indexable by val
					StateSuburbs stateSuburbs = null;
					
					// Check to see if entry exists already
					if(!entries.containsKey(val)) {
						stateSuburbs = new StateSuburbs();
						stateSuburbs.stateName = makeConfig.name;
						stateSuburbs.addSuburb(key);
						entries.put(val,stateSuburbs);
					} else {
						stateSuburbs = (StateSuburbs)(entries.get(val));
						stateSuburbs.addSuburb(key);
						entries.put(val,stateSuburbs);
					}
					
					
					System.out.println(key + " = " + val);
				}
				// Advances past the line plus its newline.
				pos = pos + s.length() + 1;
				if(pos >= text.length()) {
					s = null;
					continue;
				}
				s = readLine(pos);
			}
			return true;
		}
		return true;
	}

	/**
	 * Query the entries.
	 *
	 * @param postcode The value whose entry is to be returned.
	 * @return the state, main suburb list and suburbs.
	 */
	public final StateSuburbs getEntry(String postcode) {
		return (StateSuburbs)entries.get(postcode);
	}
	
	
	
	/**
	 * Insertion sort, ascending by String.compareTo; e.g. {"b","a","c"} becomes {"a","b","c"}.
	 * Hashtable key order is not stable, so sorting gives callers a fixed order.
	 */
	private static void sortKeys(String[] keys) {
		for(int i = 1;i < keys.length;i++) {
			String s = keys[i];
			int j = i;
			String tmps = keys[j-1];
			while(j > 0 && tmps.compareTo(s) > 0) {
				keys[j] = tmps;
				j--;
				if(j > 0) tmps = keys[j-1];
			}
			keys[j] = s;
		}
	}
}
