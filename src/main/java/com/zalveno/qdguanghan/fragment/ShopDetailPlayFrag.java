/*
 * Runs a QR overlay whose steps follow the fragment lifecycle. The URL must be set before the
 * views are built, initViews loads the image and hooks Back on the QR view, and onStart plays the
 * entry animation. Back plays the exit, and only when the slide has finished is the fragment
 * removed in a transaction of its own. These steps share the closed flag: once it is set, a later
 * onStart plays no entry and further Back presses are swallowed without a second close.
 */
package com.zalveno.qdguanghan.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalveno.qdguanghan.R;

/**
 * Overlay that shows the product's QR code for buying by phone: a mask fades in, the QR panel
 * slides in, and Back slides it out and removes the fragment. Built like ShopDetailInfoFrag.
 */
public class ShopDetailPlayFrag extends BaseFragment {
  private View root;
  private String qrCodeUrl = null;
  /** The transaction that added this fragment; the caller commits it. */
  private FragmentTransaction transaction = null;
  private View maskView, playView;
  private ImageView qrCodeView;
  private boolean closed = false;

  public void setQrCodeUrl(String url) {
    qrCodeUrl = url;
  }

  public void setTransaction(FragmentTransaction transaction) {
    this.transaction = transaction;
  }

  /**
   * True once Back has started closing the panel, so the caller may add a new one.
   */
  public boolean isClosed() {
    return closed;
  }

  private void animateIn() {
    // The mask fades to full opacity first; the panel slides in only when that fade ends.
    ObjectAnimator mask = ObjectAnimator.ofFloat(maskView, View.ALPHA, 1);
    mask.setDuration(200);
    mask.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // The panel starts 720 px above its place and decelerates down to it over 300 ms; focus
        // then moves to the QR view so that its key listener receives Back.
        TranslateAnimation in = new TranslateAnimation(0, 0, -720, 0);
        in.setInterpolator(new DecelerateInterpolator());
        in.setDuration(300);
        playView.startAnimation(in);
        playView.setVisibility(View.VISIBLE);
        qrCodeView.requestFocus();
      }
    });
    mask.start();
  }

  private void animateOut() {
    // Set before anything else so that a second Back, or an onStart during the exit, does not
    // restart an animation.
    closed = true;
    TranslateAnimation out = new TranslateAnimation(0, 0, 0, -720);
    out.setDuration(300);
    out.setInterpolator(new AccelerateDecelerateInterpolator());
    out.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        ObjectAnimator.ofFloat(maskView, View.ALPHA, 0).setDuration(200).start();
        removeSelf();
      }

      public void onAnimationRepeat(Animation animation) {}

      public void onAnimationStart(Animation animation) {}
    });
    playView.startAnimation(out);
    playView.setVisibility(View.GONE);
  }

  private void removeSelf() {
    // The adding transaction has been committed already, so the removal needs a new one.
    FragmentManager manager = getFragmentManager();
    // commitAllowingStateLoss keeps the removal from throwing if the activity's state was saved
    // while the exit animation ran; with no manager, because the fragment is already detached,
    // nothing is removed.
    if (manager != null) {
      manager.beginTransaction().remove(this).commitAllowingStateLoss();
    }
    transaction = null;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.layout_shop_detail_play;
  }

  @Override
  protected void initViews(View rootView) {
    root = rootView;
    maskView = root.findViewById(R.id.shop_detail_play_mask);
    playView = root.findViewById(R.id.shop_detail_play);
    qrCodeView = (ImageView) root.findViewById(R.id.shop_detail_play_qrcode);
    // The image is loaded only here, so a URL set after the views exist is not shown.
    if (!TextUtils.isEmpty(qrCodeUrl)) {
      Glide.with(root.getContext()).load(qrCodeUrl).into(qrCodeView);
    }
    qrCodeView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Back is consumed, even while already closing, so the activity never
        // sees that press; every other key passes on.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
          if (!closed) {
            animateOut();
          }
          return true;
        }
        return false;
      }
    });
  }

  @Override
  public void onStart() {
    super.onStart();
    // A panel that is already closing is not animated in again when the fragment restarts.
    if (!closed) {
      animateIn();
    }
  }
}
