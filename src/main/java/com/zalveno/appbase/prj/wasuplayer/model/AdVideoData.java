/*
 * Builds a list of ad schedules from an XML pull-parser stream. parseXml walks events from the
 * current one to the end of the document, keeping one open Info and one open Ad. Child tags fill
 * whichever of the two is open, and end tags attach a finished Ad to its Info and a finished Info
 * to the infos list. Each Info holds a start time and the ads that belong to it.
 */
package com.zalveno.appbase.prj.wasuplayer.model;

import com.zalveno.appbase.prj.XMLHelper;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class AdVideoData extends ModelBase {
    /**
     * Never cleared, so parsing twice into the same object appends the second document's entries
     * after the first's.
     */
    private List<Info> infos = new ArrayList<Info>();

    public static class Info {
        /**
         * Parsed with Long.valueOf from the StartTime text; stays 0 when the tag is absent.
         */
        private long startTime = 0;
        private List<Ad> ads = new ArrayList<Ad>();

        public static class Ad {
            private String id = "";
            private String verId = "";
            private String verSrc = "";
            private String placeId = "";
            private String pvUrl = "";
            private String timeUrl = "";
            /**
             * Parsed from the PlayTime text as a long; stays 0 if the tag is missing.
             */
            private long playTime = 0;

            public void setId(String id) {
                this.id = id;
            }

            public void setVerId(String verId) {
                this.verId = verId;
            }

            public void setVerSrc(String verSrc) {
                this.verSrc = verSrc;
            }

            public void setPlaceId(String placeId) {
                this.placeId = placeId;
            }

            public void setPvUrl(String pvUrl) {
                this.pvUrl = pvUrl;
            }

            public void setTimeUrl(String timeUrl) {
                this.timeUrl = timeUrl;
            }

            public void setPlayTime(long playTime) {
                this.playTime = playTime;
            }

            public String getId() {
                return id;
            }

            public String getVerId() {
                return verId;
            }

            public String getVerSrc() {
                return verSrc;
            }

            public String getPlaceId() {
                return placeId;
            }

            public String getPvUrl() {
                return pvUrl;
            }

            public String getTimeUrl() {
                return timeUrl;
            }

            public long getPlayTime() {
                return playTime;
            }
        }

        public List<Ad> getAds() {
            return ads;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getStartTime() {
            return startTime;
        }
    }

    @Override
    public boolean parseXml(XMLHelper xmlHelper) {
        // The base call's result, which is false in ModelBase, is ignored.
        super.parseXml(xmlHelper);
        try {
            // Begins at the helper's current event, so only tags from this point on are seen.
            int ev = xmlHelper.getEventType();
            Info info = null;
            Info.Ad ad = null;
            while (ev != XmlPullParser.END_DOCUMENT) {
                switch (ev) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String name = xmlHelper.getName();
                    if ("Info".equals(name)) {
                        // A new Info replaces any open one and joins infos only when its closing
                        // tag arrives. For example,
                        // <Info><StartTime>30</StartTime><Ad><ID>a</ID><PlayTime>15</PlayTime></Ad></Info>
                        // yields one Info with startTime 30 holding one Ad with id "a" and
                        // playTime 15.
                        info = new Info();
                    } else if ("StartTime".equals(name)) {
                        if (info != null) {
                            // Non-numeric text makes Long.valueOf throw; the catch below then
                            // returns false, but Infos already added stay in the list.
                            info.setStartTime(Long.valueOf(xmlHelper.nextText()));
                        }
                    } else if ("Ad".endsWith(name)) {
                        ad = new Info.Ad();
                    } else if ("ID".equals(name)) {
                        // Ad fields that appear before the first Ad tag are ignored.
                        if (ad != null) {
                            ad.setId(xmlHelper.nextText());
                        }
                    } else if ("VerID".equals(name)) {
                        if (ad != null) {
                            ad.setVerId(xmlHelper.nextText());
                        }
                    } else if ("VerSRC".equals(name)) {
                        if (ad != null) {
                            ad.setVerSrc(xmlHelper.nextText());
                        }
                    } else if ("PlaceID".equals(name)) {
                        if (ad != null) {
                            ad.setPlaceId(xmlHelper.nextText());
                        }
                    } else if ("PvURL".equals(name)) {
                        if (ad != null) {
                            ad.setPvUrl(xmlHelper.nextText());
                        }
                    } else if ("TimeURL".equals(name)) {
                        if (ad != null) {
                            ad.setTimeUrl(xmlHelper.nextText());
                        }
                    } else if ("PlayTime".equals(name)) {
                        if (ad != null) {
                            ad.setPlayTime(Long.valueOf(xmlHelper.nextText()));
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = xmlHelper.getName();
                    if ("Info".equals(name)) {
                        if (info != null) {
                            infos.add(info);
                        }
                    } else if ("Ad".endsWith(name)) {
                        // An Ad that closes while no Info has been opened is discarded; otherwise
                        // it goes to the most recently opened Info.
                        if (info != null) {
                            info.getAds().add(ad);
                        }
                    }
                    break;
                default:
                    break;
                }
                ev = xmlHelper.next();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<Info> getInfos() {
        return infos;
    }
}
