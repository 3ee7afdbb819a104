/*
 * Reads lines of option text into the shared Config store, using tables built once when the class
 * loads. The constructor copies those tables into two maps: one from keys to section names, and
 * one from lower-cased option names to the key each is stored under. loadLines first writes fixed
 * defaults, then splits each line into name and value. Unknown names are logged and skipped, one
 * special name goes to applyAliases, and every other value is renamed, unquoted, stored and
 * logged. Each loop ends early once AppController.stopFlag is nonzero.
 */
package com.valtarex.app.options;

import com.valtarex.app.Context;
import com.valtarex.util.Config;
import com.valtarex.util.log.Logger;

import java.util.HashMap;

public class OptionParser {
	/**
	 * Filled from keyToSection and read only by applyAliases; keys keep their case, so lookups are
	 * case-sensitive.
	 */
	protected HashMap sectionByKey;
	/**
	 * Keys are lower-cased by addAlias and lookups lower-case too, so option names match in any
	 * case.
	 */
	protected HashMap renamedKeys;

	public OptionParser() {
		this.sectionByKey = new HashMap();
		this.renamedKeys = new HashMap();
		// HashMap.put replaces, so a later row with the same key wins over an earlier one.
		for (int i = 0; i < keyToSection.length; ++i) {
			this.sectionByKey.put(keyToSection[i][0], keyToSection[i][1]);

			// A nonzero flag leaves the map holding only the rows copied so far.
			if (AppController.stopFlag != 0)
				break;
		}

		for (int i = 0; i < defaults.length; ++i) {
			addAlias(defaults[i][0], defaults[i][1]);

			if (AppController.stopFlag != 0)
				break;
		}
	}

	/**
	 * A later call with the same key in any case replaces the earlier mapping.
	 */
	public void addAlias(String key, String newname) {
		this.renamedKeys.put(key.toLowerCase(), newname);
	}

	public boolean verbose = false;

	public void loadLines(String[] arrayOflines, Context ctx) {
		int index;
		// Defaults go in first so values from the lines can overwrite them.
		loadDefaults(ctx);

		for (int line = 0; line < arrayOflines.length; line++) {
			// The key is the text before index and the value the text after the one character at
			// index, so that character belongs to neither.
			if ((index = arrayOflines[line].indexOf("")) != -1) {
				String keyvalue[] = new String[] {
						arrayOflines[line].substring(0, index),
						arrayOflines[line].substring(index + 1) };

				// Only names registered through defaults or addAlias get past here; all others
				// produce a log entry and nothing is stored.
				if (this.renamedKeys.get(keyvalue[0].toLowerCase()) == null) {
					Logger.info(strings[7], strings[10] + keyvalue[0]);
					continue;
				}

				// This name passes the check above because defaults maps strings[6] to itself; its
				// value is split into alias pairs and is not stored as an option.
				if (keyvalue[0].equalsIgnoreCase(strings[6])) {
					applyAliases(keyvalue[1], ctx);
					continue;
				}

				String key = keyvalue[0];
				String newname = (String) this.renamedKeys.get(keyvalue[0]
						.toLowerCase());
				if (newname != null) {
					key = newname;
					// Storing under strings[5] also sets strings[8] to strings[12] as a side
					// effect.
					if (key.equals(strings[5])) {
						Config.set(strings[8], strings[12]);
					}
				}
				// One pair of surrounding double quotes is removed after trimming: `  "abc" `
				// becomes "abc" (length 5), then abc. A lone quote (length 1) stays, and `""x""`
				// only loses its outer pair.
				String val = keyvalue[1].trim();
				if ((val.length() > 1) && (val.charAt(0) == '"')
						&& (val.charAt(val.length() - 1) == '"')) {
					val = val.substring(1, val.length() - 1);
				}
				Config.set(key, val);
				// For key strings[9] the value is also stored as an Integer when it parses, and if
				// it does not parse the text stored above stays.
				if (key.equals(strings[9])) {
					try {
						Config.set(key, new Integer(val));
					} catch (NumberFormatException notNumeric) {
						/* keep the text value set above and go on with the other lines */
					}
				} else {
					Config.set(key, val);
				}

				// send most options to be logged
				if ((key == null) || key.equalsIgnoreCase(strings[4])
						|| (key.equalsIgnoreCase(strings[5])))
					continue;
				// Keys strings[4] and strings[5] are skipped above, so their values never reach
				// the log.
				Logger.info(strings[7], strings[13] + key + strings[11] + val
						+ "");
			}

			// Lines after a stop are not read, but the defaults have already been written.
			if (AppController.stopFlag != 0)
				break;
		}
	}

