/*
 * Flattens a JSON array of arrays into one list of PlayUrl entries. Each entry holds five strings
 * and a list of link strings read from one JSON object. parseJsonArray clears earlier results,
 * then loads every object found one level down.
 */
package com.zalveno.appbase.prj.wasuplayer.model;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreePlayUrlData extends Model{

    private ArrayList<PlayUrl> playUrls=new ArrayList<PlayUrl>();
    @Override
    public boolean parseJsonArray(JSONArray jRoot) {
        super.parseJsonArray(jRoot);
        if(jRoot==null){
            return false;
        }
        // For example, [[{..},{..}],[{..}],5] gives three entries; the 5 is not an array and is
        // skipped, as are inner elements that are not objects.
        playUrls.clear();
        int len=jRoot.length();
        for(int i=0;i<len;i++){
            JSONArray jArray=jRoot.optJSONArray(i);
            if(jArray!=null){
                for(int j=0;j<jArray.length();j++){
                    JSONObject jo=jArray.optJSONObject(j);
                    if(jo!=null){
                        PlayUrl playUrl=new PlayUrl();
                        playUrl.load(jo);
                        playUrls.add(playUrl);
                    }
                }
            }
        }
        return true;
    }
    /**
     * Fields come from optString, which gives "" for a missing key, so after load none of the five
     * strings is null.
     */
    public class PlayUrl{

        private String high;
        private String iphone;
        private String link;
        private String source;
        private String webSite;
        private ArrayList<String> links=new ArrayList<String>();

        public void load(JSONObject jo){
            high=jo.optString("high");
            iphone=jo.optString("iphone");
            link=jo.optString("link");
            source=jo.optString("source");
            webSite=jo.optString("webSite");
            JSONArray jLinks=jo.optJSONArray("links");
            if(jLinks!=null){
                // Each call appends to links without clearing it; a missing "links" array leaves
                // the list empty.
                for(int i=0;i<jLinks.length();i++){
                    String str=jLinks.optString(i);
                    links.add(str);
                }
            }
        }

        public String getHigh() {
            return high;
        }

        public String getIphone() {
            return iphone;
        }

        public String getLink() {
            return link;
        }

        public String getSource() {
            return source;
        }

        public String getWebSite() {
            return webSite;
        }

        public ArrayList<String> getLinks() {
            return links;
        }
    }

    public ArrayList<PlayUrl> getPlayUrls() {
        return playUrls;
    }
}
