/*
 * Runs full-screen playback of on-demand video and live TV on top of PlayActivityBase, adding
 * dialogs, statistics, live watch history and auto-play of related content. onCreate reads intent
 * extras (liveChannel, the playInfo JSON, the exit-toast flags), and these decide which branch the
 * later callbacks take. playObserver is registered in initMaskView and removed in releaseMask; on
 * each live start it records a channel event and saves history to the sp_live_history preferences.
 * When non-live content ends, isLiveStream either shows the replay dialog or fetches related items
 * with GetSaleDetail and plays them one by one, tracked by saleIndex.
 */
package com.zalveno.qdguanghan.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.activity.ActivityBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.appbase.prj.bmtv.protocol.GetSaleDetail;
import com.zalveno.appbase.utils.NetUtils;
import com.zalveno.playerbase.ErrorType;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayInfoArray;
import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.IPlayObserver;
import com.zalveno.playerbase.PlayActivityBase;
import com.zalveno.playerbase.PlayInfoFactoryBase;
import com.zalveno.playerbase.PlayMaskBase;
import com.zalveno.playerbase.PlayObserverAdapter;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.IFavorite;
import com.zalveno.qdguanghan.player.data.PlayInfoArrayBase;
import com.zalveno.qdguanghan.player.data.PlayInfoLiveChannel;
import com.zalveno.tools.SpecialKeyListener;
import com.zalveno.utils.AppUtils;
import com.zalveno.utils.BylReport;
import com.zalveno.utils.TongJi;
import com.zalveno.widget.NetworkDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.wellenia.ui.DialogWithAd;
import net.wellenia.ui.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ZalvenoPlayerActivity extends PlayActivityBase {

    private static final String TAG = "ZalvenoPlayerActivity";

    /**
     * Created lazily by createMask and returned unchanged on later calls, so the live mask type is
     * chosen only once.
     */
    private PlayMask playMask = null;

    /**
     * Opened in onCreate; saveHistory relies on it being set before the first live start.
     */
    private SharedPreferences historyPrefs;
    private SpecialKeyListener keyListener;
    private NetworkDialog networkDialog = null;
    private DialogWithAd exitDialog = null;
    private DialogWithAd pauseDialog = null;
    private DialogWithAd errorDialog = null;
    /**
     * Reset in onResume and onNewIntent; onStop reports the span from this moment to now.
     */
    private Date startTime = null;
    /**
     * Makes onFirstPlay run only on the first live start in this activity's life, even across
     * channel switches.
     */
    private boolean firstPlay = true;
    private boolean firstStart = true;
    private IPlayObserver playObserver = new PlayObserverAdapter() {
        // Returns null when the content is not live or the channel list has no current entry;
        // otherwise it reads the id of the entry the list currently points to.
        private String getChannelId() {
            IPlayInfo info = unregisterScreenReceiver();
            if (info == null) {
                return null;
            }
            IPlayInfo series = ((IPlayInfoArray) info).getNextInfo();
            // The id of the current channel.
            return "" + series.getId();
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Reports a playVideo event with the subtitle and id once the player is prepared, for
            // both live and on-demand content.
            super.onPrepared(mp);
            if (getPlayController() != null) {
                IPlayInfo playInfo = getPlayController().getPlayInfo();
                if (playInfo != null) {
                    //上报视频播放事件
                    TongJi.onEvent(ZalvenoPlayerActivity.this,
                            "playVideo", playInfo.getSubtitle(), playInfo.getId());
                }
            }
        }

        @Override
        public void onStart(MediaPlayer mp) {
            super.onStart(mp);
            if (getPlayController() != null) {
                IPlayInfo playInfo = getPlayController().getPlayInfo();
                if (playInfo instanceof PlayInfoLiveChannel) {
                    if (firstPlay) {
                        ((PlayInfoLiveChannel) playInfo).onFirstPlay();
                        firstPlay = false;
                    }
                    // The first start keeps the "enterLive" event id; every later start is
                    // recorded as a new "changeLive" event, each with only the current channel.
                    if (firstStart) {
                        firstStart = false;
                    } else {
                        liveEvent = new TongJi.LongEvent(ZalvenoPlayerActivity.this, "changeLive");
                    }
                    // c_id is null when getChannelId finds no current entry. On the first start
                    // this uses the enterLive event that onCreate built.
                    liveEvent.addProp("c_id", getChannelId());
                    liveEvent.start();

                    // Runs after every live start, so the preferences always hold the most
                    // recently started group and entry.
                    saveHistory();
                }
            }
            // Any start closes the pause dialog, for example after the user resumed by another
            // route.
            dismissPauseDialog();
        }

        @Override
        public void onResumePlaying(MediaPlayer mp) {
            super.onResumePlaying(mp);
            dismissPauseDialog();
        }

        @Override
        public void onStopPlaying() {
            super.onStopPlaying();
            // Ends the long event so that its duration closes when playback stops; a later start
            // replaces it with a new changeLive event.
            if (liveEvent != null) {
                liveEvent.end();
            }
        }
    };

    /**
     * When true, Back shows a toast first instead of the exit dialog; see shouldExitOnBack.
     */
    private boolean showToastOnExit = false;
    private boolean smallToLarge = false;
    private boolean liveChannel = false;
    private String playInfoJson = null;
    private Timer exitTimer;
    /**
     * Non-null means related content was already requested, so playNextOrRequest advances in the
     * list instead of asking again; the failure callbacks set it back to null so the next end of
     * playback asks again.
     */
    private GetSaleDetail saleDetailRequest = null;
    private GetSaleDetailData saleDetailData = null;
    /**
     * -1 means no related item has been played yet; playNextSaleItem increments it before each
     * use.
     */
    private int saleIndex = -1;
    /**
     * Id of the content that was playing when related items were requested, so that the same title
     * is skipped in the list.
     */
    private String mainContentId = null;
    /**
     * Receives the GetSaleDetail result: on success it stores the data and plays the first related
     * item; on protocol or HTTP failure it shows the replay dialog and clears the request and
     * data.
     */
    public IAppBaseCallback protocolCallback = new IAppBaseCallback() {

        @Override
        public void onProtocolSucceed(IProtocol protocol) {
            if (protocol instanceof GetSaleDetail) {
                Log.i(TAG, "protocol instanceof GetSaleDetail");
                saleDetailData = (GetSaleDetailData) protocol.getData();
                playNextSaleItem();
            }
        }

        @Override
        public void onProtocolFailed(IProtocol protocol) {
            Log.i(TAG, "onProtocolFailed");
            showReplayDialog();
            saleDetailRequest = null;
            saleDetailData = null;
        }

        @Override
        public void onHttpFailed(IProtocol protocol) {
            Log.i(TAG, "onHttpFailed");
            showReplayDialog();
            saleDetailRequest = null;
            saleDetailData = null;
        }
    };
    /**
     * LIVE for live channels, otherwise parsed from the playInfo JSON; it stays null if that JSON
     * cannot be parsed, and isLiveStream compares against it.
     */
    private GetContentListData.Content.ContentType contentType;
    private TongJi.LongEvent liveEvent;

    /**
     * 直播时返回当前频道的节目列表（其当前节目不为空），否则返回null
     */
    private IPlayInfo unregisterScreenReceiver() {
        // Needs a non-null play controller. Walks three levels: the live channel, its next info
        // (which must be an IPlayInfoArray), and that array's next info (which must be non-null);
        // it returns the array, not the entry.
        IPlayInfo playInfo = getPlayController().getPlayInfo();
        if (!(playInfo instanceof PlayInfoLiveChannel)) {
            return null;
        }
        IPlayInfo info = ((PlayInfoLiveChannel) playInfo).getNextInfo();
        if (!(info instanceof IPlayInfoArray)) {
            return null;
        }
        IPlayInfo live = ((IPlayInfoArray) info).getNextInfo();
        if (live == null) {
            return null;
        }
        return info;
    }

    /**
     * 保存历史状态。
     */
    private void saveHistory() {
        IPlayInfo info = unregisterScreenReceiver();
        if (info == null) {
            return;
        }
        // info is the array and series its current entry; unregisterScreenReceiver has already
        // checked that series is non-null.
        IPlayInfo series = ((IPlayInfoArray) info).getNextInfo();
        try {
            // Two separate edits, each applied asynchronously; groupId holds the array id and
            // seriesId holds the current entry id.
            historyPrefs.edit().putString("groupId",
                    info.getId()).apply();
            historyPrefs.edit().putString("seriesId",
                    series.getId()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created here but registered only in onResume and unregistered in onStop. Home finishes every
     * activity except on CHANNEL_BFGW.
     */
    private void initKeyListener() {
        keyListener = new SpecialKeyListener(this);
        keyListener.setOnHomeKeyPressListener(new SpecialKeyListener.OnHomeKeyPressListener() {

            @Override
            public void onHomeKeyPressed() {
                if (Config.getInstance().getChannelEnum() != ChannelEnum.CHANNEL_BFGW) {
                    ActivityBase.finishAllActivities();
                }
            }
        });
    }

    /**
     * Retry action that the error dialog's reload button runs.
     */
    interface IRecoverCallback {
        void recover();
    }

    /**
     * Each of the four reusable dialogs checks this before showing, so at most one of them is
     * visible; the replay dialog does not check it.
     */
    private boolean isAnyDialogShowing() {
        return (exitDialog != null && exitDialog.isShowing())
                || (pauseDialog != null && pauseDialog.isShowing())
                || (networkDialog != null && networkDialog.isShowing())
                || (errorDialog != null && errorDialog.isShowing());
    }

    private void requestSaleDetail() {
        // Resets the position and records the current content id before the request, so
        // playNextSaleItem starts at the first item and knows what to skip.
        saleIndex = -1;
        mainContentId = getPlayController().getPlayInfo().getId();
        try {
            JSONObject object = new JSONObject(playInfoJson);
            // optString returns an empty string when the key is missing, so the request is still
            // sent. Invalid JSON is only logged, and saleDetailRequest then stays null.
            String contentId = object.optString("contentId");
            Log.i(TAG, "contentId = " + contentId);
            AppBaseHandler handler = new AppBaseHandler(protocolCallback);
            saleDetailRequest = new GetSaleDetail(getBaseContext(),
                    Config.getInstance()).setContentId(contentId);
            // The result arrives asynchronously through protocolCallback.
            saleDetailRequest.execute(handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the next related item after saleIndex and skips the main content. Example with three
     * items where item 0 is the main one: the first call moves -1 to 0, skips to 1 and plays item
     * 1; the next call plays item 2; the third call finds 2 < 2 false and shows the replay dialog.
     */
    private void playNextSaleItem() {
        if ((saleDetailData != null)) {
            ArrayList<GetContentListData.Content> list = saleDetailData.getRelatedContents();
            if ((list != null) && (!list.isEmpty()) && (saleIndex < list.size() - 1)) {
                saleIndex++;
                //如果当前连播信息为主片本身，那么跳过该条连播信息。
                if (list.get(saleIndex).getContentId()
                        .equals(mainContentId)) {
                    saleIndex++;
                    // The main content was the last item, so nothing is left to play.
                    if (saleIndex >= list.size()) {
                        showReplayDialog();
                        return;
                    }
                    //如果跳过之后已无后续内容，弹出重播对话框
                    if (saleIndex >= list.size() - 1) {
                        // The last item still starts playing below the dialog.
                        showReplayDialog();
                    }
                }
                GetContentListData.Content item = list.get(saleIndex);

                IPlayInfo playInfo = PlayInfoFactory.getInstance()
                        .createInfoForContent(getBaseContext(), item);
                // Replaces the play info with the related item and restarts at position 0.
                getPlayController().setPlayInfo(playInfo, false);
                getPlayController().seekTo(0);
                return;
            }
        }
        // Reached when no data arrived, the list is empty, or every item has been played.
        showReplayDialog();
    }

    private void playNextOrRequest() {
        // The first end of playback triggers the request; later ends reuse the cached response.
        if (saleDetailRequest == null) {
            requestSaleDetail();
        } else {
            playNextSaleItem();
        }
    }

    /**
     * Cancelling also discards the timer, because a cancelled Timer cannot schedule again.
     */
    private void cancelExitTimer() {
        if (exitTimer != null) {
            exitTimer.cancel();
            exitTimer = null;
        }
    }

    /**
     * The dialog is built once; its OK button is labelled cancel and only closes it, while the
     * cancel button is labelled exit and leaves the player. Focus starts on staying, and the
     * favorite button is bound again on every show because the play info may have changed.
     */
    private void showExitDialog() {
        if (isAnyDialogShowing()) {
            return;
        }
        if (exitDialog == null) {
            exitDialog = new DialogWithAd(this);
            exitDialog.getOkButton().setText(R.string.cancel);
            exitDialog.getOkButton().setOnClickListener(v -> exitDialog.dismiss());
            exitDialog.getCancelButton().setText(R.string.exit);
            exitDialog.getCancelButton().setOnClickListener(v -> {
                exitDialog.dismiss();
                exitPlayer();
            });
            exitDialog.inflateStub(R.layout.viewstub_dialog_exit);
            exitDialog.focusOkButton();
        }
        bindFavoriteButton(exitDialog);
        if (!isFinishing()) {
            exitDialog.show();
        }
    }

    /**
     * Built once; OK resumes the paused controller, and Cancel exits. Callers pause playback
     * before showing it.
     */
    private void showPauseDialog() {
        if (isAnyDialogShowing()) {
            return;
        }
        if (pauseDialog == null) {
            pauseDialog =  new DialogWithAd(this);
            pauseDialog.getOkButton().setOnClickListener(v -> {
                pauseDialog.dismiss();
                getPlayController().resume();
                });
            pauseDialog.getOkButton().setText(R.string.continue_text);
            pauseDialog.getCancelButton().setOnClickListener(v -> {
                pauseDialog.dismiss();
                exitPlayer();
            });
            pauseDialog.getCancelButton().setText(R.string.exit);
            pauseDialog.inflateStub(R.layout.viewstub_dialog_pause);
            pauseDialog.focusOkButton();
        }
        bindFavoriteButton(pauseDialog);
        if (!isFinishing()) {
            pauseDialog.show();
        }
    }

    private void dismissPauseDialog() {
        if (pauseDialog != null) {
            pauseDialog.dismiss();
        }
    }

    /**
     * Both buttons leave the player; OK opens the system network settings first.
     */
    private void showNetworkDialog() {
        if (isAnyDialogShowing()) {
            return;
        }
        if (networkDialog == null) {
            networkDialog = new NetworkDialog(this);
            networkDialog.getOkButton().setOnClickListener(v -> {
                networkDialog.dismiss();
                Config.getInstance().openNetworkSettings(this);
                exitPlayer();
            });
            networkDialog.getCancelButton().setOnClickListener(v -> {
                networkDialog.dismiss();
                exitPlayer();
            });
        }
        if (!isFinishing()) {
            networkDialog.show();
        }
    }

    /**
     * The dialog is reused, but the buttons, the label and the message are set again on every
     * call, so the retry flag and callback of the latest error apply. The reload button is hidden
     * when retry is not allowed, and focus starts on cancel.
     */
    private void showErrorDialog(String errorTips, boolean isRetryAble,
                                 IRecoverCallback callback) {
        if (isAnyDialogShowing()) {
            return;
        }
        if (errorDialog == null) {
            errorDialog = new DialogWithAd(this);
            errorDialog.inflateStub(R.layout.viewstub_dialog_error);
        }
        errorDialog.getOkButton().setVisibility(
                (isRetryAble) ? View.VISIBLE : View.GONE);
        errorDialog.getOkButton().setText(getString(R.string.player_reload));
        errorDialog.getOkButton().setOnClickListener(v -> {
            if (isRetryAble && callback != null) {
                callback.recover();
            }
            errorDialog.dismiss();
        });
        errorDialog.getCancelButton().setOnClickListener(v -> {
            errorDialog.dismiss();
            exitPlayer();
        });
        errorDialog.getCancelButton().setText(getString(R.string.cancel));
        errorDialog.getCancelButton().requestFocus();
        TextView textView = (TextView) errorDialog
                .findViewById(R.id.textView);
        textView.setText(errorTips);
        if (!isFinishing()) {
            errorDialog.show();
        }
    }

    /**
     * Changes the button only when the play info implements IFavorite; otherwise its visibility is
     * left as it was. A click toggles the state and shows the label for the new state.
     */
    private void bindFavoriteButton(DialogWithAd dialog) {
        if (dialog == null) {
            return;
        }
        IPlayInfo playInfo = getPlayController().getPlayInfo();
        if (playInfo instanceof IFavorite) {
            final String add = getResources().getString(
                    R.string.hf_button_favorite);
            final String del = getResources().getString(
                    R.string.hf_button_has_favorite);
            final IFavorite ifavo = (IFavorite) playInfo;
            dialog.getFavoriteButton().setVisibility(View.VISIBLE);
            dialog.getFavoriteButton().setText(ifavo.isFavorite() ? del : add);
            dialog.getFavoriteButton().setOnClickListener(v -> {
                String favoText = add;
                if (ifavo.isFavorite()) {
                    ifavo.removeFavorite();
                } else {
                    ifavo.addFavorite();
                    favoText = del;
                }
                dialog.getFavoriteButton().setText(favoText);
            });
        }
    }

    /**
     * Shows a new replay/exit dialog each time it is called. Replay rebuilds the play info from
     * the launching intent and starts again at 0.
     */
    public void showReplayDialog() {
        DialogWithAd dialog = new DialogWithAd(this);
        bindFavoriteButton(dialog);
        dialog.getOkButton().setText(R.string.replay);
        dialog.getOkButton().setOnClickListener(v -> {
            // Resetting the index lets the next end of playback replay the cached related list
            // from its start, without a new request.
            saleIndex = -1;
            dialog.dismiss();
            getPlayController().setPlayInfo(PlayInfoFactory.getInstance().createInfoFromIntent(getBaseContext(), getIntent()), false);
            getPlayController().seekTo(0);
        });
        dialog.getCancelButton().setText(R.string.exit);
        dialog.getCancelButton().setOnClickListener(v -> {
            dialog.dismiss();
            // Stops before finishing, so the engine is not left running while the activity closes.
            getPlayController().stop();
            if (!isFinishing()) {
                finish();
            }
        });
        dialog.getCancelButton().requestFocus();
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Stops playback (which ends the screen) and, for live channels, records leaving live TV.
     * Subclasses override it.
     */
    protected void exitPlayer() {
        getPlayController().stop();
        if (liveChannel) {
            TongJi.onEvent(this, "backFromLive");
        }
    }

    /**
     * Returns true for every error type. An error in the play info gets a non-retryable dialog, a
     * network error gets the network dialog, and any other error either moves a live channel to
     * its next entry or offers a reload.
     */
    @Override
    public boolean onPlayError(ErrorType error, int what, String msg) {
        switch (error) {
            case PLAYINFO_ERROR:
                showErrorDialog(getString(R.string.player_error_tips), false,
                        null);
                return true;
            case NETWORK_ERROR:
                showNetworkDialog();
                return true;
            default:
                if (liveChannel) {
                    IPlayInfo liveChannel = getPlayController().getPlayInfo();
                    if (liveChannel instanceof PlayInfoArrayBase) {
                        ((PlayInfoArrayBase) liveChannel).switchToNext();
                        IPlayInfo current = ((PlayInfoArrayBase) liveChannel)
                                .getNextInfo();
                        current.load(
                                (playInfo, success, errorType,
                                 errorString) -> {
                                    getPlayController().play(false);
                                }, false);
                    }
                    return true;
                }else {
                    showErrorDialog(
                            (TextUtils.isEmpty(msg)) ? getString(R.string.player_load_error) : msg,
                            true,
                            () -> {
                                // Retry sets the same play info again with the flag set to true.
                                IPlayInfo playInfo = getPlayController().getPlayInfo();
                                getPlayController().setPlayInfo(playInfo, true);
                            });
                    return true;
                }
        }
    }

    @Override
    public PlayMaskBase createMask() {
        if (playMask == null) {
            playMask = new PlayMask(this);
            // Reads the extra directly, because createMask can run before onCreate has set
            // liveChannel.
            boolean isLive = getIntent().getBooleanExtra("liveChannel", false);
            if (isLive) {
                playMask.setMaskType(IPlayMask.MaskType.MASK_TYPE_LIVE);
            }
        }
        return playMask;
    }

    @Override
    public PlayInfoFactoryBase createPlayInfoFactory() {
        return PlayInfoFactory.getInstance();
    }

    @Override
    public boolean canTogglePlay() {
        // On-demand content is paused and the pause dialog appears (true); live content returns
        // false, so it cannot be toggled.
        if (!liveChannel) {
            getPlayController().pause();
            showPauseDialog();
            return true;
        }else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The observer is registered before the extras are read, so that callbacks during startup
        // already reach playObserver.
        initKeyListener();
        initMaskView();

        historyPrefs = getSharedPreferences("sp_live_history",
                Context.MODE_PRIVATE);
        Intent intent = getIntent();
        showToastOnExit = intent.getBooleanExtra("showToastOnExit", false);
        smallToLarge = intent.getBooleanExtra("smallToLarge", false);
        liveChannel = getIntent().getBooleanExtra("liveChannel", false);
        if (liveChannel) {
            contentType = GetContentListData.Content.ContentType.LIVE;
            liveEvent = new TongJi.LongEvent(this, "enterLive");
        }else {
            playInfoJson = getIntent().getStringExtra("playInfo");
            try {
                // A missing extra becomes the text "null", which fails to parse, so contentType
                // stays null.
                JSONObject object = new JSONObject(String.valueOf(playInfoJson));
                String s = object.optString("contentType");
                contentType = GetContentListData.Content.ContentType.parse(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!NetUtils.isNetworkAvailable(this)) {
            showNetworkDialog();
        }
        // Live mode on the controller is enabled for one specific ChannelEnum value only.
        if (Config.getInstance().getChannelEnum() == ChannelEnum.CHANNEL_SKYWORTH && liveChannel) {
            getPlayController().setLiveMode(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes playObserver and dismisses and clears each dialog, so no callback or window
        // outlives the activity.
        releaseMask();
        if (networkDialog != null) {
            networkDialog.dismiss();
            networkDialog = null;
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        if (pauseDialog != null) {
            pauseDialog.dismiss();
            pauseDialog = null;
        }

        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }

        cancelExitTimer();

        // The base decides whether closing this screen ends the whole app.
        if (shouldExitApp()) {
            AppUtils.exitApp(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        startTime = new Date();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TongJi.onPause(this, "ZalvenoPlayerActivity");
        // Playback pauses whenever the activity loses the foreground.
        getPlayController().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TongJi.onResume(this, "ZalvenoPlayerActivity");
        keyListener.register();
        startTime = new Date();
    }

    @Override
    protected void onStop() {
        super.onStop();
        keyListener.unregister();
        // Reports the span from the last resume or new intent to this stop.
        BylReport.addEvent("视频播放", startTime, new Date(), "统计视频播放事件");
    }

    @Override
    public boolean isLiveStream() {
        // For non-LIVE content, one ChannelEnum value shows the replay dialog and every other
        // value plays the next related item; both branches return true.
        if (contentType != GetContentListData.Content.ContentType.LIVE) {
            if (Config.getInstance().getChannelEnum() == ChannelEnum.CHANNEL_SHARP) {
                showReplayDialog();
            } else {
                playNextOrRequest();
            }
            return true;
        }
        return true;
    }

    private boolean exitTipShown = false;

    @Override
    public boolean shouldExitOnBack() {
        if (showToastOnExit) {
            if (exitTipShown || Config.getInstance().getChannelEnum() == ChannelEnum.CHANNEL_BFGW) {
                exitPlayer();
            } else {
                String tip = getString(R.string.player_exit_tips);
                if (smallToLarge) {
                    tip = getString(R.string.player_exit_fullscreen_tips);
                }
                new MyToast(this).show(tip);
                exitTipShown = true;
                cancelExitTimer();
                exitTimer = new Timer();
                exitTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        exitTipShown = false;
                    }
                }, 2000);
            }
        } else {
            showExitDialog();
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        // Playback resumes each time the surface is created again, for example on return from the
        // background.
        getPlayController().resume();
    }

    @Override
    protected boolean shouldFinishOnUserLeave() {
        return false;
    }

    protected void initMaskView() {
        // Overridden empty in the subclass, which then never registers playObserver.
        getPlayController().addPlayObserver(playObserver);
    }

    protected void releaseMask() {
        getPlayController().removePlayObserver(playObserver);
    }
}
