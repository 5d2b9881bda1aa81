/*
 * Fetches the video JSON through ProtocolBase into one VideoData, which getModel returns. It uses
 * HotelProtocol.videoUrl as its address, and that field is null until a hotel response has been
 * parsed.
 */
package com.zalveno.appbase.prj.png.protocol;

import android.content.Context;
import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.png.model.VideoData;

import org.json.JSONObject;

public class VideoProtocol extends ProtocolBase {
	private VideoData videoData = new VideoData();

	public VideoProtocol(Context context) {
		super(context);
	}

	@Override
	public String getApiUrl() {
		return HotelProtocol.videoUrl;
	}
    
	public VideoData getVideoData(){
		return this.videoData;
	}
	@Override
	public void parseData(JSONObject json) {
		videoData.parseJson(json);
	}

	@Override
	public IModel getModel() {
		return getVideoData();
	}

}
