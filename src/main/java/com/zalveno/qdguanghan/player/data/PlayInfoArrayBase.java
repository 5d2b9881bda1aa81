/*
 * Holds an ordered list of play items plus a selected position, and forwards most player queries
 * to whichever item is selected. selectRateIndex moves the position and sets currentInfo, and load
 * resolves currentInfo from currentIndex on first use before delegating the load to it.
 * switchToNext and switchToPrev wrap around the ends of the list, while cancelTimer only peeks at
 * the wrapped next item. getFirstInfo descends into nested arrays while isNested is true, so rate
 * calls reach a single channel rather than a category.
 */
package com.zalveno.qdguanghan.player.data;

import android.content.Context;

import com.zalveno.appbase.IProtocol;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayInfoArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装多个PlayInfo的基类，如同一个系列中的一集，直播的一个分类
 */
public class PlayInfoArrayBase extends PlayInfoNull implements IPlayInfoArray {
    /**
     * Subclasses fill this list directly, in the PlayInfoLiveCategory constructor and in
     * PlayInfoLiveChannel.setMenus.
     */
    protected List<IPlayInfo> playInfos;
    /**
     * selectRateIndex stores the requested index even when it is past the end, which is why every
     * read goes through the bounds check in getInfoAt.
     */
    protected int currentIndex;
    /**
     * Stays null until load or selectRateIndex resolves an item, so every delegating getter falls
     * back to an empty value while it is null.
     */
    protected IPlayInfo currentInfo = null;

    public PlayInfoArrayBase(Context context) {
        super(context);
        playInfos = new ArrayList<IPlayInfo>();
        currentIndex = 0;
    }

    @Override
    public void setVideoSize(int width, int height) {
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
    }

    @Override
    public String getRateName(int index) {
        String rateName = "";
        if (null != currentInfo) {
            rateName = currentInfo.getRateName(index);
        }
        return rateName;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public int getDuration() {
        // Returns the selected position, not a time; PlayInfoLiveChannel reads it this way to tell
        // whether a category sits on its first or last channel.
        return currentIndex;
    }

    @Override
    public String getSubtitle() {
        if (null != currentInfo) {
            return currentInfo.getSubtitle();
        }
        return "";
    }

    @Override
    public String getDescription() {
        if (null != currentInfo) {
            return currentInfo.getDescription();
        }
        return "";
    }

    @Override
    public IPlayInfo.Rate getCurrentRate() {
        IPlayInfo.Rate rate = null;
        if (null != currentInfo) {
            rate = currentInfo.getCurrentRate();
        }
        return rate;
    }

    @Override
    public void setCurrentRate(int index) {
        // Unlike getCurrentRate, which asks currentInfo, this writes to the innermost selected
        // item found by getFirstInfo.
        IPlayInfo info = getFirstInfo();
        if (null != info) {
            info.setCurrentRate(index);
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void load(IPlayInfoCallback callback, boolean bGlobal) {
        // Lazy resolution: the first load picks the item at currentIndex, which is 0 unless
        // something was selected earlier.
        if (null == currentInfo) {
            currentInfo = getNextInfo();
        }
        if (null != currentInfo) {
            currentInfo.load(callback, bGlobal);
        }
    }

    @Override
    public IPlayInfo getNextInfo() {
        return getInfoAt(currentIndex);
    }

    @Override
    public List<IPlayInfo> getInfoList() {
        return playInfos;
    }

    public IPlayInfo getInfoAt(int index) {
        if (index < 0 || index >= playInfos.size()) {
            return null;
        }

        return playInfos.get(index);
    }

    @Override
    public boolean selectRateIndex(int index) {
        // A repeated selection is ignored only once an item is resolved, so selecting index 0 on a
        // fresh array still sets currentInfo.
        if (currentIndex == index && null != currentInfo) {
            return false;  // 与当前的相同就不处理
        }

        currentIndex = index;
        // With 3 items, index 5 leaves currentInfo unchanged and returns false, although
        // currentIndex is now 5. A negative index passes this check, so currentInfo becomes null
        // and the method returns true.
        if (currentIndex < playInfos.size()) {
            if (null != currentInfo) {
                // The outgoing item gets prepare before it is replaced; PlayInfoLiveV2.prepare,
                // for example, cancels its posted runnables and its pending request.
                currentInfo.prepare();
            }
            currentInfo = getInfoAt(index);
            return true;
        }
        return false;
    }

    @Override
    public boolean selectRate(IPlayInfo.Rate rate) {
        IPlayInfo info = getFirstInfo();
        if (null != info) {
            return info.selectRate(rate);
        }
        return false;
    }

    public void switchToNext() {
        // With 3 items at index 2 this wraps to 0; on an empty list selectRateIndex(0) returns
        // false and nothing changes.
        int nIndex = currentIndex + 1;
        if (nIndex >= playInfos.size()) {
            nIndex = 0;
        }
        selectRateIndex(nIndex);
    }

    public void switchToPrev() {
        // With 3 items at index 0 this wraps to 2; on an empty list it asks for index -1.
        int nIndex = currentIndex - 1;
        if (nIndex < 0) {
            nIndex = playInfos.size() - 1;
        }
        selectRateIndex(nIndex);
    }

    // 返回下一项（到末尾时回到第一项），不改变当前位置
    public IPlayInfo cancelTimer() {
        int nIndex = currentIndex + 1;
        if (nIndex >= playInfos.size()) {
            nIndex = 0;
        }
        return getInfoAt(nIndex);
    }

    @Override
    public IPlayInfo getFirstInfo() {
        IPlayInfo info = currentInfo;
        // PlayInfoLiveChannel turns nesting on, so the call returns the channel selected inside
        // the selected category, because PlayInfoLiveCategory stops at its own currentInfo.
        if (isNested() && currentInfo instanceof PlayInfoArrayBase) {
            info = ((PlayInfoArrayBase) currentInfo).getFirstInfo();
        }
        return info;
    }

    protected boolean isNested() {
        return false;
    }
}
