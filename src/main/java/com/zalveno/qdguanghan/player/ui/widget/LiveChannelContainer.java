/*
 * Shows live TV as three lists: groups, the channels of one group, and programs, all fed from the
 * play controller's play info. The group list holds the entries of that info's list. Focusing a
 * group loads its channels into the channel menu. Clicking a channel passes the group index and
 * channel index to selectRateIndex and starts playback. selectedIndex is the group shown,
 * currentGroupId is that group's id, and selectedGroupId is the group of the playing channel.
 * Channel menu positions are one above the channel index, and a group's stored channel index is
 * read through its getDuration.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.playerbase.IPlayController;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayInfoArray;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.adapter.LiveChannelRecyclerAdapter;
import com.zalveno.qdguanghan.player.data.PlayInfoArrayBase;
import com.zalveno.qdguanghan.player.ui.LiveChannelRecyclerView;

import java.util.ArrayList;

public class LiveChannelContainer extends LinearLayout {
    private IPlayController playController;

    private LiveChannelRecyclerView groupMenu;
    private LiveChannelRecyclerView channelMenu;
    private LiveChannelRecyclerView programMenu;

    private LiveChannelRecyclerAdapter groupAdapter;
    private LiveChannelRecyclerAdapter channelAdapter;
    private LiveChannelRecyclerAdapter programAdapter;

    /**
     * Keeps the last played group id and channel id under the keys groupId and seriesId.
     */
    private SharedPreferences historyPrefs;

    /**
     * When true, making the container visible refreshes the group list.
     */
    private boolean liveEnabled;

    private View line1View;
    private View line2View;
    private TextView promptText;

    /**
     * Stays -1 until a group is focused or syncWithController runs.
     */
    private int selectedIndex = -1;

    private String currentGroupId;
    private String selectedGroupId;

    public LiveChannelContainer(Context context) {
        super(context);
        init(context);
    }

    public LiveChannelContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveChannelContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shows the channels of the group at selectedIndex, moves focus into the channel menu, then
     * jumps to desiredIndex. If that group is the one playing, its stored channel index plus one
     * is selected first without smooth scrolling. currentGroupId must be non-null here. A group
     * that is not an IPlayInfoArray only clears the channel selection.
     */
    private void loadPrograms(final int desiredIndex) {
        channelMenu.clearSelection();
        IPlayInfo group = groupAdapter.getPlayInfo(this.selectedIndex);
        if (group instanceof IPlayInfoArray) {
            channelMenu.clearFocusedChild();
            channelMenu.enterFocus();

            channelAdapter.setPlayInfos(((IPlayInfoArray) group).getInfoList());
            channelAdapter.notifyDataSetChanged();
            if (currentGroupId.equals(selectedGroupId)) {
                int selectedChannelIndexInGroup = group.getDuration();
                int channelIndex = selectedChannelIndexInGroup + 1;
                channelMenu.selectPosition(channelIndex, false);
            }
            channelMenu.jumpToPosition(desiredIndex);
        }
    }

    private void playChannel(final int index, final String groupId) {
        final IPlayInfo src = channelAdapter.getPlayInfo(index);
        // The group and channel are saved before loading, so the history is written even if the
        // load fails.
        historyPrefs.edit().putString("groupId", groupId).apply();
        historyPrefs.edit().putString("seriesId", src.getId()).apply();
        // The callback starts playback whatever success flag it receives.
        src.load((playInfo, success, errorType, tag) -> playController.play(false), false);
    }

    private void scrollGroupTo(final int index, boolean smooth) {
        groupMenu.selectPosition(index, smooth);
    }

    private void scrollChannelTo(int index, boolean smooth) {
        channelMenu.selectPosition(index, smooth);
    }

    private void init(Context context) {
        // The container itself takes no focus; focus goes to the lists inside it.
        setFocusable(false);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        LayoutInflater.from(context).inflate(R.layout.layout_menu_live_container, this);
        groupMenu = (LiveChannelRecyclerView) findViewById(R.id.channelMenuGroup);
        groupMenu.setKeepFocus(true);
        channelMenu = (LiveChannelRecyclerView) findViewById(R.id.channelMenu1);
        channelMenu.setKeepFocus(true);
        channelMenu.setManualSelect(true);
        programMenu = (LiveChannelRecyclerView) findViewById(R.id.programMenu1);
        promptText = (TextView) findViewById(R.id.tvPrompt);

        line2View = findViewById(R.id.line_2);
        line1View = findViewById(R.id.line_1);
        // With no item animators, notifyDataSetChanged swaps items without change animations.
        channelMenu.setItemAnimator(null);
        groupMenu.setItemAnimator(null);
        programMenu.setItemAnimator(null);

        historyPrefs = getContext().getSharedPreferences("sp_live_history", Context.MODE_PRIVATE);

        initAdapters();
        initListeners();
    }

    /**
     * Runs when the channel menu reaches an edge. Down moves to the next group, wrapping to the
     * first, with desiredIndex 1 for its first channel. Up moves to the previous group, wrapping
     * to the last, with desiredIndex equal to its channel count for its last channel. Example:
     * with 4 groups and selectedIndex 0, up sets 4 then 3. Any other direction keeps the group and
     * uses desiredIndex 0.
     */
    private void moveChannel(int forward) {
        int desiredIndex = 0;
        if (forward == View.FOCUS_DOWN) {
            if (selectedIndex >= groupAdapter.getItemCount() - 1) {
                selectedIndex = 0;
            } else {
                ++selectedIndex;
            }
            desiredIndex = 1;
        } else if (forward == View.FOCUS_UP) {
            if (selectedIndex == 0)
                selectedIndex = groupAdapter.getItemCount();
            --selectedIndex;
            IPlayInfo playInfo = groupAdapter.getPlayInfo(selectedIndex);
            if (playInfo instanceof PlayInfoArrayBase) {
                PlayInfoArrayBase playInfoArrayBase = (PlayInfoArrayBase) playInfo;
                desiredIndex = playInfoArrayBase.getInfoList().size();
            }
        }
        this.scrollGroupTo(this.selectedIndex, false);
        IPlayInfo group = groupAdapter.getPlayInfo(selectedIndex);
        // If there is no group at that index, currentGroupId keeps its old value.
        if (group != null) {
            currentGroupId = group.getId();
        }
        this.loadPrograms(desiredIndex);
    }

    /**
     * Unlike loadPrograms, this sets currentGroupId from the group, which must be non-null, and
     * does not move focus into the channel menu.
     */
    private void loadCurrentGroup(boolean smooth) {
        channelMenu.clearSelection();
        IPlayInfo group = groupAdapter.getPlayInfo(selectedIndex);
        currentGroupId = group.getId();
        if (group instanceof IPlayInfoArray) {
            channelMenu.clearFocusedChild();

            channelAdapter.setPlayInfos(((IPlayInfoArray) group).getInfoList());
            channelAdapter.notifyDataSetChanged();
            if (currentGroupId.equals(selectedGroupId)) {
                // The scroll to the playing channel runs 100 ms later and reads the group's stored
                // index at that time.
                postDelayed(() -> {
                    int channelIndex = group.getDuration() + 1;
                    scrollChannelTo(channelIndex, smooth);
                }, 100);
            }
        }
    }

    private void initGroupListeners() {
        groupMenu.setOnItemListener(new LiveChannelRecyclerView.OnItemListener() {
            @Override
            public void onEdgeReached(int returnInt) {
            }

            @Override
            public void onItemFocused(RecyclerView recyclerView, View child, int position) {
                // Moving focus over the groups reloads the channel list at once.
                selectedIndex = position;
                loadCurrentGroup(false);
            }

            @Override
            public void onItemClicked(RecyclerView recyclerView, View child, int position) {
            }
        });
        // The divider's visibility follows the group menu.
        groupMenu.setVisibilityListener(visible -> {
            line1View.setVisibility(visible ? View.VISIBLE : View.GONE);
        });
    }

    private void initChannelListeners() {
        channelMenu.setOnItemListener(new LiveChannelRecyclerView.OnItemListener() {
            @Override
            public void onEdgeReached(int returnInt) {
                moveChannel(returnInt);
            }

            @Override
            public void onItemFocused(RecyclerView recyclerView, View child, int position) {
            }

            @Override
            public void onItemClicked(RecyclerView recyclerView, View view, int position) {
                final IPlayInfo src = playController.getPlayInfo();
                // The controller's play info first receives the group index through
                // selectRateIndex.
                src.selectRateIndex(selectedIndex);

                boolean changeGroup = !currentGroupId.equals(selectedGroupId);
                // selectedGroupId takes the shown group even when the click then returns early.
                selectedGroupId = currentGroupId;
                if (src instanceof IPlayInfoArray) {
                    IPlayInfoArray playInfoArray = (IPlayInfoArray) src;
                    IPlayInfo target = playInfoArray.getNextInfo();
                    // Menu positions are one above the channel index, so position 3 is channel 2.
                    int desiredIndex = position - 1;
                    if (target == null) {
                        return;
                    }
                    // Playback restarts only on a group change or when the target's stored index
                    // differs; clicking the playing channel again in the same group does nothing.
                    if (changeGroup || target.getDuration() != desiredIndex) {
                        target.selectRateIndex(desiredIndex);
                        playChannel(position, selectedGroupId);
                    }
                }
            }
        });
        channelMenu.setVisibilityListener(visible -> {
            line2View.setVisibility(visible ? View.VISIBLE : View.GONE);
        });
    }

    private void initProgramListeners() {
        programMenu.setOnItemListener(new LiveChannelRecyclerView.OnItemListener() {
            @Override
            public void onEdgeReached(int returnInt) {
            }

            @Override
            public void onItemFocused(RecyclerView recyclerView, View child, int position) {
            }

            @Override
            public void onItemClicked(RecyclerView recyclerView, View child, int position) {
                // A program click only refreshes the channel and program lists.
                channelAdapter.notifyDataSetChanged();
                programAdapter.notifyDataSetChanged();
            }
        });
        programMenu.setVisibilityListener(visible -> {
            // Each time the program menu shows, it starts empty with the loading prompt; hiding
            // the menu hides the prompt.
            if (visible) {
                promptText.setText(R.string.start_loading_tips);
                promptText.setVisibility(View.VISIBLE);
                ArrayList<IPlayInfo> emptyData = new ArrayList<>();
                programAdapter.setPlayInfos(emptyData);
                programAdapter.notifyDataSetChanged();
            } else {
                promptText.setVisibility(View.GONE);
            }
        });
    }

    public void initAdapters() {
        groupAdapter = new LiveChannelRecyclerAdapter(getContext());
        groupAdapter.setItemFactory((parent, viewType) -> new MenuChannelGroupItem(parent.getContext()));
        channelAdapter = new LiveChannelRecyclerAdapter(getContext(), 1);
        channelAdapter.setItemFactory((parent, viewType) -> new MenuChannelItem(parent.getContext()));
        programAdapter = new LiveChannelRecyclerAdapter(getContext());
        programAdapter.setItemFactory((parent, viewType) -> new MenuProgramItem(parent.getContext()));


        groupMenu.setAdapter(groupAdapter);
        channelMenu.setAdapter(channelAdapter);
        programMenu.setAdapter(programAdapter);
    }

    public void initListeners() {
        initGroupListeners();
        initChannelListeners();
        initProgramListeners();
    }

    /**
     * Reads the group index from the controller's play info through getDuration and, for a
     * PlayInfoArrayBase, marks the group at that index as playing. It then scrolls the group menu
     * there and loads the group's channels, scrolling smoothly to the playing one. It does nothing
     * when the controller has no play info.
     */
    public void syncWithController() {
        IPlayInfo data = playController.getPlayInfo();
        if (data == null) {
            return;
        }
        selectedIndex = data.getDuration();
        if (data instanceof PlayInfoArrayBase) {
            PlayInfoArrayBase playInfoArrayBase = (PlayInfoArrayBase) data;
            IPlayInfo group = playInfoArrayBase.getInfoAt(selectedIndex);
            if (group != null) {
                selectedGroupId = group.getId();
            }
        }
        scrollGroupTo(selectedIndex, false);
        loadCurrentGroup(true);
    }

    public void onDataUpdated() {
    }

    public LiveChannelRecyclerView getChannelMenuGroup() {
        return groupMenu;
    }

    public void setLiveEnabled(boolean enabled) {
        this.liveEnabled = enabled;
        // The group menu is shown and refreshed only when live is enabled while the container is
        // not visible and the menu already has an adapter.
        if (enabled && groupMenu.getAdapter() != null && getVisibility() != VISIBLE) {
            groupMenu.setVisibility(VISIBLE);
            groupAdapter.notifyDataSetChanged();
        }
    }

    public void setPlayController(IPlayController playController) {
        this.playController = playController;
        groupMenu.setPlayController(playController);
        // playController must be non-null, and its play info must be an IPlayInfoArray or null;
        // the info's list becomes the group list.
        IPlayInfoArray data = (IPlayInfoArray) playController.getPlayInfo();
        if (data != null) {
            groupAdapter.setPlayInfos(data.getInfoList());
            channelAdapter.notifyDataSetChanged();
        }
        channelMenu.setPlayController(playController);
        programMenu.setPlayController(playController);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Refreshes the groups each time the container is made visible with live enabled; the null
        // check covers calls made before init assigns groupMenu.
        if (visibility == VISIBLE && getChannelMenuGroup() != null && liveEnabled) {
            groupAdapter.notifyDataSetChanged();
        }
    }
}
