/*
 * Play info with no data source. load stores the callback and, through the base class, reports
 * success 500 ms later, while the other methods return constants, null or do nothing.
 */
package com.zalveno.playerbase;

import java.util.List;

import org.json.JSONObject;

public class SimplePlayInfo extends PlayInfoBase{

	private String url;

	protected SimplePlayInfo(){
		super(null);
	}
	@Override
	public void load(IPlayInfoCallback callback, boolean loadImmediately) {
		setCallback(callback);
		// The flag is true, so the callback in PlayViewBase.playWithInfo checks only it and the
		// info and ignores the error type.
		notifyCallbackDelayed(true,ErrorType.UNKOWN_ERROR,"Succeed!",500L);
	}

	@Override
	public boolean parse(JSONObject data) {
		return false;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getRateName(int rateIndex) {
		return url;
	}

	@Override
	public boolean selectRateIndex(int rateIndex) {
		// Accepts any index except 1: for example, 0 returns true and 1 returns false.
		if(1 != rateIndex){
			return true;
		}
		return false;
	}

	@Override
	public int getCurrentIndex() {
		return 0;
	}

	@Override
	public void setPlayMasks(List<PlayMaskChildBase> playMasks) {

	}

	@Override
	public void setVideoSize(int width,int height) {

	}

	@Override
	public boolean isLive() {
		// Always reports live with a duration of 1 and no rates or URL.
		return true;
	}

	@Override
	public String getPlayUrl() {
		return null;
	}

	@Override
	public boolean selectRate(Rate rate) {
		return false;
	}

	@Override
	public List<com.zalveno.playerbase.IPlayInfo> getEpisodes() {
		return null;
	}

	@Override
	public boolean isFree() {
		return false;
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	@Override
	public List<Rate> getRates() {
		return null;
	}

	@Override
	public int getDuration() {
		return 1;
	}

	@Override
	public Rate getCurrentRate() {
		return null;
	}

	@Override
	public void setCurrentRate(int rateIndex) {

	}

	@Override
	public void release() {

	}
}
