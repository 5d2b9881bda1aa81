/*
 * Plays an animated GIF with android.graphics.Movie, sourced either synchronously from a raw
 * resource or from a URL. A URL's file is downloaded through Volley into CocosImageCache and
 * decoded on a background thread. onMeasure shrinks the movie to fit the measure spec, and
 * onLayout centres it. While playing, onDraw derives the frame from uptime and re-invalidates
 * itself as long as the view is visible. pause and resume shift movieStartTime so playback
 * continues from the frozen frame.
 */
package com.zalveno.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.zalveno.appbase.utils.Log;
import com.zalveno.cocos.CocosImageCache;
import com.zalveno.tools.volley.FileStreamRequest;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class GifView extends View {
    private Movie         movie;
    private float         offsetX;
    private float         offsetY;
    /**
     * Factor at or below 1 set by onMeasure; offsetX and offsetY are in unscaled view pixels.
     */
    private float         scale;
    private int           movieWidth;
    private int           movieHeight;
    private int           gifResId;
    private String        gifUrl;
    private long          movieStartTime;
    /**
     * Position in milliseconds within one loop of the movie.
     */
    private int           currentTime;
    private volatile boolean paused;
    /**
     * Gates continuous invalidation; it is updated by layout, visibility and screen-state
     * callbacks.
     */
    private boolean       visible;

    /**
     * Offsets are divided by scale because the canvas is already scaled. For example, scale 0.5
     * and offsetX 40 draw at 80 scaled units, which is 40 px. save and restore keep the scale from
     * affecting later drawing.
     */
    private void drawMovie(Canvas c) {
        movie.setTime(currentTime);
        c.save();

        c.scale(scale, scale);

        movie.draw(c, offsetX / scale, offsetY / scale);

        c.restore();
    }

    /**
     * Pausing first stops the invalidation loop; a null movie makes onDraw draw nothing.
     */
    private void releaseMovie() {
        pause();
        movie = null;
    }

    /**
     * Every call starts a new thread, and the thread assigns the movie field directly.
     */
    private void startDecode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                decodeMovie();
            }

        }).start();
    }

    private void decodeMovie() {
        // Newer platforms decode from the cached file's path. Older ones use a 16 KB buffered
        // stream marked so the decoder can reset within its first 16 KB. A missing file leaves the
        // movie null, but resume is still posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            movie = Movie.decodeFile(CocosImageCache.getInstance().getCacheFilePath(gifUrl));
        } else {
            InputStream is = null;
            try {
                is = new BufferedInputStream(new FileInputStream(CocosImageCache.getInstance().getCacheFilePath(gifUrl)), 16 * 1024);
                is.mark(16 * 1024);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (is != null) {
                movie = Movie.decodeStream(is);
            }
            if (movie == null)
                Log.d("GifView", "decode file failed");
            else
                Log.d("GifView", "decode file success");
        }
        //加载完之后
        postDelayed(new Runnable() {
            @Override
            public void run() {
                resume();
            }
        }, 500);
    }

    @SuppressLint("NewApi")
    private void invalidateIfVisible() {
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    /**
     * The first drawn frame sets the start time. Later frames take the elapsed time modulo the
     * duration, so the animation loops; for example, duration 1500 and elapsed 3200 give frame
     * 200.
     */
    private void updateFrameTime() {
        long frameTime = SystemClock.uptimeMillis();
        if (movieStartTime == 0) {
            movieStartTime = frameTime;
        }
        long duration = movie.duration();
        if (duration == 0) {
            duration = 2000; // fall back to 2000 ms when the GIF reports no duration
        }

        currentTime = (int) ((frameTime - movieStartTime) % duration);
    }

    public GifView(Context context) {
        super(context);
    }

    /**
     * Shifting the start by currentTime resumes at the frozen frame. For example, frozen at 700
     * with uptime 10000 gives start 9300, so the next frame is 700 again. postInvalidate allows
     * the call from any thread.
     */
    public void resume() {
        requestLayout();
        if (paused) {
            paused = false;
            movieStartTime = SystemClock.uptimeMillis() - currentTime;
        }

        postInvalidate();
    }

    /**
     * Redraws once so onDraw shows the frozen frame without advancing time.
     */
    public void pause() {
        if (!paused) {
            paused = true;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            // Each playing frame schedules the next, forming the animation loop that ends when
            // paused or not visible.
            if (!paused) {
                updateFrameTime();
                drawMovie(canvas);
                invalidateIfVisible();
            } else {
                drawMovie(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Centres the scaled movie; the dimensions come from the last onMeasure.
        offsetX = (getWidth() - movieWidth) / 2f;
        offsetY = (getHeight() - movieHeight) / 2f;
        visible = getVisibility() == VISIBLE;
    }

    /**
     * The scale only ever shrinks. For example, a 400x200 movie with max width 200 and max height
     * 300 gives ratios 2 and 1, so scale is 0.5 and the measured size is 200x100. An UNSPECIFIED
     * mode imposes no limit on that axis.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth, measureHeight;

        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            float scaleH = 1.0f;
            float scaleW = 1.0f;

            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
                if (movieWidth > maximumWidth) {
                    scaleW = (float) movieWidth / (float) maximumWidth;
                }
            }

            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
                if (movieHeight > maximumHeight) {
                    scaleH = (float) movieHeight / (float) maximumHeight;
                }
            }

            scale = 1.0f / Math.max(scaleH, scaleW);
            this.movieWidth = (int) (movieWidth * scale);
            this.movieHeight = (int) (movieHeight * scale);

            measureWidth = this.movieWidth;
            measureHeight = this.movieHeight;
        } else {
            measureWidth = getSuggestedMinimumWidth();
            measureHeight = getSuggestedMinimumHeight();
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Each of these callbacks overwrites visible, so the most recent one decides whether
        // frames keep being scheduled.
        visible = screenState == SCREEN_STATE_ON;
        invalidateIfVisible();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == VISIBLE;
        invalidateIfVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        invalidateIfVisible();
    }

    /**
     * Decodes on the caller's thread. paused starts false, so a movie set here animates from its
     * first draw.
     */
    public void setGifResource(int resId) {
        gifResId = resId;
        movie = Movie.decodeStream(getResources()
                .openRawResource(gifResId));
        requestLayout();
    }

    private RequestQueue requestQueue;

    /**
     * Any current movie is released first, so an empty URL leaves the view blank. A valid cached
     * file is decoded at once; otherwise the file is downloaded and decoding starts only if the
     * reported fileName equals the current gifUrl. Download errors are ignored, and the request
     * queue is fetched once and reused.
     */
    public void setGifUrl(String gifUrl) {

        if (movie != null) {
            releaseMovie();
        }

        if (TextUtils.isEmpty(gifUrl)) {
            Log.d("", "gif url is empty");
            return;
        }
        this.gifUrl = gifUrl;
        if (CocosImageCache.getInstance().isImageFileValid(this.gifUrl)) {
            startDecode();
            return;
        }
        FileStreamRequest request = new FileStreamRequest(gifUrl, gifUrl, new FileStreamRequest.ListenerEx() {

            @Override
            public void onError(VolleyError arg0) {
            }

            @Override
            public void onFileReady(String key, String fileName) {
                if (GifView.this.gifUrl.equals(fileName)) {
                    startDecode();
                }
            }
        });
        if (requestQueue == null) {
            requestQueue = com.zalveno.appbase.volley.VolleyClient.getInstance().getRequestQueue(getContext());
        }
        requestQueue.add(request);
    }
}
