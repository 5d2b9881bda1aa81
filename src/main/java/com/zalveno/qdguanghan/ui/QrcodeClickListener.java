/*
 * On click, enlarges the QR code of the held detail layout, which must be set beforehand.
 */
package com.zalveno.qdguanghan.ui;

import android.view.View;

class QrcodeClickListener implements View.OnClickListener {
    HDGalleryDetailLayout layout;

    @Override
    public void onClick(View v) {
        layout.setBigQrcodeVisiable(View.VISIBLE);
    }
}
