/*
 * Parses an XML ad schedule into a list of Ad records by walking pull-parser events. An Ad start
 * tag begins a record, known child tags fill its fields from their text, and the Ad end tag
 * appends it to ads.
 */
package com.zalveno.appbase.prj.programinfo.model;

import android.text.TextUtils;

import com.zalveno.appbase.prj.Model;
import com.zalveno.appbase.prj.XMLHelper;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class AdVideoData extends Model {
	public static class Ad {
		int startTime;
		String id;
		String verType;
		String verId;
		String verSrc;
		String placeId;
		String pvUrl;
		int playTime;
		String timeUrl;
		int moreTime;
		int lessTime;
	}
	/**
	 * The list is never cleared, so parsing again on the same instance appends to the earlier
	 * records.
	 */
	private List<Ad> ads = new ArrayList<Ad>();
	
	@Override
	public boolean parseXml(XMLHelper xmlHelper) {
		if (super.parseXml(xmlHelper)) {
			try {
				int eventType = xmlHelper.getEventType();
				Ad ad = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG: {
						String name = xmlHelper.getName();
						if ("Ad".endsWith(name)) {
							ad = new Ad();
						} else if ("StartTime".equals(name)) {
							// Child tags seen before any Ad start tag are skipped because ad is
							// still null.
							if (null != ad)
								ad.startTime = Integer.valueOf(xmlHelper.nextText());
						} else if ("ID".equals(name)) {
							if (null != ad)
								ad.id = xmlHelper.nextText();
						} else if ("VerTYPE".equals(name)) {
							if (null != ad)
								ad.verType = xmlHelper.nextText();
						} else if ("VerID".equals(name)) {
							if (null != ad)
								ad.verId = xmlHelper.nextText();
						} else if ("VerSRC".equals(name)) {
							if (null != ad)
								ad.verSrc = xmlHelper.nextText();
						} else if ("PlaceID".equals(name)) {
							if (null != ad)
								ad.placeId = xmlHelper.nextText();
						} else if ("PvURL".equals(name)) {
							if (null != ad)
								ad.pvUrl = xmlHelper.nextText();
						} else if ("PlayTime".equals(name)) {
							if (null != ad)
								ad.playTime = Integer.valueOf(xmlHelper.nextText());
						} else if ("TimeURL".equals(name)) {
							if (null != ad)
								ad.timeUrl = xmlHelper.nextText();
						} else if ("moretime".equals(name)) {
							if (null != ad) {
								String text = xmlHelper.nextText();
								// Unlike StartTime and PlayTime, an empty moretime or lesstime
								// becomes 0 instead of failing the parse.
								ad.moreTime = TextUtils.isEmpty(text) ? 0 : Integer.valueOf(text);
							}
						} else if ("lesstime".equals(name)) {
							if (null != ad) {
								String text = xmlHelper.nextText();
								ad.lessTime = TextUtils.isEmpty(text) ? 0 : Integer.valueOf(text);	
							}
						}
						break;
					}
					case XmlPullParser.END_TAG: {
						if ("Ad".equals(xmlHelper.getName())) {
							if (null != ad)
								ads.add(ad);
						}
						break;
					}
					}
					eventType = xmlHelper.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}

	public List<Ad> getAds() {
		return ads;
	}
}
