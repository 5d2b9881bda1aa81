/*
 * Checks that the personal page, once shown and selected, lays out its sign-in, address and about
 * posters and the empty favourites and history posters. It then clicks two of them and checks
 * which screen starts. The posters are found by walking the page's view tree and matching each
 * subtitle against the string resources. Clicking about must start AboutActivity. Clicking address
 * without a signed-in user must start LoginActivity.
 */
package com.zalveno.qdguanghan.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalveno.qdguanghan.activity.AboutActivity;
import com.zalveno.qdguanghan.activity.LoginActivity;
import com.zalveno.qdguanghan.ui.PersonalContentPosterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The personal page ("我的") lays out its sign-in, address and about posters and the empty
 * favourites and history posters; OK on them opens their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalPageTest {

    /**
     * Walks the tree depth first. It stops at a poster without looking inside it, so a poster
     * nested within another poster would not be collected.
     */
    private static void collect(View view, List<PersonalContentPosterView> out) {
        if (view instanceof PersonalContentPosterView) {
            out.add((PersonalContentPosterView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the first poster whose subtitle text equals the label, or null. The labels come from
     * string resources, so the match follows whatever text those resources hold.
     */
    private static PersonalContentPosterView find(List<PersonalContentPosterView> posters, String label) {
        for (PersonalContentPosterView poster : posters) {
            if (label.equals(poster.getSubTitleView().getText().toString())) {
                return poster;
            }
        }
        return null;
    }

    @Test
    public void personalPostersOpenTheirScreens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        PersonalPage page = new PersonalPage(activity);
        root.addView(page, new FrameLayout.LayoutParams(1280, 720));
        page.show();
        page.setPageSelected(true);
        // Five rounds, each advancing the looper clock by 100 ms and then measuring and laying out
        // at 1280x720, so that delayed work posted by show and selection has run and been laid
        // out.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1280, 720);
        }

        List<PersonalContentPosterView> posters = new ArrayList<PersonalContentPosterView>();
        collect(page, posters);
        PersonalContentPosterView login = find(posters, activity.getString(com.zalveno.qdguanghan.R.string.login));
        PersonalContentPosterView address = find(posters, activity.getString(com.zalveno.qdguanghan.R.string.address));
        PersonalContentPosterView about = find(posters, activity.getString(com.zalveno.qdguanghan.R.string.about));
        assertNotNull("login poster", login);
        assertNotNull("address poster", address);
        assertNotNull("about poster", about);
        assertNotNull("empty favourites poster",
                find(posters, activity.getString(com.zalveno.qdguanghan.R.string.favorite_title)));
        assertNotNull("empty history poster",
                find(posters, activity.getString(com.zalveno.qdguanghan.R.string.history_title)));

        // performClick stands in for OK on the poster.
        about.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

        // not signed in: the address poster asks for the phone sign-in first
        address.performClick();
        // The About intent was already consumed above, so this one is the address click's.
        started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