	/**
	 * The whole alias text is logged first, then split with String.split, which treats strings[15]
	 * as a regular expression.
	 */
	protected void applyAliases(String aliases, Context ctx) {
		Logger.info(strings[7], strings[16] + aliases);
		String[] keyvalue;
		String[] list = aliases.split(strings[15]);
		for (int i = 0; i < list.length; ++i) {
			keyvalue = list[i].split("");
			// Entries that do not split into exactly two parts are ignored.
			if (keyvalue.length == 2) {
				String K = keyvalue[0];
				// Keys must match sectionByKey exactly, unlike option names in loadLines.
				String sectionname = (String) this.sectionByKey.get(K);
				if (sectionname != null) {
					Logger.info(strings[7], strings[14] + sectionname + ""
							+ keyvalue[1]);
					Config.put(sectionname, keyvalue[1]);
					Config.put(sectionname, keyvalue[1]);
				}
			}

			if (AppController.stopFlag != 0)
				break;
		}
	}

	/**
	 * Writes three entries: strings[3] and strings[1] both get strings[2], and strings[0] gets the
	 * empty string.
	 */
	protected void loadDefaults(Context ctx) {
		Config.put(strings[3], strings[2]);
		Config.put(strings[1], strings[2]);
		Config.put(strings[0], "");
	}

	/**
	 * Seventeen text constants, used by index throughout the class, so their order must not
	 * change.
	 */
	private static final String[] strings;
	static {
		// Java runs static initializers in textual order, so this block must come before the one
		// that builds defaults and keyToSection from strings[...].
		String[] decoded = new String[17];
		for (int i = 0; i < decoded.length; i++) {
			decoded[i] = decodeToString(decodeToChars(""));
		}
		strings = decoded;
	}

	// option name -> key it is stored under
	static String[][] defaults;
	// alias key -> section name
	static String[][] keyToSection;
	static {
		// Each row is an option name and the key it is stored under, and the constructor passes
		// each row to addAlias.
		defaults = new String[][] {
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), strings[4] },
				{ decodeToString(decodeToChars("")), strings[5] },
				{ decodeToString(decodeToChars("")), strings[1] },
				{ decodeToString(decodeToChars("")), strings[3] },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), strings[0] },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), strings[9] },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ strings[6], strings[6] },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) },
				{ decodeToString(decodeToChars("")), decodeToString(decodeToChars("")) } };

		// The first column becomes the key in sectionByKey and the second column its section name.
		keyToSection = new String[][] {
				{ "", decodeToString(decodeToChars("")) },
				{ "", decodeToString(decodeToChars("")) },
				{ "", decodeToString(decodeToChars("")) },
				{ "", decodeToString(decodeToChars("")) },
				{ "", strings[0] },
				{ "", decodeToString(decodeToChars("")) } };
	}

	// single-character strings get an extra XOR before the key cycle
	private static char[] decodeToChars(String data) {
		// toCharArray returns a new array, so the in-place changes below never touch the argument.
		char[] remap = data.toCharArray();

		// For a one-character input the extra XOR with 103 followed by the XOR with 15 in
		// decodeToString gives c ^ 104 overall; an empty array passes through unchanged.
		if (remap.length < 2) {
			if (remap.length != 0) {
				remap[0] = (char) (remap[0] ^ 103);
			}
		}
		return remap;
	}

	// XOR every character with a five-value repeating key
	private static String decodeToString(char[] remap) {
		for (int i = 0; i < remap.length; i++) {
			int key;
			// The key depends on position modulo 5: index 7 gives 7 % 5 = 2, so key 75. XOR with
			// the same key twice restores the character.
			switch (i % 5) {
			case 0:
				key = 15;
				break;
			case 1:
				key = 89;
				break;
			case 2:
				key = 75;
				break;
			case 3:
				key = 2;
				break;
			default:
				key = 103;
				break;
			}
			remap[i] = (char) (remap[i] ^ key);
		}

		// intern returns the canonical String, so equal results share one instance.
		return new String(remap).intern();
	}
}
