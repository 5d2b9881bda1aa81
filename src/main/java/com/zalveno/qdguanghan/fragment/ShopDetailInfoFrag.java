/*
 * Shows a shop item's web page in a panel over a dimming mask. setUrl must be called before the
 * view is created, because initViews loads the URL at once. onStart fades the mask in, then slides
 * the panel down from 720 pixels above and gives the WebView focus. Pressing Back on the WebView
 * slides the panel up, fades the mask, detaches the root from its parent and removes the fragment
 * in a new transaction. onDestroy releases the WebView.
 */
package com.zalveno.qdguanghan.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalveno.qdguanghan.R;

public class ShopDetailInfoFrag extends BaseFragment {
  private View root;
  /**
   * Stays null until setUrl is called, and is read only once, by initViews.
   */
  private String url = null;
  /**
   * Assigned only inside animateOut's end callback.
   */
  private FragmentTransaction transaction = null;
  private View maskView, playView;
  private WebView webView;

  public void setUrl(String url) {
    this.url = url;
  }

  private void animateIn() {
    // The panel's slide waits for this 200 ms mask fade to finish.
    ObjectAnimator mask = ObjectAnimator.ofFloat(maskView, View.ALPHA, 1);
    mask.setDuration(200);
    mask.addListener(new Animator.AnimatorListener() {

      @Override
      public void onAnimationCancel(Animator arg0) {

      }

      @Override
      public void onAnimationEnd(Animator arg0) {
        // Starts 720 pixels above the panel's place and moves down to zero over 300 ms, slowing as
        // it arrives.
        TranslateAnimation in = new TranslateAnimation(0, 0, -720, 0);
        in.setInterpolator(new DecelerateInterpolator());
        in.setDuration(300);
        playView.startAnimation(in);
        playView.setVisibility(View.VISIBLE);

        // Gives the WebView focus so its key listener receives the Back key.
        webView.requestFocus();
      }

      @Override
      public void onAnimationRepeat(Animator arg0) {

      }

      @Override
      public void onAnimationStart(Animator arg0) {

      }
    });
    mask.start();

  }

  private void animateOut() {
    // The reverse of the entry slide: it moves from 0 up to -720 pixels, easing in and out.
    TranslateAnimation out = new TranslateAnimation(0, 0, 0, -720);
    out.setDuration(300);
    out.setInterpolator(new AccelerateDecelerateInterpolator());
    out.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        ObjectAnimator mask = ObjectAnimator.ofFloat(maskView, View.ALPHA, 0);
        mask.setDuration(200);
        mask.start();

        ((ViewGroup) root.getParent()).removeView(root);
        // transaction is begun here from the fragment manager and committed at once.
        transaction = getFragmentManager().beginTransaction();
        // The fragment is removed only after the slide ends, using the fragment manager available
        // at that moment.
        transaction.remove(ShopDetailInfoFrag.this).commit();
      }

      public void onAnimationRepeat(Animation animation) {}

      public void onAnimationStart(Animation animation) {}
    });
    playView.startAnimation(out);
    playView.setVisibility(View.GONE);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.layout_shop_detail_info;
  }

  @Override
  protected void initViews(View rootView) {
    // Kept so animateOut can detach the whole layout from its parent.
    root = rootView;
    maskView = root.findViewById(R.id.shop_detail_play_mask);
    playView = root.findViewById(R.id.shop_detail_play);
    webView = (WebView) root.findViewById(R.id.shop_detail_info_webview);
    webView.setWebChromeClient(new WebChromeClient());
    webView.setWebViewClient(new WebViewClient() {
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
        view.loadUrl(url);
        return true;
      }
    });
    WebSettings webSettings = webView.getSettings();
    webSettings.setBuiltInZoomControls(true);// 显示放大缩小的按钮
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    // A wide viewport combined with overview mode lays the page out at its own width and zooms out
    // to fit the screen.
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setSavePassword(true);
    webSettings.setSaveFormData(true);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setAllowFileAccess(true);
    webView.loadUrl(url);

    webView.setOnKeyListener(new View.OnKeyListener() {

      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the down event of Back is consumed and starts animateOut; every other key and event
        // returns false and is left to default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          if (KeyEvent.KEYCODE_BACK == keyCode) {
            animateOut();
            return true;
          }
        }
        return false;
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Setting the field to null after destroy means a second pass skips the WebView.
    if (webView != null) {
      webView.removeAllViews();
      webView.destroy();
      webView = null;
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs on every start, so the entry animation replays whenever the fragment starts again after
    // being stopped.
    animateIn();
  }

}
