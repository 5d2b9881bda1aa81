/*
 * Turns an Android key code into a page keyCode by looking up the constant named key_ plus the
 * number, or gives -1 when there is none.
 */
package com.zalveno.qdguanghan.browser;

public enum KeyCodeEnum {
	key_19(38), key_20(40), key_21(37), key_22(39), key_23(13), key_24(101), key_25(102);

	private int keyCode;

	private KeyCodeEnum(int keyCode) {
		this.keyCode = keyCode;
	}

	public static int mapKeyCode(int key) {
		try {
			// valueOf throws for any name without a constant, and the catch turns that into the -1
			// sentinel.
			return valueOf("key_" + key).getKeyCode();
		} catch (Exception e) {
			return -1;
		}
	}

	public int getKeyCode() {
		return keyCode;
	}
}
