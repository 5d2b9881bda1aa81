/*
 * Shows a top banner with flipping sale text over the player, and on up slides down a panel with
 * the content's image. Content is set through setContent. If content is present and onPreparing
 * passed false, onStart asks the mask to show the banner five seconds later. onShow puts the panel
 * above the screen and flips the title and description three times before hiding the banner.
 * setExpanded toggles the panel with a 300 ms slide, and back first collapses the panel, then
 * hides the banner.
 */
package com.zalveno.qdguanghan.player.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.player.ui.widget.TextFlipView;
import com.zalveno.tvui.volley.ForceCachedImageLoader;
import com.zalveno.tvui.volley.ImageReq;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class TvShoppingBanner extends PlayMaskChildBase {

    private com.zalveno.qdguanghan.player.ui.widget.TextFlipView flipView;

    private GetSaleDetailData.Content content;

    private ImageView bannerImage;
    private ImageView contentImage;

    private View loadingView;

    private FrameLayout bannerContainer;

    /**
     * Whether the panel is slid in; setExpanded ignores calls that do not change it.
     */
    boolean expanded;

    /**
     * Value passed to the last onPreparing; onStart schedules the banner only when it is false.
     */
    private boolean isPlaying;

    protected TvShoppingBanner() {
        super(null);
    }

    /**
     * Expanding starts loading the content image and slides the panel to translation 0, making it
     * visible as the slide starts. Collapsing slides it up by its top plus its height, ending
     * above the screen, and makes it invisible when the slide ends: top 40 and height 300 give
     * -340.
     */
    private void setExpanded(boolean expanded){
        if (this.expanded == expanded)
            return;
        this.expanded = expanded;
        final ViewPropertyAnimator animator;
        final AnimatorListenerAdapter listenerAdapter;

        if (expanded){

            ImageReq.load(getContext(), content.getImageUrl(), new ForceCachedImageLoader.ImageListener() {
                // On failure no image is set and the loading view stays visible.
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }

                @Override
                public void onResponse(ForceCachedImageLoader.ImageContainer imageContainer, boolean b) {
                    if (null != imageContainer && null != imageContainer.getDrawable()){
                        contentImage.setImageDrawable(imageContainer.getDrawable());
                        // The loading view is hidden only once a drawable arrives.
                        loadingView.setVisibility(GONE);
                    }
                }

            },0, 0);

            animator = bannerContainer.animate().setDuration(300).translationY(0);
            listenerAdapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    bannerContainer.setVisibility(View.VISIBLE);
                }
            };
        }else{
            animator = bannerContainer.animate().setDuration(300).translationY(-bannerContainer.getTop() - bannerContainer.getHeight());
            listenerAdapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bannerContainer.setVisibility(View.INVISIBLE);
                }
            };
        }

        // The listener is attached after animate() was called; the property animation begins on a
        // later frame, so its start and end callbacks still run.
        animator.setListener(listenerAdapter);

        // The banner image shows only while the panel is collapsed.
        bannerImage.setVisibility(expanded ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onPreparing(MediaPlayer mp, boolean isPlaying) {
        super.onPreparing(mp, isPlaying);

        this.isPlaying = isPlaying;
    }

    @Override
    public boolean onBackPressed() {
        // Back is claimed only once content has been set.
        return content != null;
    }

    @Override
    public boolean onKeyDown2(KeyEvent event) {
        // Only up is reported as handled on key down; on key up, back is reported as well.
        return KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode();
    }

    @Override
    public void onShow() {
        requestFocus();
        // Each time the banner appears, the panel is reset to the same off-screen offset a
        // collapse uses. Content must be set before this runs.
        bannerContainer.setTranslationY(- bannerContainer.getTop() - bannerContainer.getHeight());
        bannerContainer.setVisibility(INVISIBLE);
        flipView.setText(content.getTitle().trim() + "\n" + content.getDescription());
        // After three flips the banner hides itself through the mask.
        flipView.startFlip(3, new TextFlipView.Callback() {
            @Override
            public void onFinished() {
                getPlayMask().hide(getId());
            }
        });
    }

    @Override
    public boolean onKeyUp2(KeyEvent event) {
        int keyCode = event.getKeyCode();
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_UP;
    }

    @Override
    public void onHide() {
        // Hiding stops the text and collapses the panel if it is open.
        clearFocus();
        flipView.stopFlip();
        setExpanded(false);
    }

    @Override
    public void onStart(MediaPlayer mp) {
        super.onStart(mp);

        // The show is delayed five seconds, and only when content exists and the last onPreparing
        // passed false.
        if (!isPlaying && content != null){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPlayMask().show(getId());
                }
            }, 5000);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (flipView != null) {
            flipView.stopFlip();
        }
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.DOWN;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.TOP;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode){

            case KeyEvent.KEYCODE_BACK:

                cancelTimer();

                // When the panel is expanded, back needs two presses: the first collapses the
                // panel and the second hides the banner. The timer is cancelled on both.
                if (expanded) {
                    setExpanded(false);
                    return true;
                }

                getPlayMask().hide(getId());
                return true;

            case KeyEvent.KEYCODE_DPAD_UP:
                // Up expands the panel only while the banner is on screen; otherwise the key goes
                // to the default handling.
                if (isShown()){
                    setExpanded(true);
                    return true;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void setContent(GetSaleDetailData.Content content){
        // A null argument leaves any previous content in place.
        if (content == null) {
            return;
        }
        this.content = content;
    }
}
