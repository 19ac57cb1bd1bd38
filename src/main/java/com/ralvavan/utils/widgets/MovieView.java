/*
 * Plays an animated movie resource, looping it by elapsed wall-clock time. The resource id comes
 * from a "movie" attribute or the constructor, and the decoded Movie is held through a
 * SoftReference and decoded again in onMeasure or onDraw whenever the reference is empty or
 * cleared. Each draw sets the frame from the time since the first draw, draws it horizontally
 * centered at the top, and schedules another invalidate about 100 ms later through a background
 * task, so drawing repeats while the view is drawn.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.SoftReference;

public class MovieView extends View {
    private long _startTime;
    /**
     * The softly held movie can be reclaimed under memory pressure and is decoded again when next
     * needed.
     */
    private SoftReference<Movie> _movieRef;
    private int _resource;

    public MovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public MovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MovieView(Context context, int resource) {
        super(context);
        // This constructor skips init, so there is no attribute lookup and no zero check.
        this._resource = resource;
    }

    private void init(AttributeSet attrs) {
        // Attributes are matched by name only, whatever their namespace, and the first match wins.
        for (int i = 0, len = attrs.getAttributeCount(); i < len; i++) {
            String attrName = attrs.getAttributeName(i);
            if ("movie".equals(attrName)) {
                String value = attrs.getAttributeValue(i);
                // The first character of the raw value is dropped and the rest parsed as a decimal
                // id; "@123" gives 123.
                value = value.substring(1);
                _resource = Integer.parseInt(value);
                break;
            }
        }
        // A missing attribute or an id of 0 throws.
        if (_resource == 0) {
            throw new RuntimeException("movie resource not found");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Movie movie = null;
        if (_movieRef != null) {
            movie = _movieRef.get();
        }
        if (movie == null) {
            movie = Movie.decodeStream(getContext().getResources().openRawResource(_resource));
            _movieRef = new SoftReference<Movie>(movie);
        }
        long now = System.currentTimeMillis();
        // The first draw fixes time zero for the loop.
        if (_startTime == 0) {
            _startTime = now;
        }
        if (movie != null) {
            // A movie with zero duration stays on its first frame.
            int duration = movie.duration();
            // With a 2000 ms movie and 4500 ms elapsed, the frame time is 500.
            movie.setTime(duration > 0 ? (int) (now - _startTime) % duration : 0);
            // Centered horizontally and aligned to the top; a 400 px view with a 300 px movie
            // draws at x 50.
            movie.draw(canvas, (getMeasuredWidth() - movie.width()) / 2, 0);
        }
        // Sleeping about 100 ms on a background thread, then invalidating on the UI thread, paces
        // the redraws.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                // ignore
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                invalidate();
            }
        }.execute();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Movie movie = null;
        if (_movieRef != null) {
            movie = _movieRef.get();
        }
        if (movie == null) {
            movie = Movie.decodeStream(getContext().getResources().openRawResource(_resource));
            _movieRef = new SoftReference<Movie>(movie);
        }
        // If the movie cannot be decoded, the view measures 0 by 0.
        int desiredWidth = 0;
        int desiredHeight = 0;
        if (movie != null) {
            desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
            desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // AT_MOST caps at the movie size, UNSPECIFIED uses the movie size, and EXACTLY keeps
            // the given size.
            if (widthMode == MeasureSpec.AT_MOST) {
                desiredWidth = Math.min(desiredWidth, movie.width());
            }
            else if (widthMode == MeasureSpec.UNSPECIFIED) {
                desiredWidth = movie.width();
            }
            if (heightMode == MeasureSpec.AT_MOST) {
                desiredHeight = Math.min(desiredHeight, movie.height());
            }
            else if (heightMode == MeasureSpec.UNSPECIFIED) {
                desiredHeight = movie.height();
            }
        }
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

}
