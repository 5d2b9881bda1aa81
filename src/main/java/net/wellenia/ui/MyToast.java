/*
 * Shows a short toast built from a custom layout, whose message text view gets the given string.
 */
package net.wellenia.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cvte.shop.R;

public class MyToast {
    private Context context;

    public MyToast(Context context) {
        this.context = context;
    }

    public void show(String str) {
        Resources res = context.getResources();
        // Anchors the toast at the bottom, with no horizontal offset and a vertical offset equal
        // to d_50dp in pixels.
        showWithGravity(str, Gravity.BOTTOM, 0, res.getDimensionPixelSize(R.dimen.d_50dp));
    }

    public void showWithGravity(String str, int gravity, int offsetX, int offsetY) {
        View view = View.inflate(context, R.layout.toast, null);
        TextView tv = (TextView) view.findViewById(R.id.message_tv);
        tv.setText(str);
        // A new Toast is made on each call; setView is needed so it uses the inflated layout
        // instead of the default one.
        Toast toast = new Toast(context);
        toast.setGravity(gravity, offsetX, offsetY);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
