/*
 * Contract for screens that show, add and remove a favorite.
 */
package com.zalveno.qdguanghan.data;

public interface IFavorite {
	void setFavorite(boolean isFavorite);
	void addFavorite();
	void removeFavorite();
	boolean isFavorite();
	boolean isFavoriteSupported();
}
