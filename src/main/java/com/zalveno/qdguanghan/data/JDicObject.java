/*
 * Plain mutable pair with public fields; null keys and values are accepted.
 */
package com.zalveno.qdguanghan.data;

/**
 * One key/value entry of a JDictionary.
 */
public class JDicObject {
	public String key;
	public Object value;

	public JDicObject(String key, Object value) {
		this.key = key;
		this.value = value;
	}
}
