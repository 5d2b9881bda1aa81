/*
 * Stores key-value pairs in a list and finds them by scanning in order and comparing keys with
 * equals. put removes any earlier entry for the key before appending, so a lookup finds the latest
 * value.
 */
package com.zalveno.qdguanghan.data;

import java.util.ArrayList;

public class JDictionary {
	ArrayList<JDicObject> entries = new ArrayList<JDicObject>();

	public JDicObject findObject(String key) {
		for (int i = 0; i < entries.size(); i++) {
			JDicObject obj = entries.get(i);
			if (null != obj && obj.key.equals(key)) {
				return obj;
			}
		}
		return null;
	}

	public void put(Object o, String key) {

		// A null value or a null key is ignored, and any old entry for that key stays as it was.
		if (null == o || null == key) {
			return;
		}
		remove(key);
		entries.add(new JDicObject(key, o));
	}

	public Object getValue(String key) {
		JDicObject obj = findObject(key);
		if (null != obj) {
			return obj.value;
		}
		return null;
	}

	public void remove(String key) {
		for (int i = 0; i < entries.size(); i++) {
			JDicObject obj = entries.get(i);
			if (obj.key.equals(key)) {
				entries.remove(i);
				return;
			}
		}
	}
}
