/*
 * Fetches picture bytes by url through HttpHelper and keeps every non-empty response in a
 * process-wide MemoryDataCache, so later calls for the same url skip the network. getBitmap
 * decodes those bytes unless they are GIF data. load runs the fetch on the short pool and applies
 * the result on the main thread via HjUIUtils.post.
 */
package com.zendalia.sdk.ad.asdkBase.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zendalia.sdk.ad.asdkBase.common.schedule.ThreadManager;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdFileUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zendalia.sdk.ad.asdkBase.core.cache.DataCache;
import com.zendalia.sdk.ad.asdkBase.core.cache.MemoryDataCache;
import com.zendalia.sdk.ad.asdkBase.core.net.http.HttpHelper;

import org.apache.http.HttpStatus;

/**
 * 图片加载: the bytes of an url are fetched once and then kept in memory.
 */
public class ImageLoadHelper {

    private static DataCache cache = new MemoryDataCache();

    /**
     * null when the url can't be had.
     */
    public static byte[] getByteArray(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // A cache hit returns the stored array itself, with no network call.
        byte[] data = cache.get(url);
        if (data != null) {
            return data;
        }
        HttpHelper.HttpResult result = HttpHelper.get(url);
        if (result == null) {
            return null;
        }
        try {
            // Only HTTP 200 counts; any other status returns null and is not cached, so the next
            // call tries the network again.
            if (result.getCode() != HttpStatus.SC_OK || result.getInputStream() == null) {
                return null;
            }
            data = HjAdFileUtils.getByteFromStream(result.getInputStream());
        } finally {
            // Runs on every path out of the try, including the early return, so the connection is
            // always closed.
            result.close();
        }
        // Empty bodies are not cached, so the url is fetched again next time.
        if (data.length == 0) {
            return null;
        }
        cache.put(url, data);
        return data;
    }

    public static Bitmap getBitmap(String url) {
        return decodeBitmap(null, getByteArray(url));
    }

    /**
     * null for GIF data, which is shown by GifView, and for data that is no picture.
     */
    public static Bitmap decodeBitmap(View view, byte[] data) {
        if (data == null || data.length == 0 || isGif(data)) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private static boolean isGif(byte[] data) {
        // Checks for the bytes "GIF8", the common start of GIF87a and GIF89a headers, and needs at
        // least four bytes.
        return data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8';
    }

    /**
     * Fetches the picture off the main thread, then puts it into the view: an ImageView's image,
     * else its background.
     */
    public static void load(final View view, final String url) {
        ThreadManager.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url);
                // On failure the view is left untouched and no error is reported.
                if (bitmap == null) {
                    return;
                }
                HjUIUtils.post(new Runnable() {
                    @Override
                    @SuppressWarnings("deprecation")
                    public void run() {
                        // ImageViews get the bitmap as their image; any other view gets it as a
                        // background, via the deprecated setter that exists on every API level.
                        if (view instanceof ImageView) {
                            ((ImageView) view).setImageBitmap(bitmap);
                        } else {
                            view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
                        }
                    }
                });
            }
        });
    }
}
