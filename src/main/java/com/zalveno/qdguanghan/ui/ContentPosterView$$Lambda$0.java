package com.zalveno.qdguanghan.ui;

/**
 * Runnable that sets a poster's new tag visibility, for posting to the UI thread.
 */
final /* synthetic */ class ContentPosterView$$Lambda$0 implements Runnable {
    private final ContentPosterView poster;
    private final boolean visible;

    @Override
    public void run() {
        this.poster.setNewTagVisible(this.visible);
    }

    ContentPosterView$$Lambda$0(ContentPosterView contentPosterView, boolean z) {
        this.poster = contentPosterView;
        this.visible = z;
    }
}
