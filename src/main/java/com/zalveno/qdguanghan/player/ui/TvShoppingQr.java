/*
 * Shows a purchase QR code and a pay-type description in a panel on the right of the player mask,
 * sliding in from the left. setContent picks a pay type, and that choice turns the number
 * keyboards, the banner icon and the menu's up key on or off. onShow and onHide act only when the
 * displayed flag changes and switch the up key and banner icon back and forth. onShow also loads
 * the QR image asynchronously and logs an event. It reads content without a null check, so
 * setContent must run first.
 */
package com.zalveno.qdguanghan.player.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.player.PlayMask;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.MainPagePlayerMask;
import com.zalveno.tvui.volley.ForceCachedImageLoader;
import com.zalveno.tvui.volley.ImageReq;
import com.zalveno.tvui.widget.ViewAnimatorEx;
import com.zalveno.utils.TongJi;

public class TvShoppingQr extends PlayMaskChildBase {
    FrameLayout playFrame;
    ImageView qrImage;

    View progressView;
    /**
     * First pay type of the current content with a positive pay flag, or null; onBackPressed
     * returns true only while it is set.
     */
    private GetSaleDetailData.Content.PayType payType;
    boolean qrVisible = false;
    private TextView description;
    private GetSaleDetailData.Content content;
    private TvShoppingSimpleBanner simpleBanner;
    /**
     * Guards onShow and onHide so that a repeated call does nothing; while false, onKeyDown2
     * swallows up-key presses.
     */
    private boolean displayed = false;


    public TvShoppingQr(Context context) {
        super(context);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_tv_shopping_qr, this);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        description = (TextView) findViewById(R.id.description);
        qrImage = (ImageView) findViewById(R.id.shop_detail_play_img);
        description = (TextView) findViewById(R.id.description);
        playFrame = (FrameLayout) findViewById(R.id.shop_detail_play);
        progressView = findViewById(R.id.shop_detail_play_progress);

        setFocusable(true);
    }

    @Override
    public boolean onBackPressed() {
        if (payType != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyDown2(KeyEvent event) {
        // D-pad up is consumed only while the panel is hidden; once shown, the key passes on.
        if (!displayed && KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode()) {
            return true;
        }

        return false;
    }

    @Override
    public void onShow() {
        if (displayed) {
            return;
        }
        displayed = true;

        // Only the PlayMask variant has its menu up key enabled here; onHide turns it off again.
        IPlayMask mask = getPlayMask();
        if (mask instanceof PlayMask) {
            ((PlayMask) mask).getMenuView().setEnableUpKey(true);
        }
        if (simpleBanner != null) {
            simpleBanner.setIconVisible(false);
        }
        requestFocus();
        // The image arrives asynchronously; a failed load leaves the progress view showing and the
        // previous image in place.
        ImageReq.load(getContext(), content.getQrImageUrl(), new ForceCachedImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }

            @Override
            public void onResponse(ForceCachedImageLoader.ImageContainer imageContainer, boolean b) {
                // Only a non-null drawable replaces the image and hides the spinner, so an empty
                // response keeps the progress view visible.
                if (imageContainer != null && imageContainer.getDrawable() != null) {
                    qrImage.setImageDrawable(imageContainer.getDrawable());
                    progressView.setVisibility(View.GONE);
                }
            }
        }, 0, 0);

        TongJi.onEvent(getContext(), "displayQRCodeAtPlaying", content.getContentId(), content.getName());
    }

    @Override
    public boolean onKeyUp2(KeyEvent event) {
        // Releasing back asks the mask to hide this panel by its id; no other key release is
        // consumed.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                getPlayMask().hide(getId());
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onHide() {
        if (!displayed) {
            return;
        }
        displayed = false;

        IPlayMask mask = getPlayMask();
        if (mask instanceof PlayMask) {
            ((PlayMask) mask).getMenuView().setEnableUpKey(false);
        }
        // With a banner attached, restores its icon and drops the QR drawable, so the next onShow
        // starts from an empty image.
        if (simpleBanner != null) {
            simpleBanner.setIconVisible(true);
            qrImage.setImageDrawable(null);
        }
        clearFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Inside a MainPagePlayerMask, back is handled on key down: the hide timer is cancelled,
        // the panel hidden and focus given to the mask's focusView. In other masks back falls
        // through, and onKeyUp2 hides the panel on release.
        if (getPlayMask() instanceof MainPagePlayerMask) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                cancelTimer();
                getPlayMask().hide(getId());
                ((MainPagePlayerMask) getPlayMask()).focusView.requestFocus();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.LEFT;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.RIGHT;
    }

    public void setContent(GetSaleDetailData.Content content) {
        if (content == null) {
            return;
        }
        this.content = content;
        payType = null;
        // The first pay type with a positive flag wins. For flags 0, 2, 1 the second entry is
        // chosen, and an empty list or all flags at zero or below leave payType null.
        for (GetSaleDetailData.Content.PayType pt : content.getPayTypes()) {
            if (pt.getPayFlag() > 0) {
                payType = pt;
                break;
            }
        }
        // With a pay type, number keys are turned off in both keyboard masks and its description
        // is shown. Without one, both keyboards are turned back on and the description keeps its
        // old text.
        if (payType != null) {
            SmallNumberKeyboardMask.setEnableKey(false);
            NumberKeyboardMask.setEnableKey(false);

            description.setText(payType.getDescription());
        } else {
            SmallNumberKeyboardMask.setEnableKey(true);
            NumberKeyboardMask.setEnableKey(true);
        }
        if (simpleBanner != null) {
            simpleBanner.setIconVisible(payType != null);
        }
        // The menu up key is disabled whenever a pay type exists, for both mask kinds.
        IPlayMask mask = getPlayMask();
        if (mask instanceof MainPagePlayerMask) {
            ((MainPagePlayerMask) mask).getMenuView().setEnableUpKey(payType != null ? false : true);
        } else if (mask instanceof PlayMask) {
            ((PlayMask) mask).getMenuView().setEnableUpKey(payType != null ? false : true);
        }
    }

    /**
     * The banner must be non-null because it is dereferenced at once; its icon shows only if
     * setContent already chose a pay type.
     */
    public void setTvShoppingSimpleBanner(TvShoppingSimpleBanner simpleBanner) {
        this.simpleBanner = simpleBanner;
        this.simpleBanner.setIconVisible(payType != null);
    }

    /**
     * Makes the play frame visible when an animation begins; qr must be set before the animator
     * starts.
     */
    static class ShowPlayFrameOnStart extends AnimatorListenerAdapter {
        TvShoppingQr qr;

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            qr.playFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the play frame when an animation ends, using INVISIBLE so it keeps its layout space;
     * qr must be set first.
     */
    static class HidePlayFrameOnEnd extends AnimatorListenerAdapter {
        TvShoppingQr qr;

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            qr.playFrame.setVisibility(View.INVISIBLE);
        }
    }
}
