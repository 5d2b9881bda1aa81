/*
 * Runs a search screen where typed text or a picked hotword leads to a keyword search through
 * SearchDataManager, with results shown in SearchResultFrag. Both fragments share one container:
 * recommendations start visible and results start hidden. Each edit hides the progress bar and
 * refreshes the results before the change, then starts a search with the new text afterwards.
 * Replies return through mIAppBaseCallback, which drops any success whose search word no longer
 * matches the latest keyword.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.SearchContentListData;
import com.zalveno.appbase.prj.bmtv.protocol.SearchContentList;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.SearchDataManager;
import com.zalveno.qdguanghan.fragment.SearchRecommendFrag;
import com.zalveno.qdguanghan.fragment.SearchResultFrag;
import com.zalveno.qdguanghan.ui.ImeBoard;
import com.zalveno.qdguanghan.ui.SearchInputLayout;
import com.zalveno.utils.TongJi;

public class SearchActivity extends ActivityBase implements SearchResultFrag.SearchOperator {

    private SearchInputLayout inputLayout;

    private SearchRecommendFrag recommendFrag;
    private SearchResultFrag resultFrag;

    private LinearLayout progressBar;

    private SearchDataManager dataManager;


    private AppBaseHandler handler;
    /**
     * Holds the latest text passed to getSearchResult, including an empty string. A reply is
     * applied only when its search word equals this value.
     */
    private volatile String keyword = null;

    /**
     * Starts at 1 and is later replaced by the input method's chosen type, or by 0 for hotword
     * searches. No search request carries it.
     */
    private int searchType = 1;

    private IAppBaseCallback mIAppBaseCallback = new IAppBaseCallback() {

        @Override
        public void onProtocolFailed(IProtocol protocol) {
            // A failure still switches to the result fragment and hides the progress bar, without
            // updating dataManager first.
            if (protocol instanceof SearchContentList) {
                Log.w("SearchActivity", "SearchContentList onProtocolFailed");
                showSearchResult();
            }
        }

        @Override
        public void onHttpFailed(IProtocol protocol) {
            if (protocol instanceof SearchContentList) {
                Log.w("SearchActivity", "SearchContentList http failed");
                showSearchResult();
            }
        }

        @Override
        public void onProtocolSucceed(IProtocol protocol) {
            if (protocol instanceof SearchContentList) {
                SearchContentList searchContentList = (SearchContentList) protocol;
                // For example, typing "ab" and then "abc" sends two searches. If the "ab" reply
                // arrives after keyword has become "abc", it is logged and dropped.
                if (keyword.equals(searchContentList.getSearchWord())) {
                    SearchContentListData data = searchContentList.getContentListData();
                    dataManager.onSearchResult(data);
                    showSearchResult();
                } else {
                    Log.i("SearchActivity", "word not match");
                }
            }
        }
    };

    private TextWatcher textWatcherListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // Runs before every edit, so the old results are refreshed and the progress bar hidden
            // before afterTextChanged starts the next search.
            resultFrag.refresh();
            resetSearch();
        }

        @Override
        public void afterTextChanged(Editable s) {
            getSearchResult(s.toString());
        }
    };

    private ImeBoard.ImeCallback imeCallback = new ImeBoard.ImeCallback() {
        @Override
        public void focusFragOrInput() {
            // While results show, focus goes back to the input rather than into the result list;
            // focusFrag is the path that enters the list.
            if (recommendFrag.isVisible()) {
                recommendFrag.requestFocusIfVisible();
            } else if (resultFrag.isVisible()) {
                inputLayout.requestFocus();
            } else {
                Log.w("SearchActivity", "any other frag ?");
            }
        }

        @Override
        public void focusFrag() {
            if (recommendFrag.isVisible()) {
                recommendFrag.requestFocusIfVisible();
            } else if (resultFrag.isVisible()) {
                resultFrag.requestResultFocus();
            } else {
                Log.w("SearchActivity", "any other frag ?");
            }
        }

        @Override
        public void onSearchTypeChanged(String text, int type) {
            searchType = type;
        }

        @Override
        public boolean isFragFocusable() {
            // While recommendations show, the answer depends on their root view being visible.
            // Otherwise it depends on the result fragment being visible.
            if (recommendFrag.isVisible()) {
                return recommendFrag.isRootVisible();
            } else {
                return resultFrag.isVisible();
            }
        }

        @Override
        public void onImeHidden() {
            showRecommendFrag();
        }

    };

    private class HotwordClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            TextView view = (TextView) v;
            selectedKeywordSearch(view.getText());
        }
    }

    @Override
    protected String getPageName() {
        return "SearchActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Channel type 1 selects an alternate layout. Both layouts must provide the view ids that
        // initViews looks up.
        int layout = Config.getInstance().getChannelType() == 1 ? R.layout.activity_search1
                : R.layout.activity_search;
        setContentView(layout);

        // Search replies go to mIAppBaseCallback rather than to the activity, and each of its
        // methods acts only on SearchContentList.
        handler = new AppBaseHandler(mIAppBaseCallback);
        dataManager = new SearchDataManager();

        // Must precede handleIntent and any typing, because the text watcher and the IME callback
        // use the input and fragments created here.
        initViews();

        handleIntent(getIntent());
    }

    /**
     * 处理搜索输入框操作等
     */
    private void initViews() {

        // input
        inputLayout = (SearchInputLayout) findViewById(R.id.search_input_layout);
        inputLayout.addTextWatcher(textWatcherListener);
        inputLayout.setDVBImeCallback(imeCallback);

        progressBar = (LinearLayout) findViewById(R.id.search_activity_progressBar);

        recommendFrag = new SearchRecommendFrag();
        recommendFrag.setClickListener(new HotwordClickListener());

        // Both fragments are added to one container in separate transactions, and a third
        // transaction hides the results, so the screen opens on recommendations.
        getFragmentManager().beginTransaction()
                .add(R.id.dvd_search_activity_frag_continer, recommendFrag).commit();

        resultFrag = new SearchResultFrag();

        getFragmentManager().beginTransaction()
                .add(R.id.dvd_search_activity_frag_continer, resultFrag).commit();

        getFragmentManager().beginTransaction().hide(resultFrag).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
    }

    private void selectedKeywordSearch(final CharSequence keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            searchType = 0;
            inputLayout.setSearchString(keyword);
        } else {
            Log.w("SearchActivity", " selectedKeywordSearch() keyword is empty");
        }
    }

    private void getSearchResult(final String str) {
        keyword = str;
        // An empty string still replaces keyword, so clearing the input makes any pending reply
        // mismatch and be ignored. No request is sent for the empty string.
        if (TextUtils.isEmpty(str)) {
            Log.w("SearchActivity", " getSearchResult() keyWord is empty");
        } else {
            showProgress();
            
            TongJi.onEvent(this, "search", str);
            dataManager.search(getBaseContext(), handler, str, 0);
        }
    }

    private void showSearchResult() {
        // Replies can arrive after the activity starts finishing, and returning here avoids
        // touching the fragments. commitAllowingStateLoss lets the transactions run even after
        // state is saved, where a plain commit would throw.
        if (isFinishing())
            return;
        hideProgress();

        getFragmentManager().beginTransaction().hide(recommendFrag).commitAllowingStateLoss();

        getFragmentManager().beginTransaction().show(resultFrag).commitAllowingStateLoss();
        resultFrag.search(dataManager, "222");
    }

    private void resetSearch() {
        hideProgress();
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // While results are visible, back clears the input and is consumed instead of closing
            // the screen.
            if (resultFrag.isVisible()) {
                Log.d("search", "KEYCODE_BACK");
                inputLayout.clearInput();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showRecommendFrag() {
        // If recommendations are hidden, the results are refreshed before being swapped out.
        if (!recommendFrag.isVisible()) {
            resultFrag.refresh();

            getFragmentManager().beginTransaction().hide(resultFrag).commit();
            getFragmentManager().beginTransaction().show(recommendFrag).commit();
        }
    }

    @Override
    public void selectIndex(int index) {
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Sent on every resume, so returning to this screen from another one counts as another
		// opening.
		TongJi.onEvent(this, "openSearch");
	}
}
