/*
 * Contract each page item meets for views, images, playing, release and its id.
 */
package com.zalveno.qdguanghan.page.item;

import android.view.View;

public interface IPageItem {
    View getView(int index, View convertView);

    String getImageUrl(int style, int breakPoint);

    boolean play();

    void release();

    String getContentId();
}
