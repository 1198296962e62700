/*
 * Plays a GIF inside an ImageView. setGifImage decodes the same bytes twice: BitmapFactory yields
 * a still bitmap and Movie yields the animation. While animating is true, onDraw bypasses the
 * ImageView's own drawing and paints the Movie frame for the current time, then schedules the next
 * frame. When the Movie is missing or has zero duration, the view draws whatever image was set
 * normally. free must run before new data is loaded, and setGifImage calls it first.
 */
package com.zendalia.sdk.ad.asdkBase.common.gif_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * An ImageView that plays a GIF: BitmapFactory gives its first frame, the cover, and Movie its
 * animation. Where Movie can't decode the data, the cover stays.
 */
public class GifView extends ImageView {

    public enum GifImageType {
        /**
         * The first frame shows as a cover until the animation plays.
         */
        COVER
    }

    /**
     * Stays null unless setGifImageType is called, and then setGifImage skips showCover.
     */
    private GifImageType imageType;
    private Movie movie;
    private Bitmap cover;
    private int showWidth;
    private int showHeight;
    private boolean animating;
    private long movieStart;

    public GifView(Context context) {
        super(context);
    }

    public void setGifImageType(GifImageType type) {
        this.imageType = type;
    }

    /**
     * The size the GIF is drawn at.
     */
    public void setShowDimension(int width, int height) {
        showWidth = width;
        showHeight = height;
    }

    /**
     * Decodes the GIF and plays it; with COVER its first frame shows first.
     */
    public void setGifImage(byte[] gif) {
        // Clears any previous movie and recycles the old cover before decoding, so reloading never
        // leaks the earlier bitmap.
        free();
        if (gif == null || gif.length == 0) {
            return;
        }
        cover = BitmapFactory.decodeByteArray(gif, 0, gif.length);
        movie = Movie.decodeByteArray(gif, 0, gif.length);
        // showCover clears animating and sets the bitmap. showAnimation then turns animating back
        // on whenever the Movie is usable, so the cover only remains visible when decoding failed
        // or the duration is 0.
        if (imageType == GifImageType.COVER) {
            showCover();
        }
        showAnimation();
    }

    public void showCover() {
        animating = false;
        if (cover != null) {
            setImageBitmap(cover);
        }
    }

    public void showAnimation() {
        if (movie != null && movie.duration() > 0) {
            animating = true;
            // Zero marks "not started": the first onDraw afterwards takes its own time as the
            // start, so playback begins at frame 0.
            movieStart = 0;
            invalidate();
        }
    }

    /**
     * Stops the animation and releases the GIF.
     */
    public void free() {
        animating = false;
        movie = null;
        if (cover != null) {
            // Detaching the bitmap before recycle keeps the ImageView from drawing a recycled
            // bitmap.
            setImageBitmap(null);
            cover.recycle();
            cover = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reads the field once, so a concurrent free cannot null it between the check and the
        // draw.
        Movie m = movie;
        if (!animating || m == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // Loops playback, e.g. duration 1000 and 2350 ms elapsed gives frame time 350. duration is
        // above 0 whenever animating was set by showAnimation.
        m.setTime((int) ((now - movieStart) % m.duration()));
        int w = showWidth > 0 ? showWidth : getWidth();
        int h = showHeight > 0 ? showHeight : getHeight();
        canvas.save();
        // Stretches the movie to the target size, e.g. a 100x50 GIF shown at 300x150 scales by 3
        // both ways.
        canvas.scale((float) w / m.width(), (float) h / m.height());
        m.draw(canvas, 0, 0);
        canvas.restore();
        // Requests the next frame, so drawing continues each vsync until free or showCover clears
        // animating.
        postInvalidateOnAnimation();
    }
}
