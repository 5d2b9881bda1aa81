/*
 * A poster tile built on BasePosterView that adds a superscript image, a new tag, and a title
 * strip that slides in on focus. setContent passes the entry to the base, hides both corner marks,
 * sets the title and starts the superscript load; the superscript becomes visible only once it has
 * loaded. As a mirror source it offers its foreground view once the tile has a size and that view
 * has a drawable. SetNewTagVisible wraps setNewTagVisible in a Runnable so the call can be posted.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.page.MainPage;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.widget.DynamicWin8View;

public class ContentPosterView extends BasePosterView implements MainPage.INewNotification,
        OnChildViewSelectedListener, DynamicWin8View.IMirrorSourceView {
    private ImageView newTagView;
    private ImageView superscriptView;

    public ContentPosterView(Context context) {
        super(context);
        initViews();
    }
    private void initViews() {
        this.superscriptView = (ImageView) findViewById(R.id.superscript);
        this.newTagView = (ImageView) findViewById(R.id.new_tag);
        setBackgroundColor(getContext().getResources().getColor(R.color.item_default_bg));
        getTitleView().setBackgroundResource(R.color.content_post_item_bg);
        // INVISIBLE rather than GONE keeps the title laid out, so its height is known when the
        // focus animation needs it.
        getTitleView().setVisibility(View.INVISIBLE);
        setClickable(true);
    }
    /**
     * The poster frame plus the corner tags (superscript, new, update) this poster shows.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.content_poster_view;
    }

    @Override
    public void onChildViewSelected(View selectedView, boolean gainFocus) {
        // On focus gain the title is pushed down by its own height and slides up to zero over 100
        // ms, e.g. a 40 px title starts at 40 and ends at 0. On focus loss it slides back down by
        // its height.
        if (gainFocus) {
            getTitleView().setVisibility(View.VISIBLE);
            this.getTitleView().setTranslationY(this.getTitleView().getHeight());
            this.getTitleView().animate().setDuration(100).translationY(0).start();
        } else {
            // The title stays VISIBLE after focus loss; it is moved below the tile, not hidden.
            this.getTitleView().setTranslationY(0);
            this.getTitleView().animate().setDuration(100).translationY(getTitleView().getHeight()).start();
        }
    }

    final void setNewTagVisible(boolean isVisible) {
        newTagView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Despite its name, this hides both corner marks; setContent calls it so that marks from a
     * previous entry do not carry over.
     */
    public void isActivityAlive() {
        this.superscriptView.setVisibility(View.GONE);
        newTagView.setVisibility(View.GONE);
    }

    @Override
    public boolean isMirrorSourceReady() {
        // All three conditions are needed: a tile with no size or no drawable yet is not ready to
        // be mirrored.
        if (this.getWidth() > 0 && this.getHeight() > 0 && this.getForegroundView().getDrawable() != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View getMirrorSourceView() {
        return getForegroundView();
    }

    @Override
    public void setContent(GetContentListData.Content content) {
        super.setContent(content);
        isActivityAlive();
        // The content must be non-null, since its title is read directly.
        this.getTitleView().setText(content.getTitle());

        /* 副海报 */
        String posterUrl = content.getSuperscriptUrl();
        setSuperScriptUrl(posterUrl);

    }

    public void setSuperScriptUrl(String url){
        if (!TextUtils.isEmpty(url)) {
            GlideApp.with(getContext())
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target,
                                         boolean b) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource,
                                         boolean b) {
                            // Returning false lets Glide still set the drawable; a failed load
                            // leaves the superscript hidden.
                            superscriptView.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(superscriptView);
        }
    }

    /**
     * Keeps a strong reference to the poster until it runs.
     */
    static final class SetNewTagVisible implements Runnable {
        private final ContentPosterView poster;
        private final boolean visible;

        @Override
        public void run() {
            this.poster.setNewTagVisible(this.visible);
        }

        SetNewTagVisible(ContentPosterView poster, boolean visible) {
            this.poster = poster;
            this.visible = visible;
        }
    }
}
