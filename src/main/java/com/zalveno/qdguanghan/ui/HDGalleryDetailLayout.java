/*
 * Detail panel for one item of an HDGalleryAdapter. It shows the item's text fields, index and
 * total count, then asks for its sale detail and fills in the poster and payment QR code when a
 * reply for the same item arrives. Left and right keys step through the adapter and notify the
 * position listener, while Back first closes an enlarged QR code and otherwise hides the panel.
 * setAdapter must come before setPosition or any arrow key, since both read the adapter.
 */
package com.zalveno.qdguanghan.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.protocol.GetSaleDetail;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.adapter.HDGalleryAdapter;
import com.zalveno.tvui.widget.FocusLinearLayout;
import com.zalveno.tvui.widget.RecyclingNetworkImageView;

import java.util.List;

public class HDGalleryDetailLayout extends RelativeLayout implements
        IAppBaseCallback {

    /**
     * Fired with the new zero-based index after a left or right key moves the position; a direct
     * setPosition call does not fire it.
     */
    public interface OnPositionChangeListener {
        void onPositionChanged(int position);
    }

    private GetContentListData.Content currentContent;
    private View qrcodeLayout;
    private TextView titleText;
    private TextView priceText;
    private TextView indexText;
    private TextView totalText;
    private TextView sellerText;
    private TextView salesText;
    private RecyclingNetworkImageView posterImage;
    private RecyclingNetworkImageView qrcodeImage;
    private View prevArrow;
    private View nextArrow;
    /**
     * Zero-based adapter index of the shown item, displayed as position + 1.
     */
    private int position;
    private FocusLinearLayout infoLayout;

    private HDGalleryAdapter adapter;

    private AppBaseHandler protocolHandler;
    private OnPositionChangeListener positionListener;
    /**
     * Cover URL from the latest accepted sale-detail reply.
     */
    private String coverUrl;

    protected HDGalleryDetailLayout() {
        super(null);
    }

    private void bindContentViews() {
        // Reads currentContent, so setPosition must set it first; the content's seller must be
        // non-null.
        titleText.setText(currentContent.getTitle());
        priceText.setText(getContext().getString(R.string.currency_unit,
                currentContent.getPrice()));
        sellerText.setText(getContext().getString(R.string.seller_fmt,
                currentContent.getSeller().getName()));
        salesText.setText(getContext().getString(R.string.sales_no_fmt,
                currentContent.getId()));

        // Both images are cleared until the sale detail for this item supplies their URLs, so the
        // previous item's pictures don't linger.
        posterImage.setImageUrl(null);
        qrcodeImage.setImageUrl(null);
        indexText.setText("" + (position + 1));

        totalText.setText("" + adapter.getItemCount());
    }

    private boolean isQrcodeShown() {
        return qrcodeLayout.getVisibility() == VISIBLE;
    }

    private void getSaleDetail() {
        // Each call starts a new request; onProtocolSucceed drops replies whose content id no
        // longer matches.
        new GetSaleDetail(getContext(),
                Config.getInstance()).setContentId(currentContent.getId()).execute(protocolHandler);
    }

    /**
     * 二维码显示与隐藏动画
     * @param visiable 二维码的可见性
     */
    final void setBigQrcodeVisiable(int visiable) {
        // Any value other than VISIBLE hides the QR code. Showing fades the QR code in while the
        // info block fades out over 300 ms and becomes INVISIBLE only when the fade ends. Hiding
        // makes the info block visible at once, fades it in, and gives it focus when the fade
        // ends.
        if (visiable == VISIBLE) {
            qrcodeLayout.setVisibility(VISIBLE);
            ObjectAnimator
                    .ofFloat(qrcodeImage, "alpha", 0, (float) 1.0).setDuration(300).start();
            qrcodeImage.requestLayout();
            ObjectAnimator animator = ObjectAnimator
                    .ofFloat(infoLayout, "alpha", 1, (float) 0).setDuration(300);
            animator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationCancel(Animator arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            infoLayout.setVisibility(INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {
                        }

                        @Override
                        public void onAnimationStart(Animator arg0) {
                        }

                    });
            animator.start();
        } else {
            qrcodeLayout.setVisibility(INVISIBLE);
            ObjectAnimator
                    .ofFloat(qrcodeImage, "alpha", 1, (float) 0).setDuration(300).start();
            infoLayout.setVisibility(VISIBLE);
            ObjectAnimator animator = ObjectAnimator
                    .ofFloat(infoLayout, "alpha", 0, (float) 1.0).setDuration(300);
            animator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationCancel(Animator arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            infoLayout.requestFocus();
                            infoLayout.requestLayout();
                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {
                        }

                        @Override
                        public void onAnimationStart(Animator arg0) {
                        }

                    });
            animator.start();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-downs are handled. Left and right stop at the ends and while the QR code is
        // enlarged, and those cases fall through to normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    if (position > 0 && !isQrcodeShown()) {
                        position--;
                        setPosition(position);
                        if (positionListener != null) {
                            positionListener.onPositionChanged(position);
                        }
                        return true;
                    }
                    break;
                }

                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    if (position < adapter.getItemCount() - 1 && !isQrcodeShown()) {
                        position++;
                        setPosition(position);
                        if (positionListener != null) {
                            positionListener.onPositionChanged(position);
                        }
                        return true;
                    }
                    break;
                }

                case KeyEvent.KEYCODE_BACK: {
                    // With the QR code closed, Back hides the panel but returns false, reporting
                    // the key as unhandled. With it open, only the QR code closes and the key is
                    // consumed.
                    if (!isQrcodeShown()) {
                        hide();
                        return false;
                    }
                    setBigQrcodeVisiable(INVISIBLE);
                    return true;
                }

                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void hide() {
        this.setVisibility(View.INVISIBLE);
    }

    public void setAdapter(HDGalleryAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        positionListener = listener;
    }

    public void setPosition(int position) {
        // The position must lie within the adapter. Arrows hide at the first and last items, so
        // with a single item both are hidden.
        this.position = position;
        currentContent = adapter.getItemAt(position);
        bindContentViews();
        getSaleDetail();
        if (position == 0) {
            prevArrow.setVisibility(View.INVISIBLE);
        } else {
            prevArrow.setVisibility(View.VISIBLE);
        }
        if (position == adapter.getItemCount() - 1) {
            nextArrow.setVisibility(View.INVISIBLE);
        } else {
            nextArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        // Replies for another content id are ignored, since quick key presses can leave older
        // requests in flight; only the first pay type's QR code is used.
        if (protocol instanceof GetSaleDetail) {
            GetSaleDetailData data = (GetSaleDetailData) protocol.getData();
            if (currentContent.getId().equals(data.getContent().getId())) {
                coverUrl = data.getContent().getCoverUrl();
                posterImage.setImageUrl(coverUrl);
                posterImage.requestLayout();
                List<GetSaleDetailData.Content.PayType> payTypes = data
                        .getContent().getPayTypes();
                if (payTypes != null && payTypes.size() > 0) {
                    qrcodeImage.setImageUrl(payTypes.get(0).getQrCodeUrl());
                }
            }
        }
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {

    }

    @Override
    public void onHttpFailed(IProtocol protocol) {

    }

}
