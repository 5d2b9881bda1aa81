/*
 * Builds a PlayMaskBase whose only child is MenuChild and attaches the mask's view to the
 * activity's content. The tests then check that the child starts hidden, appears when the mask is
 * given the key the child answers to, and goes again on Back or when its hide timer runs out. They
 * drive the mask through handleKeyDownForShow, show and setHideMeTimer. They read the result from
 * the child's visibility and isShown, and from the shown and hidden counters bumped by the child's
 * onShow and onHide.
 */
package com.zalveno.playerbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalveno.testing.Await;
import com.zalveno.tvui.widget.ViewAnimatorEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A mask child is shown by the key it answers to and hidden again by Back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayMaskChildTest {
    private Activity activity;
    private PlayMaskBase mask;
    private MenuChild menuChild;
    /**
     * Counts of onShow and onHide calls. They start at 0 in every test, because JUnit creates a
     * new test instance for each one.
     */
    private int shown;
    private int hidden;

    /** A child activated by MENU that hides itself on Back, like the player menu. */
    class MenuChild extends PlayMaskChildBase {
        MenuChild(Context context) {
            super(context);
        }

        @Override
        public boolean onBackPressed() {
            return true;
        }

        @Override
        public boolean onKeyDown2(KeyEvent event) {
            // Only MENU is claimed on key down; the test expects DPAD_UP to be refused and MENU to
            // show the child.
            return event.getKeyCode() == KeyEvent.KEYCODE_MENU;
        }

        @Override
        public boolean onKeyUp2(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // The child hides itself through its mask, by its own id.
                getPlayMask().hide(getId());
                return true;
            }
            return false;
        }

        @Override
        public void onShow() {
            shown++;
        }

        @Override
        public void onHide() {
            hidden++;
        }

        @Override
        public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
            return ViewAnimatorEx.AnimationDirection.NONE;
        }

        @Override
        public int getMaskGravity() {
            return Gravity.BOTTOM;
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        mask = new PlayMaskBase(activity) {
            @Override
            public void buildChildren(List<PlayMaskChildBase> maskChildren) {
                // The list is cleared first so the mask holds exactly this one child. menuChild is
                // assigned only here, when the mask builds its children, and stays null until
                // then.
                maskChildren.clear();
                menuChild = new MenuChild(getContext());
                maskChildren.add(menuChild);
            }
        };
        PlayController controller = new PlayController(activity) {
            @Override
            public boolean onPlayError(ErrorType errType, int errCode, String errMsg) {
                return true;
            }

            @Override
            public boolean hasNextSource() {
                return false;
            }
        };
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // The mask's view is placed in a laid-out activity, so isShown can become true once the
        // child is visible.
        root.addView(mask.createView(controller, null));
    }

    @Test
    public void childShownByItsKeyAndHiddenAgain() {
        assertEquals(mask, menuChild.getParent());
        // Before any key, the child is attached to the mask but GONE.
        assertEquals(View.GONE, menuChild.getVisibility());
        assertFalse(menuChild.isShown());

        // A key no child answers to changes nothing.
        assertFalse(mask.handleKeyDownForShow(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        assertEquals(View.GONE, menuChild.getVisibility());

        assertTrue(mask.handleKeyDownForShow(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals(View.VISIBLE, menuChild.getVisibility());
        assertTrue(menuChild.isShown());
        assertEquals(1, shown);

        // isShown and the hidden count change at once, but visibility becomes GONE only later, so
        // it is awaited.
        assertTrue(mask.handleKeyDownForShow(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(menuChild.isShown());
        assertEquals(1, hidden);
        Await.until(() -> menuChild.getVisibility() == View.GONE);
    }

    @Test
    public void childHidesItselfAfterItsTimer() {
        mask.show(menuChild.getId());
        assertTrue(menuChild.isShown());
        // A 50 ms timer, after which the child is expected to hide without any key.
        menuChild.setHideMeTimer(50);
        Await.until(() -> !menuChild.isShown());
        assertEquals(View.GONE, menuChild.getVisibility());
    }
}
