package com.zalveno.appbase.prj.programinfo.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zalveno.appbase.prj.Model;
import com.zalveno.appbase.prj.programinfo.protocol.ProgramInfoProtocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramInfoData extends ModelBase {

	/**
	 * A single Program object is created up front and refilled by each parse, so getProgram never
	 * returns null.
	 */
	private Program program = new Program();
	/**
	 * Tags and recommends are appended to on each parse and never cleared, so reusing an instance
	 * accumulates entries.
	 */
	private ArrayList<Tag> tags = new ArrayList<Tag>();
	private ArrayList<Recommend> recommends = new ArrayList<Recommend>();

	/**
	 * Extends Model rather than ModelBase, so the program object is not read for code, message or
	 * success.
	 */
	public static class Program extends Model {

		/**
		 * Set by the outer parseJson after the program fields are read; it stays null until then.
		 */
		private ProgramInfoData programInfo = null;

		public void setProgramInfo(ProgramInfoData programInfo) {
			this.programInfo = programInfo;
		}

		public static interface Fields extends Model.Fields {

		}

		private String actor = "";
		/**
		 * The -1 defaults mark an unparsed program. Once parseJson runs, optInt gives 0 for
		 * missing keys, so -1 appears only if the server sends it.
		 */
		private int clickNum = -1;
		private String cpCode = "";
		private String description = "";
		private String director = "";
		private String engname = "";
		/**
		 * Read from the JSON key "id" and stored in the column "id".
		 */
		private int id2 = -1;
		private int isFree = -1;
		private String language = "";
		private int module = -1;
		private String name = "";
		private int nodeId = -1;
		private String picUrl = "";
		private String pubtime = "";
		private int rateType = -1;
		private String region = "";
		private int showType = -1;
		private int totalServal = -1;
		private String viewPoint = "";
		private String year = "";

		/**
		 * Each column name here must match the keys used in fillValues and readCursor; TEXT or
		 * NUMERIC follows each field's Java type.
		 */
		@Override
		public void getColumnDefinitions(ArrayList<String> columnDefinitions) {
			super.getColumnDefinitions(columnDefinitions);
			columnDefinitions.add("actor TEXT");
			columnDefinitions.add("clickNum NUMERIC");
			columnDefinitions.add("cpCode TEXT");
			columnDefinitions.add("description TEXT");
			columnDefinitions.add("director TEXT");
			columnDefinitions.add("engname TEXT");
			columnDefinitions.add("id NUMERIC");
			columnDefinitions.add("isFree NUMERIC");
			columnDefinitions.add("language TEXT");
			columnDefinitions.add("module NUMERIC");
			columnDefinitions.add("name TEXT");
			columnDefinitions.add("nodeId NUMERIC");
			columnDefinitions.add("picUrl TEXT");
			columnDefinitions.add("pubtime TEXT");
			columnDefinitions.add("rateType NUMERIC");
			columnDefinitions.add("region TEXT");
			columnDefinitions.add("showType NUMERIC");
			columnDefinitions.add("totalServal NUMERIC");
			columnDefinitions.add("viewPoint TEXT");
			columnDefinitions.add("year TEXT");
		}

		@Override
		public void fillValues(ContentValues cv) {
			super.fillValues(cv);
			cv.put("actor", actor);
			cv.put("clickNum", clickNum);
			cv.put("cpCode", cpCode);
			cv.put("description", description);
			cv.put("director", director);
			cv.put("engname", engname);
			cv.put("id", id2);
			cv.put("isFree", isFree);
			cv.put("language", language);
			cv.put("module", module);
			cv.put("name", name);
			cv.put("nodeId", nodeId);
			cv.put("picUrl", picUrl);
			cv.put("pubtime", pubtime);
			cv.put("rateType", rateType);
			cv.put("region", region);
			cv.put("showType", showType);
			cv.put("totalServal", totalServal);
			cv.put("viewPoint", viewPoint);
			cv.put("year", year);
		}

		@Override
		public void readCursor(Cursor cursor) {
			super.readCursor(cursor);
			actor = cursor.getString(cursor.getColumnIndex("actor"));
			clickNum = cursor.getInt(cursor.getColumnIndex("clickNum"));
			cpCode = cursor.getString(cursor.getColumnIndex("cpCode"));
			description = cursor.getString(cursor.getColumnIndex("description"));
			director = cursor.getString(cursor.getColumnIndex("director"));
			engname = cursor.getString(cursor.getColumnIndex("engname"));
			id2 = cursor.getInt(cursor.getColumnIndex("id"));
			isFree = cursor.getInt(cursor.getColumnIndex("isFree"));
			language = cursor.getString(cursor.getColumnIndex("language"));
			module = cursor.getInt(cursor.getColumnIndex("module"));
			name = cursor.getString(cursor.getColumnIndex("name"));
			nodeId = cursor.getInt(cursor.getColumnIndex("nodeId"));
			picUrl = cursor.getString(cursor.getColumnIndex("picUrl"));
			pubtime = cursor.getString(cursor.getColumnIndex("pubtime"));
			rateType = cursor.getInt(cursor.getColumnIndex("rateType"));
			region = cursor.getString(cursor.getColumnIndex("region"));
			showType = cursor.getInt(cursor.getColumnIndex("showType"));
			totalServal = cursor.getInt(cursor.getColumnIndex("totalServal"));
			viewPoint = cursor.getString(cursor.getColumnIndex("viewPoint"));
			year = cursor.getString(cursor.getColumnIndex("year"));
		}

		@Override
		public boolean parseJson(JSONObject json) {
			if (super.parseJson(json)) {

				actor = json.optString("actor");
				clickNum = json.optInt("clickNum");
				cpCode = json.optString("cpCode");
				description = json.optString("description");
				director = json.optString("director");
				engname = json.optString("engname");
				id2 = json.optInt("id");
				isFree = json.optInt("isFree");
				language = json.optString("language");
				module = json.optInt("module");
				name = json.optString("name");
				nodeId = json.optInt("nodeId");
				picUrl = json.optString("picUrl");
				pubtime = json.optString("pubtime");
				rateType = json.optInt("rateType");
				region = json.optString("region");
				showType = json.optInt("showType");
				totalServal = json.optInt("totalServal");
				viewPoint = json.optString("viewPoint");
				year = json.optString("year");
				return true;
			}
			return false;
		}

		public ProgramInfoData getProgramInfo() {
			return programInfo;
		}

		public String getActor() {
			return actor;
		}

		public int getClickNum() {
			return clickNum;
		}

		public String getCpCode() {
			return cpCode;
		}

		public String getDescription() {
			return description;
		}

		public String getDirector() {
			return director;
		}

		public String getEngname() {
			return engname;
		}

		public int getId2() {
			return id2;
		}

		public int getIsFree() {
			return isFree;
		}

		public String getLanguage() {
			return language;
		}

		public int getModule() {
			return module;
		}

		public String getName() {
			return name;
		}

		public int getNodeId() {
			return nodeId;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public String getPubtime() {
			return pubtime;
		}

		public int getRateType() {
			return rateType;
		}

		public String getRegion() {
			return region;
		}

		public int getShowType() {
			return showType;
		}

		public int getTotalServal() {
			return totalServal;
		}

		public String getViewPoint() {
			return viewPoint;
		}

		public String getYear() {
			return year;
		}
	}

	/**
	 * A tag of the program with its rate, name and playable sources; each Source keeps a reference
	 * back to it.
	 */
	public static class Tag extends ModelBase {

		private int rate = 0;
		private String tagName = "";
		/**
		 * Set by ProgramInfoData.parseJson after the tag itself is parsed.
		 */
		private ProgramInfoData programInfo = null;

		public void setProgramInfo(ProgramInfoData programInfo) {
			this.programInfo = programInfo;
		}

		/**
		 * One media file of a tag: its name, CDN, length, size, ids, and start and end times, with
		 * missing numbers read as 0.
		 */
		public static class Source extends ModelBase {

			/**
			 * Set by Tag.parseJson right after this source is parsed, linking it to its owning
			 * tag.
			 */
			private Tag tag;

			public void setTag(Tag tag) {
				this.tag = tag;
			}

			private String fileName = "";
			private String cdn = "";
			private int length = 0;
			private int size = 0;
			private int fileId = 0;
			private int startTime = 0;
			private int endTime = 0;
			private int ppvId = 0;

			@Override
			public boolean parseJson(JSONObject json) {
				if (super.parseJson(json)) {
					fileName = json.optString("fileName");
					cdn = json.optString("cdn");
					length = json.optInt("length");
					size = json.optInt("size");
					fileId = json.optInt("fileId");
					startTime = json.optInt("startTime");
					endTime = json.optInt("endTime");
					ppvId = json.optInt("ppvId");
					return true;
				}
				return false;
			}

			public Tag getTag() {
				return tag;
			}

			public String getFileName() {
				return fileName;
			}

			public String getCdn() {
				return cdn;
			}

			public int getLength() {
				return length;
			}

			public int getSize() {
				return size;
			}

			public int getFileId() {
				return fileId;
			}

			public int getStartTime() {
				return startTime;
			}

			public int getEndTime() {
				return endTime;
			}

			public int getPpvId() {
				return ppvId;
			}
		}

		private double weight = 0.0;
		private ArrayList<Source> sources = new ArrayList<Source>();

		@Override
		public boolean parseJson(JSONObject json) {
			if (super.parseJson(json)) {
				// The tag's name comes from the JSON key "tag", and its sources come from the
				// array "source".
				rate = json.optInt("rate");
				tagName = json.optString("tag");
				// Each Source is added even when its own parseJson returns false, so the list
				// keeps one entry per array element; optJSONObject gives null for an element that
				// is not an object.
				JSONArray sourceList = json.optJSONArray("source");
				if (null != sourceList)
					for (int i = 0; i < sourceList.length(); i++) {
						Source source = new Source();
						source.parseJson(sourceList.optJSONObject(i));
						source.setTag(this);
						sources.add(source);
					}
				return true;
			}
			return false;
		}

		public int getRate() {
			return rate;
		}

		public String getTagName() {
			return tagName;
		}

		public ProgramInfoData getProgramInfo() {
			return programInfo;
		}

		public double getWeight() {
			return weight;
		}

		public ArrayList<Source> getSources() {
			return sources;
		}
	}

	/**
	 * A recommended item; unlike Program and Tag, it keeps no reference to the parent
	 * ProgramInfoData.
	 */
	public static class Recommend extends ModelBase {
		private String jsonUrl = "";
		private String name = "";
		private String picUrl = "";
		private String viewPoint = "";

		@Override
		public boolean parseJson(JSONObject json) {
			if (super.parseJson(json)) {
				// The key jsonurl is read in all lowercase, unlike the camel-case keys beside it.
				jsonUrl = json.optString("jsonurl");
				name = json.optString("name");
				// Relative picture addresses are completed here; Program.picUrl is stored as
				// received.
				picUrl = withHttpPrefix(json.optString("picUrl"));
				viewPoint = json.optString("viewPoint");
				return true;
			}
			return false;
		}

		public String getJsonUrl() {
			return jsonUrl;
		}

		public String getName() {
			return name;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public String getViewPoint() {
			return viewPoint;
		}
	}

	private static String withHttpPrefix(String url) {
		if (TextUtils.isEmpty(url))
			return url;
		return url.contains("http://") ? url
				: "http://" + ProgramInfoProtocol.host + url;
	}

	@Override
	public boolean parseJson(JSONObject json) {
		if (super.parseJson(json)) {
			JSONObject data = json.optJSONObject("data");
			if (null != data) {
				// The result of program.parseJson is not checked; the overall result depends only
				// on data being present.
				program.parseJson(data.optJSONObject("program"));
				// The back-reference is set after parsing, on the single Program object this
				// instance owns.
				program.setProgramInfo(this);

				JSONArray tagList = data.optJSONArray("tag");
				if (null != tagList) {
					for (int i = 0; i < tagList.length(); i++) {
						Tag tag = new Tag();
						tag.parseJson(tagList.optJSONObject(i));
						tag.setProgramInfo(this);
						tags.add(tag);
					}
				}
				JSONArray recommendList = data.optJSONArray("recommend");
				if (null != recommendList)
					for (int i = 0; i < recommendList.length(); i++) {
						Recommend recommend = new Recommend();
						// As with tags, each element is added whatever its parse result.
						recommend.parseJson(recommendList.optJSONObject(i));
						recommends.add(recommend);
					}
				return true;
			}
		}
		return false;
	}

	public Program getProgram() {
		return program;
	}

	public ArrayList<Tag> getTags() {
		return tags;
	}

	public ArrayList<Recommend> getRecommends() {
		return recommends;
	}
}
