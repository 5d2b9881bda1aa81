/*
 * Runs a two-step phone login inside one header view: the user types a phone number, then a
 * verification code. Key presses arrive through textCallback, and verifyMode decides whether each
 * key edits the phone field or the code field. When the phone text matches isMobileNumber or
 * isHongKongNumber, the phone-text watcher animates into the code step, requests a code or resumes
 * the countdown, and notifies inputCompleteListener. The code watcher submits the code once it has
 * six characters. The attached NumberKeyboard and LoginView each get the request and verify calls
 * only when set, so attach them before input arrives.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.qdguanghan.R;
import com.zalveno.utils.LoginInfoUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberKeyboardHeader extends FrameLayout {

    private final String tag = "NumberKeyboardHeader";

    private ImageView phoneNumberBg;
    private TextView inputHint;
    private TextView phoneNumberText;
    private TextView infoText;
    private TextView phoneNumberDisplay;
    private TextView verificationText;
    private TextView countDownText;
    private Button changePhoneNumberButton;
    private TextView verificationCode;
    private TextView fixedPhoneNumber;
    private NumberKeyboard numberKeyboard;
    private LoginView loginView;
    /**
     * False means key presses edit phoneNumberText; true means they edit verificationCode.
     * showVerifyStep sets it to true and showPhoneInputStep sets it back to false.
     */
    private boolean verifyMode = false;
    /**
     * Snapshot taken in beforeTextChanged, so afterTextChanged can ignore setText calls that leave
     * the code text unchanged.
     */
    private String previousCode;
    private LoginAndOrderInfoLayout.OnPhoneNumberInputCompleteListener inputCompleteListener;
    private LoginAndOrderInfoLayout.OnPhoneNumberChangeListener phoneNumberChangeListener;

    public NumberKeyboardHeader(Context context) {
        super(context);
        initViews(context);
    }

    public NumberKeyboardHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NumberKeyboardHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Turns each keyboard key into an edit of the active field. The delete label (compared with
     * the resource string) drops the last character; any other key is appended. For example, phone
     * "1381" plus key "2" becomes "13812". Each setText fires that field's TextWatcher, which does
     * the validation.
     */
    private NumberKeyboardWrapper.ITextCallback textCallback = new NumberKeyboardWrapper.ITextCallback() {
        @Override
        public void onTextInput(String key) {
            String origin;
            if (verifyMode) {
                origin = verificationCode.getText().toString();
                if (key.equals(getResources().getString(R.string.number_keyboard_delete))) {
                    // In the code step, a delete also clears any message shown under the fields,
                    // such as a failed-verification notice.
                    infoText.setText("");
                    infoText.setVisibility(GONE);
                    // Returning on empty text avoids substring(0, -1), which would throw
                    // StringIndexOutOfBoundsException.
                    if (TextUtils.isEmpty(origin)) {
                        return;
                    } else {
                        verificationCode.setText(origin.substring(0, origin.length() - 1));
                        return;
                    }
                }
                verificationCode.setText(origin + key);
            } else {
                origin = phoneNumberText.getText().toString();
                if (key.equals(getResources().getString(R.string.number_keyboard_delete))) {
                    if (TextUtils.isEmpty(origin)) {
                        return;
                    } else {
                        phoneNumberText.setText(origin.substring(0, origin.length() - 1));
                        return;
                    }
                }
                phoneNumberText.setText(origin + key);
            }
        }
    };

    private void initViews(final Context context) {
        // Inflating with attachToRoot true makes the layout's children part of this FrameLayout,
        // which the findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.layout_number_keyboard_header, this, true);
        phoneNumberBg = (ImageView) findViewById(R.id.number_keyboard_header_phone_number_bg_img);
        inputHint = (TextView) findViewById(R.id.number_keyboard_header_input_hint_tv);
        phoneNumberText = (TextView) findViewById(R.id.number_keyboard_header_phone_number_tv);
        // Re-checks the whole phone text after every edit, whether typed or deleted.
        phoneNumberText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String telephone = s.toString();
                // Validation starts at 11 or more characters, or at an 8-digit number that
                // isHongKongNumber accepts; other shorter input just hides the info text. A 12th
                // digit fails both patterns and shows verify_failed.
                if (telephone.length() >= 11 || isHongKongNumber(telephone)) {
                    if (isMobileNumber(telephone) || isHongKongNumber(telephone)) {
                        showVerifyStep();
                        final String phoneNumber = phoneNumberText.getText().toString();
                        // The stored request time for this number drives the choice below between
                        // requesting a new code and only resuming the countdown.
                        long sendTime = LoginInfoUtil.getRequestVerificationCodeTime(getContext(), phoneNumber);
                        // Only request a new code if the last request is older than a minute
                        if (System.currentTimeMillis() - sendTime > 60 * 1000) {
                            // When both NumberKeyboard and LoginView are attached, each one sends
                            // its own request.
                            if (numberKeyboard != null) {
                                numberKeyboard.requestVerificationCode(phoneNumber);
                            }
                            if (loginView != null) {
                                loginView.requestVerificationCode(phoneNumber);
                            }
                        } else {
                            // The 300 ms delay matches the slide in showVerifyStep. The fade-in's
                            // onAnimationStart sets countDownText to GONE, so starting the
                            // countdown later keeps it visible.
                            postDelayed(() -> {
                                startCountDown();
                                showInfo(getContext().getString(R.string.verify_code_receive_tips));
                            }, 300);
                        }
                        // Called on both branches, whether or not a new code was requested.
                        if (inputCompleteListener != null) {
                            inputCompleteListener.onPhoneNumberInputComplete(phoneNumber);
                        }
                    } else {
                        infoText.setText(R.string.verify_failed);
                        infoText.setVisibility(VISIBLE);
                    }
                } else {
                    infoText.setVisibility(GONE);
                }
            }
        });
        infoText = (TextView) findViewById(R.id.number_keyboard_header_info_tv);
        phoneNumberDisplay = (TextView) findViewById(R.id.number_keyboard_header_phone_number_text_tv);
        fixedPhoneNumber = (TextView) findViewById(R.id.number_keyboard_header_phone_number_fixed_tv);
        verificationText = (TextView) findViewById(R.id.number_keyboard_header_verification_text_tv);
        verificationCode = (TextView) findViewById(R.id.number_keyboard_header_verification_code_tv);
        // Submits the code as soon as it is long enough.
        verificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousCode = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                // Skips changes that leave the text as it was, for example setText("") on an
                // already empty field.
                if (!code.equals(previousCode)) {
                    if (TextUtils.isEmpty(code)) {
                        return;
                    } else if (code.length() >= 6) {
                        if (numberKeyboard != null) {
                            numberKeyboard.verifyMobileNumber(fixedPhoneNumber.getText().toString(), code);
                        }
                        if (loginView != null) {
                            loginView.verifyMobileNumber(fixedPhoneNumber.getText().toString(), code);
                        }
                    }
                }
            }
        });
        changePhoneNumberButton = (Button) findViewById(R.id.number_keyboard_header_change_phone_number_btn);
        changePhoneNumberButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the code first means the phone step later starts with an empty code
                // field; the watcher returns early on the empty text.
                verificationCode.setText("");
                showPhoneInputStep();
            }
        });
        countDownText = (TextView) findViewById(R.id.number_keyboard_header_count_down_tv);
    }

    /**
     * Accepts exactly 11 digits. The prefix is 13x, 15x other than 154, 17x, 18x or 147, followed
     * by 8 more digits. For example, "13812345678" matches and "15412345678" does not.
     */
    private boolean isMobileNumber(String telephoneNumber) {
        if (TextUtils.isEmpty(telephoneNumber)) {
            return false;
        }
        String pattern = "^((13[0-9])|(15[^4])|(18[0-9])|(17[0-9])|(147))\\d{8}$";
        Pattern pattern1 = Pattern.compile(pattern);
        Matcher matcher = pattern1.matcher(telephoneNumber);
        return matcher.matches();
    }

    /**
     * Moves into the code step. Over 300 ms the typed number slides to where fixedPhoneNumber
     * sits, while the code controls fade in and the input background fades out, both over 250 ms.
     * A TranslateAnimation does not move the view's real layout position, so at the end the typed
     * view is hidden and fixedPhoneNumber shows the same text in place.
     */
    private void showVerifyStep() {
        // Set at once, not when the animation ends, so keys pressed during the animation already
        // go to the code field.
        verifyMode = true;
        int[] location1 = new int[2];
        int[] location2 = new int[2];
        fixedPhoneNumber.getLocationOnScreen(location1);
        phoneNumberText.getLocationOnScreen(location2);
        // Vertical offset between the two views on screen. For example, fixed at y=400 and input
        // at y=250 gives a 150 px downward slide.
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, 0f, location1[1] - location2[1]);
        translateAnimation.setDuration(300);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                inputHint.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                phoneNumberText.setVisibility(INVISIBLE);
                fixedPhoneNumber.setText(phoneNumberText.getText());
                fixedPhoneNumber.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        phoneNumberText.startAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(250);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                phoneNumberDisplay.setVisibility(VISIBLE);
                changePhoneNumberButton.setVisibility(VISIBLE);
                countDownText.setVisibility(GONE);
                verificationText.setVisibility(VISIBLE);
                verificationCode.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // One AlphaAnimation instance is shared by all four views, so their fades stay in step.
        phoneNumberDisplay.startAnimation(alphaAnimation);
        changePhoneNumberButton.startAnimation(alphaAnimation);
        verificationText.startAnimation(alphaAnimation);
        verificationCode.startAnimation(alphaAnimation);
        alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(250);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                phoneNumberBg.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        phoneNumberBg.startAnimation(alphaAnimation);
    }

    /**
     * Accepts exactly 8 digits starting with 5, 6, 8 or 9. For example, "91234567" matches and
     * "71234567" does not.
     */
    private boolean isHongKongNumber(String telephoneNumber) {
        if (TextUtils.isEmpty(telephoneNumber)) {
            return false;
        }
        String pattern = "^(5|6|8|9)\\d{7}$";
        Pattern pattern1 = Pattern.compile(pattern);
        Matcher matcher = pattern1.matcher(telephoneNumber);
        return matcher.matches();
    }

    /**
     * Reverses showVerifyStep. The phone text slides back from the fixed position to its own, the
     * code controls fade out and are made INVISIBLE, and the background fades in.
     * phoneNumberChangeListener is told once that fade ends.
     */
    private void showPhoneInputStep() {
        int[] location1 = new int[2];
        int[] location2 = new int[2];
        fixedPhoneNumber.getLocationOnScreen(location1);
        phoneNumberText.getLocationOnScreen(location2);
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, location1[1] - location2[1], 0f);
        translateAnimation.setDuration(300);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Hidden before the slide starts, so only the moving phoneNumberText shows the number.
        fixedPhoneNumber.setVisibility(INVISIBLE);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                phoneNumberText.setVisibility(VISIBLE);
                infoText.setVisibility(INVISIBLE);
                fixedPhoneNumber.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                inputHint.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        phoneNumberText.startAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(250);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                phoneNumberDisplay.setVisibility(INVISIBLE);
                changePhoneNumberButton.setVisibility(INVISIBLE);
                verificationText.setVisibility(INVISIBLE);
                verificationCode.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        phoneNumberDisplay.startAnimation(alphaAnimation);
        verificationText.startAnimation(alphaAnimation);
        changePhoneNumberButton.startAnimation(alphaAnimation);
        verificationCode.startAnimation(alphaAnimation);
        alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(250);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                phoneNumberBg.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (phoneNumberChangeListener != null) {
                    phoneNumberChangeListener.onPhoneNumberChange();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        phoneNumberBg.startAnimation(alphaAnimation);
        // Reset synchronously, while the animations are still running, so the next key edits the
        // phone number. That number still holds the earlier text.
        verifyMode = false;
    }

    /**
     * Seconds left before a new code can be requested. startCountDown sets it and tickCountDown
     * counts it down.
     */
    private long countDownSeconds = 0;

    /**
     * Each call schedules one decrement one second later, which then calls this method again. When
     * the count reaches zero or below, the countdown hides and the change-number button returns.
     */
    private void tickCountDown() {
        if (countDownSeconds > 0) {
            postDelayed(() -> {
                countDownSeconds -= 1;
                countDownText.setText(getContext().getString(R.string.fetch_data_after_seconds, countDownSeconds));
                tickCountDown();
            }, 1000);
        } else {
            countDownText.setVisibility(GONE);
            changePhoneNumberButton.setVisibility(VISIBLE);
        }
    }

    public void startCountDown() {
        long sendTime = LoginInfoUtil.getRequestVerificationCodeTime(getContext(), phoneNumberText.getText().toString());
        // Integer division truncates the elapsed time. For example, a request 15.9 s ago gives 60
        // - 15 = 45 seconds.
        countDownSeconds = 60 - ((System.currentTimeMillis() - sendTime) / 1000);
        // The change-number button stays hidden until tickCountDown reaches zero.
        changePhoneNumberButton.setVisibility(INVISIBLE);
        countDownText.setVisibility(VISIBLE);
        countDownText.setText(getContext().getString(R.string.fetch_data_after_seconds, countDownSeconds));
        tickCountDown();
    }

    public void showInfo(String info) {
        infoText.setText(info);
        infoText.setVisibility(VISIBLE);
    }

    /**
     * Hand this to the keyboard wrapper so its key presses reach this header.
     */
    public NumberKeyboardWrapper.ITextCallback getITextCallback() {
        return textCallback;
    }

    /**
     * Returns the typed text as it is, whether or not it passed validation.
     */
    public String getPhoneNumber() {
        return phoneNumberText.getText().toString();
    }

    public void setLoginView(LoginView loginView) {
        this.loginView = loginView;
    }

    public void setNumberKeyboard(NumberKeyboard numberKeyboard) {
        this.numberKeyboard = numberKeyboard;
    }

    public void setOnPhoneNumberInputCompleteListener(LoginAndOrderInfoLayout.OnPhoneNumberInputCompleteListener phoneNumberInputCompleteListener) {
        this.inputCompleteListener = phoneNumberInputCompleteListener;
    }

    public void setPhoneNumberChangeListener(LoginAndOrderInfoLayout.OnPhoneNumberChangeListener phoneNumberChangeListener) {
        this.phoneNumberChangeListener = phoneNumberChangeListener;
    }
}
