/*
 * Collects keyword search results page by page and groups them by content type. search runs an
 * AsyncTask that clears the stored results in the background when the start index is 0. It then
 * executes a request with the given handler for 50 items from the given start index. Response data
 * comes in through onSearchResult, which turns each item into a ResultContent, files it into a
 * per-type bucket and rebuilds one combined list. getResults reads a bucket, or the combined list,
 * by its key.
 */
package com.zalveno.qdguanghan.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.SearchContentListData;
import com.zalveno.appbase.prj.bmtv.protocol.SearchContentList;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.db.ResultContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchDataManager {

    /**
     * Buckets are keyed by the String.valueOf of a content type, and the combined list is kept
     * under the "222" key. Buckets keep growing across pages until a search with start index 0
     * clears them.
     */
    private Map<String, List<ResultContent>> resultsByType = new HashMap<String, List<ResultContent>>();

    private void clearResults() {
        this.resultsByType.clear();
    }

    /**
     * Appends the result to the bucket for its type, creating the bucket on first use, and gives
     * the result the fixed category label of that bucket. The put back into the map is what stores
     * a newly created list; for an existing list it just replaces the list with itself.
     */
    private void classifyResult(ResultContent content) {
        List<ResultContent> contents;
        String type = content.getType();
        if (String.valueOf(GetContentListData.Content.ContentType.MOVIE).equals(type)) {
            contents = resultsByType.get(String.valueOf(GetContentListData.Content.ContentType.MOVIE));
            if (contents == null) {
                contents = new ArrayList<ResultContent>();
            }
            content.setCategoryName("\u7535\u5f71");
            contents.add(content);
            resultsByType.put(String.valueOf(GetContentListData.Content.ContentType.MOVIE), contents);
        } else if (String.valueOf(GetContentListData.Content.ContentType.TV).equals(type)) {
            contents = resultsByType.get(String.valueOf(GetContentListData.Content.ContentType.TV));
            if (contents == null) {
                contents = new ArrayList<ResultContent>();
            }
            content.setCategoryName("\u7535\u89c6\u5267");
            contents.add(content);
            resultsByType.put(String.valueOf(GetContentListData.Content.ContentType.TV), contents);
        } else if (String.valueOf(GetContentListData.Content.ContentType.VIDEO).equals(type)
                || String.valueOf(GetContentListData.Content.ContentType.SHOW).equals(type)
                || String.valueOf(GetContentListData.Content.ContentType.NEWS).equals(type)) {
            // VIDEO, SHOW and NEWS results share the VIDEO bucket and label, so getResults with
            // the SHOW or NEWS key returns null.
            contents = resultsByType.get(String.valueOf(GetContentListData.Content.ContentType.VIDEO));
            if (contents == null) {
                contents = new ArrayList<ResultContent>();
            }
            content.setCategoryName("\u89c6\u9891");
            contents.add(content);
            resultsByType.put(String.valueOf(GetContentListData.Content.ContentType.VIDEO), contents);
        } else if (String.valueOf(GetContentListData.Content.ContentType.SHOP).equals(type)) {
            contents = resultsByType.get(String.valueOf(GetContentListData.Content.ContentType.SHOP));
            if (contents == null) {
                contents = new ArrayList<ResultContent>();
            }
            content.setCategoryName("\u8d2d\u7269");
            contents.add(content);
            resultsByType.put(String.valueOf(GetContentListData.Content.ContentType.SHOP), contents);
        } else {
            // A result of any other type is logged and dropped, so it appears in no bucket and not
            // in the combined list.
            Log.w("SearchDataaManager", "classifySearchResults() unknow type: " + type);
        }
    }

    /**
     * Builds a new combined list from the buckets in a fixed order: movie, TV, video, shop, the
     * "333" key, then app. Because buckets keep earlier pages, the list is grouped by type, not by
     * page. After a first page with movies M1 and M2 and TV item T1 it is [M1, M2, T1]; a second
     * page adding M3 gives [M1, M2, M3, T1].
     */
    private void mergeResults() {
        List<ResultContent> contents = new ArrayList<ResultContent>();
        List<ResultContent> movieList = resultsByType.get(String.valueOf(GetContentListData.Content.ContentType.MOVIE));
        if (!(movieList == null || movieList.isEmpty())) {
            contents.addAll(movieList);
        }
        List<ResultContent> tvList = resultsByType.get(String.valueOf(GetContentListData.Content.ContentType.TV));
        if (!(tvList == null || tvList.isEmpty())) {
            contents.addAll(tvList);
        }
        List<ResultContent> videoList = resultsByType.get(String.valueOf(GetContentListData.Content.ContentType.VIDEO));
        if (!(videoList == null || videoList.isEmpty())) {
            contents.addAll(videoList);
        }
        List<ResultContent> shopList = resultsByType.get(String.valueOf(GetContentListData.Content.ContentType.SHOP));
        if (!(shopList == null || shopList.isEmpty())) {
            contents.addAll(shopList);
        }
        List<ResultContent> webList = resultsByType.get("333");
        if (!(webList == null || webList.isEmpty())) {
            contents.addAll(webList);
        }
        List<ResultContent> appList = resultsByType.get(String.valueOf(GetContentListData.Content.ContentType.APP));
        if (!(appList == null || appList.isEmpty())) {
            contents.addAll(appList);
        }
        // Puts a new list object each time, so a list obtained earlier from getResults("222") does
        // not show later pages.
        resultsByType.put("222", contents);
    }

    /**
     * Builds a new protocol request on each call with a fixed page size of 50; the caller's start
     * index chooses the page.
     */
    private void requestSearch(Context ctx, AppBaseHandler handler, String key, int startIndex) {
        SearchContentList search = new SearchContentList(ctx, Config.getInstance());
        search.setKeyword(key).setStartIndex(startIndex).setPageSize(50).execute(handler);
    }

    private void addSearchResults(SearchContentListData data) {
        if (data != null) {
            ArrayList<SearchContentListData.Content> contents = data.getContents();
            // Null data or an empty page changes nothing, and the combined list is not rebuilt.
            if (contents != null && !contents.isEmpty()) {
                for (SearchContentListData.Content result : contents) {
                    ResultContent content = new ResultContent();
                    content.setId(result.getId());
                    content.setName(result.getName());
                    content.setImageUrl(result.getImageUrl());
                    content.setDescription(result.getDescription());
                    content.setScore(result.getScore());
                    content.setType(result.getType());
                    content.setDuration(result.getDuration());
                    content.setDetailUrl(result.getDetailUrl());
                    content.setEpisodeCount(result.getEpisodeCount());
                    classifyResult(content);
                }
                // Merging runs once after the whole page rather than per item, so each response
                // costs one rebuild.
                mergeResults();
            }
        }
    }

    /**
     * Returns null for a key with no bucket, for example before any result arrives or after a
     * first-page search has cleared the buckets.
     */
    public List<ResultContent> getResults(String key) {
        return resultsByType.get(key);
    }

    public void search(Context ctx, AppBaseHandler handler, String key, int startIndex) {
        // For a first page (start index 0) results are cleared on a background thread, and the request is sent only after that, so
        // old results cannot mix into the new search.
        new AsyncTask<Void, Void, Void>() {

            // Runs on the background thread through doInBackground. For later pages nothing is
            // cleared, so their results add to the stored ones.
            protected Void clearResultsInBackground(Void... params) {
                if (startIndex == 0) {
                    clearResults();
                }
                return null;
            }

            // Called from onPostExecute on the main thread; this is the only place the request is
            // sent.
            protected void onSearchCleared(Void result) {
                super.onPostExecute(result);
                requestSearch(ctx, handler, key, startIndex);
            }

            @Override
            protected Void doInBackground(Void... params) {
                return clearResultsInBackground(params);
            }

            @Override
            protected void onPostExecute(Void result) {
                onSearchCleared(result);
            }
        }.execute(new Void[]{});
    }

    /**
     * Entry point for the data of one response page; each call adds to the buckets and rebuilds
     * the combined list.
     */
    public void onSearchResult(SearchContentListData data) {
        addSearchResults(data);
    }
}
