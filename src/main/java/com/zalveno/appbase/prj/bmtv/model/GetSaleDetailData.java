/*
 * Reads a GetSaleDetail reply into sale-detail Content items plus plain related list items. After
 * the base class accepts the envelope, each array is rebuilt from scratch. Every element is parsed
 * by its own type, and elements whose parse returns false are dropped. The sale Content extends
 * the list Content with price, timing, display and payment fields and a nested list of pay types.
 * TvPlayUrlTags, Tag and Serie model play addresses grouped by quality, and Pic and Seller are
 * small value holders.
 */
package com.zalveno.appbase.prj.bmtv.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GetSaleDetail reply: body {"contents":[sale item...], "relatedcontents":[list item...]}; the
 * first content is the product asked for.
 */
public class GetSaleDetailData extends ModelBase {
	/**
	 * The products in reply order; getContent exposes only the first.
	 */
	private ArrayList<Content> contents = new ArrayList<Content>();
	private ArrayList<GetContentListData.Content> relatedContents = new ArrayList<GetContentListData.Content>();

	@Override
	public boolean parse(JSONObject jsonObject) {
		if (!super.parse(jsonObject)) {
			return false;
		}
		JSONObject body = jsonObject.optJSONObject("response").optJSONObject("body");
		// Replaced on every parse so old items never mix with a new reply; a missing array leaves
		// it empty.
		contents = new ArrayList<Content>();
		JSONArray arr = body.optJSONArray("contents");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			Content content = new Content();
			if (content.parse(arr.optJSONObject(i))) {
				contents.add(content);
			}
		}
		// Related items are parsed as plain list Content, so the extra sale keys on them are not
		// read.
		relatedContents = new ArrayList<GetContentListData.Content>();
		arr = body.optJSONArray("relatedcontents");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			GetContentListData.Content content = new GetContentListData.Content();
			if (content.parse(arr.optJSONObject(i))) {
				relatedContents.add(content);
			}
		}
		return true;
	}

	/**
	 * The first content, or null when the reply had none.
	 */
	public Content getContent() {
		return contents.isEmpty() ? null : contents.get(0);
	}

	public ArrayList<Content> getContents() {
		return contents;
	}

	public ArrayList<GetContentListData.Content> getRelatedContents() {
		return relatedContents;
	}

	/**
	 * A product: the list item's keys plus "stock", "sales", "referenceprice", "providerno",
	 * "starttime"/"endtime" (ms), "istimelimited", "qrimageurl", "bannertext", "otherinfo",
	 * "segmentsrt", "stillimage", "fliptext", "floatlayerurl" and "paytypes":[...].
	 */
	public static class Content extends GetContentListData.Content {
		/**
		 * Play addresses by quality ("tvplayurltags" array of tags).
		 */
		public static class TvPlayUrlTags {
			private List<Tag> tags = new ArrayList<Tag>();

			/**
			 * Returns true even for a null or empty array, which leaves no tags; elements that are
			 * not objects are skipped.
			 */
			public boolean parse(JSONArray arr) {
				tags = new ArrayList<Tag>();
				for (int i = 0; arr != null && i < arr.length(); i++) {
					Tag tag = new Tag();
					if (tag.parse(arr.optJSONObject(i))) {
						tags.add(tag);
					}
				}
				return true;
			}

			public List<Tag> getTags() {
				return tags;
			}

			public Tag getTag(int index) {
				// An out-of-range index gives null rather than throwing; for example, index 2 on
				// two tags gives null.
				return index >= 0 && index < tags.size() ? tags.get(index) : null;
			}

			/**
			 * The tag of this rate, or else the first; null when there are none.
			 */
			public Tag getTagByRate(int rate) {
				// Example: with tags of rate 1 and 2, rate 2 gives the second tag and rate 3 falls
				// back to the first.
				for (Tag tag : tags) {
					if (tag.getRate() == rate) {
						return tag;
					}
				}
				return tags.isEmpty() ? null : tags.get(0);
			}

			/**
			 * Null when no tag has this code.
			 */
			public Tag findTag(int code) {
				// The first tag in order with this code wins.
				for (Tag tag : tags) {
					if (tag.getCode() == code) {
						return tag;
					}
				}
				return null;
			}

			/**
			 * One quality: {"id", "code", "name", "rate", "series":[{"index", "name", "playurl"}]}.
			 */
			public static class Tag {
				private int id = 0;
				private int code = 0;
				private String name = "";
				private int rate = 0;
				private List<Serie> series = new ArrayList<Serie>();

				public boolean parse(JSONObject json) {
					if (json == null) {
						return false;
					}
					// Missing numbers read as 0 and missing names as "", so a tag with no "code"
					// matches findTag(0).
					id = json.optInt("id");
					code = json.optInt("code");
					name = json.optString("name");
					rate = json.optInt("rate");
					// The series list is rebuilt on each parse, and non-object elements are
					// skipped.
					series = new ArrayList<Serie>();
					JSONArray arr = json.optJSONArray("series");
					for (int i = 0; arr != null && i < arr.length(); i++) {
						Serie serie = new Serie();
						if (serie.parse(arr.optJSONObject(i))) {
							series.add(serie);
						}
					}
					return true;
				}

				public List<Serie> getSeries() {
					return series;
				}

				public int getId() {
					return id;
				}

				public int getCode() {
					return code;
				}

				public String getName() {
					return name;
				}

				public int getRate() {
					return rate;
				}

				public static class Serie {
					private int index = 0;
					private String name = "";
					private String url = "";

					public boolean parse(JSONObject json) {
						if (json == null) {
							return false;
						}
						// The field url holds the JSON "playurl" value.
						index = json.optInt("index");
						name = json.optString("name");
						url = json.optString("playurl");
						return true;
					}

					public int getIndex() {
						return index;
					}

					public String getName() {
						return name;
					}

					public String getPlayUrl() {
						return url;
					}
				}
			}
		}

		/**
		 * A way to pay: {"amount", "paycode", "payflag", "description", "qrcodeurl"}.
		 */
		public static class PayType {
			private int amount = 0;
			private int payCode = 0;
			private int payFlag = 0;
			private String description = "";
			private String qrCodeUrl = "";

			public boolean parse(JSONObject json) {
				if (json == null) {
					return false;
				}
				// Missing amounts, codes and flags read as 0.
				amount = json.optInt("amount");
				payCode = json.optInt("paycode");
				payFlag = json.optInt("payflag");
				description = json.optString("description");
				qrCodeUrl = json.optString("qrcodeurl");
				return true;
			}

			public int getAmount() {
				return amount;
			}

			public int getPayCode() {
				return payCode;
			}

			public int getPayFlag() {
				return payFlag;
			}

			public String getDescription() {
				return description;
			}

			public String getQrCodeUrl() {
				return qrCodeUrl;
			}
		}

		/**
		 * A picture: {"url"}.
		 */
		public static class Pic {
			private String url = "";

			public boolean parse(JSONObject json) {
				if (json == null) {
					return false;
				}
				url = json.optString("url");
				return true;
			}

			public String getUrl() {
				return url;
			}
		}

		/**
		 * Who sells it: {"name"}.
		 */
		public static class Seller {
			private String name = "";

			public boolean parse(JSONObject json) {
				// A null object leaves the previous name in place and reports false.
				if (json != null) {
					name = json.optString("name");
				}
				return json != null;
			}

			public String getName() {
				return name;
			}
		}

		/**
		 * Sale fields kept alongside the inherited list fields; all strings start as "" and the
		 * flag as false.
		 */
		private String stock = "";
		private String sales = "";
		private float referencePrice = 0f;
		private String providerNo = "";
		private long startTime = 0;
		private long endTime = 0;
		private boolean isTimeLimited = false;
		private String qrImageUrl = "";
		private String bannerText = "";
		private String otherInfo = "";
		private String segmentSrt = "";
		private String stillImage = "";
		private String flipText = "";
		private String floatLayerUrl = "";
		private List<PayType> payTypes = new ArrayList<PayType>();

		@Override
		public boolean parse(JSONObject item) {
			// The inherited keys are read first; if the base parse rejects the item, none of the
			// sale keys are read and the caller drops the item.
			if (!super.parse(item)) {
				return false;
			}
			stock = item.optString("stock");
			sales = item.optString("sales");
			// A missing or non-numeric "referenceprice" gives 0; the double is narrowed to float,
			// so precision beyond float is lost.
			referencePrice = (float) item.optDouble("referenceprice", 0);
			providerNo = item.optString("providerno");
			// Times are read as long integers, and a missing key gives 0.
			startTime = item.optLong("starttime");
			endTime = item.optLong("endtime");
			isTimeLimited = item.optBoolean("istimelimited");
			qrImageUrl = item.optString("qrimageurl");
			bannerText = item.optString("bannertext");
			otherInfo = item.optString("otherinfo");
			segmentSrt = item.optString("segmentsrt");
			stillImage = item.optString("stillimage");
			flipText = item.optString("fliptext");
			floatLayerUrl = item.optString("floatlayerurl");
			// Pay types are rebuilt on each parse; elements whose PayType.parse fails are left
			// out, so the list may be shorter than the array.
			payTypes = new ArrayList<PayType>();
			JSONArray arr = item.optJSONArray("paytypes");
			for (int i = 0; arr != null && i < arr.length(); i++) {
				PayType payType = new PayType();
				if (payType.parse(arr.optJSONObject(i))) {
					payTypes.add(payType);
				}
			}
			return true;
		}

		public List<PayType> getPayTypes() {
			return payTypes;
		}

		public String getStock() {
			return stock;
		}

		public String getSales() {
			return sales;
		}

		public float getReferencePrice() {
			return referencePrice;
		}

		public String getProviderNo() {
			return providerNo;
		}

		public long getStartTime() {
			return startTime;
		}

		public long getEndTime() {
			return endTime;
		}

		public boolean isTimeLimited() {
			return isTimeLimited;
		}

		public String getQrImageUrl() {
			return qrImageUrl;
		}

		public String getBannerText() {
			return bannerText;
		}

		public String getOtherInfo() {
			return otherInfo;
		}

		public String getSegmentSrt() {
			return segmentSrt;
		}

		public String getStillImage() {
			return stillImage;
		}

		public String getFlipText() {
			return flipText;
		}

		public String getFloatLayerUrl() {
			return floatLayerUrl;
		}
	}
}
