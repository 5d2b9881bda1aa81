/*
 * PosterViewEx variant that supplies its own layout resource and exposes the subtitle TextView
 * found in it.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.widget.TextView;

import com.zalveno.qdguanghan.R;
import com.zalveno.widget.PosterViewEx;

/**
 * Poster of a personal-page item (login, favourites, history, addresses, about): an icon in the
 * foreground, the title (e.g. the phone number) and a subtitle label under it.
 */
public class PersonalContentPosterView extends PosterViewEx {
    private TextView subTitleView;

    public PersonalContentPosterView(Context context) {
        super(context);
        // The subtitle is looked up once, after the superclass constructor has run; the field is
        // null if the view holds no subTitle id.
        subTitleView = (TextView) findViewById(R.id.subTitle);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.personal_content_poster_view;
    }

    public TextView getSubTitleView() {
        return subTitleView;
    }
}
