/*
 * Shows a personal-area tile (login, profile, about, favorites, history) and acts on clicks
 * according to the content type. getView reuses or builds one PersonalContentPosterView and calls
 * refreshPosterView, which reads a PersonalContent for the title text, subtitle and image. play
 * then launches the matching activity, the login flow, a logout dialog or a tab event. The login
 * tile stores itself in a static field during refresh, so refreshInstance can re-render it after a
 * logout changes the login state.
 */
package com.zalveno.qdguanghan.page.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.activity.AboutActivity;
import com.zalveno.qdguanghan.activity.FavoriteActivity;
import com.zalveno.qdguanghan.activity.HistoryActivity;
import com.zalveno.qdguanghan.activity.PersonalActivity;
import com.zalveno.qdguanghan.ui.PersonalContentPosterView;
import com.zalveno.tvui.CustomDialog;
import com.zalveno.utils.EventEnum;
import com.zalveno.utils.LoginInfoUtil;

import org.greenrobot.eventbus.EventBus;

public class PersonalPageItem extends ContentPageItem {

    /**
     * Carries the extra display fields for these tiles; refreshPosterView casts content to this
     * type, so any other Content subclass fails with a ClassCastException once a poster exists.
     */
    public static class PersonalContent extends GetContentListData.Content {
        private int mode;
        private int foregroundResId;
        /**
         * Shown in the poster's title view, while the inherited title goes to the subtitle view;
         * for the login tile it holds the logged-in phone number or is empty.
         */
        private String titleText;

        public PersonalContent() {
            super();
            mode = 0;
            foregroundResId = 0;
            titleText = "";
        }

        public int getMode() {
            return mode;
        }

        public int getForegroundResId() {
            return foregroundResId;
        }

        public String getTitleText() {
            return titleText;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setForegroundResId(int foregroundResId) {
            this.foregroundResId = foregroundResId;
        }

        public void setTitleText(String titleText) {
            this.titleText = titleText;
        }
    }

    /**
     * The poster this item built or was last given as convertView. refreshPosterView only writes
     * to this view.
     */
    private PersonalContentPosterView currentPosterView;

    public PersonalPageItem(Context context) {
        super(context);
    }

    // the item showing the login entry, refreshed after login state changes
    private static PersonalPageItem instance;


    /**
     * Re-renders the login tile that was refreshed most recently; does nothing if no login tile
     * has been refreshed yet.
     */
    public static void refreshInstance() {
        if (instance != null){
            instance.refreshPosterView();
        }
    }


    @Override
    public View getView(int position, View convertView) {
        PersonalContentPosterView posterView = null;
        // A recycled convertView is wired up for clicks and stored as currentPosterView, so
        // refreshPosterView updates the recycled view's text.
        if (convertView instanceof PersonalContentPosterView) {
            posterView = (PersonalContentPosterView) convertView;
            currentPosterView = posterView;
        } else if (currentPosterView != null) {
            return currentPosterView;
        } else {
            posterView = new PersonalContentPosterView(context);
            currentPosterView = posterView;
        }
        // On first creation currentPosterView is already set at this point, so the refresh reaches the
        // new view.
        refreshPosterView();
        // Errors from play, such as the Activity cast for favorites and history when the context
        // is not an Activity, are caught and reported with a data-error toast.
        posterView.setOnClickListener(v -> {
                    try {
                        play();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, com.zalveno.qdguanghan.R.string.record_data_error, Toast.LENGTH_SHORT).show();
                    }
                }
        );
        return posterView;
    }

