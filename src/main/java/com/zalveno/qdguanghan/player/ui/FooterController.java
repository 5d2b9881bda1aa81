/*
 * Abstract full-width footer for the play mask whose content layout comes from the subclass. The
 * constructor inflates a shared footer frame and then inflates the subclass layout in place of its
 * ViewStub.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.R;

public abstract class FooterController extends PlayMaskChildBase {
    private ViewStub viewStub;

    public FooterController(Context context) {
        super(context);
        setupView(context);
    }

    private void setupView(Context context) {
        setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.view_controller_footer, this, true);
        viewStub = (ViewStub) findViewById(R.id.view_stub);
        // This is called from the base constructor, before subclass fields are set, so
        // getViewStubResId must return a fixed layout id without reading instance state.
        viewStub.setLayoutResource(getViewStubResId());
        viewStub.inflate();
    }

    public abstract int getViewStubResId();

    @Override
    public void onShow() {

    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
