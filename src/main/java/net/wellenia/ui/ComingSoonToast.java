/*
 * A class with only a private constructor, so it cannot be instantiated elsewhere.
 */
package net.wellenia.ui;

//---------------------------------------------------------------------------------------
public class ComingSoonToast {

	private ComingSoonToast() {
	}

}