    @Override
    public boolean play() {
        // Returns false only when there is no content; every other path returns true, including
        // the one that only starts the login screen.
        if (null == content) {
            return false;
        }
        Intent intent;
        switch (content.getContentType()) {
            case ADDRESS:
                // The address screen needs a login, so a logged-out user is sent to the login
                // screen and the switch stops there.
                if (LoginInfoUtil.shouldLogin(context)) {
                    LoginInfoUtil.startLoginActivity(context);
                    break;
                }
                intent = new Intent(context, PersonalActivity.class);
                intent.putExtra("phoneNumber", LoginInfoUtil.getLoginPhoneNumber(context));
                context.startActivity(intent);
                break;
            case ABOUT:
                intent = new Intent(context, AboutActivity.class);
                context.startActivity(intent);
                break;
            case LOGIN:
                if (LoginInfoUtil.shouldLogin(context)) {
                    LoginInfoUtil.startLoginActivity(context);
                } else {
                    showLogoutDialog();
                }
                break;
            case FAV_MORE:
                intent = new Intent(context, FavoriteActivity.class);
                ((Activity) context).startActivityForResult(intent, 100);
                break;
            case FAV_EMPTY:
            case HISTORY_EMPTY:
                // Empty favorite or history tiles post a tab-selection event on the default
                // EventBus instead of opening a screen.
                EventBus.getDefault().post(EventEnum.EVENT_SELECT_TAB);
                break;
            case HISTORY_MORE:
                intent = new Intent(context, HistoryActivity.class);
                ((Activity) context).startActivityForResult(intent, 100);
                break;
            default:
                super.play();
                break;
        }
        return true;
    }

    @Override
    protected void refreshPosterView() {
        if (content == null) {
            return;
        }
        // Content can arrive before any poster exists; nothing is drawn until getView has set
        // currentPosterView.
        if (currentPosterView == null) {
            return;
        }
        PersonalContent content2 = (PersonalContent) content;
        switch (content2.getContentType()) {
            case LOGIN:
                // Storing the login tile here means refreshInstance targets whichever login tile
                // was refreshed last.
                instance=this;
                // Label, text and image are recomputed from the login state on every refresh:
                // logged out shows the login label and icon with empty text, and logged in shows
                // the exit label, the phone number and the logged-in icon.
                if (LoginInfoUtil.shouldLogin(context)) {
                    content2.setTitle(context.getString(R.string.login));
                    content2.setTitleText("");
                    content2.setForegroundResId(R.drawable.personal_login);
                } else {
                    content2.setTitle(context.getString(R.string.exit));
                    content2.setTitleText(LoginInfoUtil.getLoginPhoneNumber(context));
                    content2.setForegroundResId(R.drawable.personal_logined);
                }
                break;
            default:
        }
        String titleText = content2.getTitleText();
        TextView titleView = currentPosterView.getTitleView();
        TextView subTitleView = currentPosterView.getSubTitleView();
        titleView.setText(titleText);
        subTitleView.setText(content2.getTitle());
        currentPosterView.getForegroundView().setImageResource(content2.getForegroundResId());


        switch (content2.getMode()) {
            case 0:
        }

        // Only the login and empty-list tiles give the subtitle a button background; the other
        // listed types leave its background unchanged.
        switch (content2.getContentType()) {
            case LOGIN:
                subTitleView.setBackgroundResource(R.drawable.main_btn_selector);
                break;
            case ADDRESS:
            case ABOUT:
            case FAV_MORE:
            case HISTORY_MORE:
                break;
            case FAV_EMPTY:
            case HISTORY_EMPTY:
                subTitleView.setBackgroundResource(R.drawable.main_btn_selector);
                break;
            default:
        }

    }


    private void showLogoutDialog() {
        new CustomDialog.Builder(context)
                .setLayout(R.layout.normal_view_dialog)
                .setStyle(0)
                .setContentView(View.inflate(context, R.layout.view_dialog, null))
                .setMessage(context.getResources().getString(R.string.logout_tips))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.ok, ((dialog, which) -> {
                    dialog.dismiss();
                    // Login info is cleared, and for CHANNEL_BFGW a logout flag is set, before
                    // refreshInstance runs, so the re-rendered login tile reads the updated state.
                    LoginInfoUtil.clearLoginInfo(context);
                    switch (Config.getInstance().getChannelEnum()) {
                        case CHANNEL_BFGW:
                            LoginInfoUtil.setBfgwLogout(context, true);
                            break;
                        default:
                            break;
                    }
                    refreshInstance();
                }))
                .create().show();
    }

}
