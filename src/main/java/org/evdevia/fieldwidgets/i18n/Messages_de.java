/*
 * Serves German translations from a fixed table of 46 slots, filled once in the static
 * initializer. Each even slot holds a source text and the odd slot after it holds its translation.
 * handleGetObject finds a key by hash probing over the even slots, and getKeys walks the same
 * slots in order, skipping empty pairs. The empty key maps to the catalog header text.
 */
package org.evdevia.fieldwidgets.i18n;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages_de extends ResourceBundle {
	private static final String[] table;
	static {
		String[] t = new String[46];
		t[0] = "";
		t[1] = "Project-Id-Version: fieldwidgets4swt\n" + 
		"Report-Msgid-Bugs-To: \n" + 
		"POT-Creation-Date: 2007-07-22 17:02+0200\n" + 
		"PO-Revision-Date: 2007-07-22 17:03+0200\n" + 
		"Last-Translator: translator <(null)>\n" + 
		"Language-Team: German <gnome-de@gnome.org>\n" + 
		"MIME-Version: 1.0\n" + 
		"Content-Type: text/plain; charset=UTF-8\n" + 
		"Content-Transfer-Encoding: 8bit\n" + 
		"Plural-Forms: nplurals=2; plural=(n != 1);";
		t[8] = "-- please select --";
		t[9] = "-- Bitte ausw\u00e4hlen --";
		t[10] = "N/A";
		t[11] = "n.v.";
		t[14] = "yyyy-MM-dd HH:mm:ss";
		t[15] = "dd.MM.yyyy HH:mm:ss";
		t[22] = "set current date";
		t[23] = "auf aktuelles Datum stellen";
		t[24] = "yyyy-MM-dd";
		t[25] = "dd.MM.yyyy";
		t[28] = "Other";
		t[29] = "Andere";
		t[38] = "---";
		t[39] = "---";
		t[40] = "show calendar...";
		t[41] = "Kalender anzeigen...";
		table = t;
	}
	public Object handleGetObject(String key) throws MissingResourceException {
		int hash = key.hashCode();
		// The start slot is twice the masked hash modulo 23, so it is always an even key slot from
		// 0 to 44. For example, a masked hash of 50 gives 50 % 23 = 4, which is slot 8.
		int idx = (hash & 0x7FFFFFFF) % 23 << 1;
		String obj = table[idx];
		// An empty slot means the key is absent, and returning null lets ResourceBundle fall back
		// to the parent bundle.
		if (obj == null)
			return null;
		if (key.equals(obj))
			return table[idx+1];
		// The step is an even value from 2 to 42. Because 23 is prime, any step visits all 23 key
		// slots before repeating, so an unknown key always reaches an empty slot and the loop
		// ends.
		int incr = ((hash & 0x7FFFFFFF) % 21 + 1) << 1;
		for (;;) {
			// Wraps around the end of the table; for example, slot 40 plus step 10 gives 50, which
			// becomes slot 4.
			if ((idx += incr) >= 46)
				idx -= 46;
			obj = table[idx];
			if (obj == null)
				return null;
			if (key.equals(obj))
				return table[idx+1];
		}
	}
	public Enumeration getKeys() {
		return new Enumeration() {
			private int idx = 0;
			{
				// Moves to the first occupied key slot. Only keys of this table are enumerated,
				// not those of the parent.
				while (idx < 46 && table[idx] == null)
					idx += 2;
			}
			public boolean hasMoreElements() {
				return (idx < 46);
			}
			public Object nextElement() {
				Object key = table[idx];
				do idx += 2; while (idx < 46 && table[idx] == null);
				return key;
			}
		};
	}
	public ResourceBundle getParent() {
		return parent;
	}
}
