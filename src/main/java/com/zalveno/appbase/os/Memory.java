/*
 * Parses lines of the form "Name: value kB" from a meminfo file into a map keyed by the Type enum.
 * get then returns each figure, with 0 for a line that was missing, unparsable or never loaded.
 */
package com.zalveno.appbase.os;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Memory figures read from /proc/meminfo, in kB.
 */
public class Memory {
	public enum Type {
		MemTotal, MemFree, Cached, Buffers
	}

	private final Map<Type, Long> values = new EnumMap<Type, Long>(Type.class);

	/**
	 * Reads the figures; path is the meminfo file to read, null for /proc/meminfo.
	 */
	public void load(Context context, String path) {
		// Clearing first means a failed reload leaves zeros rather than stale figures.
		values.clear();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(path == null ? "/proc/meminfo" : path));
			String line;
			while ((line = br.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon <= 0) {
					continue;
				}
				String name = line.substring(0, colon).trim();
				for (Type type : Type.values()) {
					if (type.name().equals(name)) {
						// Every non-digit is stripped: "  2048000 kB" gives 2048000.
						String number = line.substring(colon + 1).replaceAll("[^0-9]", "");
						if (number.length() > 0) {
							values.put(type, Long.parseLong(number));
						}
					}
				}
			}
		} catch (IOException e) {
			// figures stay 0
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** The figure in kB, 0 when unknown. */
	public long get(Type type) {
		Long v = values.get(type);
		return v == null ? 0 : v;
	}
}
