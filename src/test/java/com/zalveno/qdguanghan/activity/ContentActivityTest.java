package com.zalveno.qdguanghan.activity;

import static com.zalveno.qdguanghan.activity.ScreenTestSupport.content;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalveno.qdguanghan.R;
import com.zalveno.testing.Await;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Video detail, started like ContentActivity.launch(ctx, id): shows the stand-in's movie. */
@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.startServer(app);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void movieDetailIsShown() {
        JSONObject movie = content("6", null);
        Intent intent = new Intent(app, ContentActivity.class).putExtra("contentid", movie.optString("contentid"));
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        Await.until(() -> activity.findViewById(R.id.detail_play_progress_LinLay).getVisibility() == View.GONE);
        TextView title = activity.findViewById(R.id.title_dec);
        assertEquals(movie.optString("title", movie.optString("name")), title.getText().toString());

        TextView actors = activity.findViewById(R.id.detail_play_actor_tv);
        assertEquals(activity.getString(R.string.detail_actor, movie.optString("actors")), actors.getText().toString());
    }
}
