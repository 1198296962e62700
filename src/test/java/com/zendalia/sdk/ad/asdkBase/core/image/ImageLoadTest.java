/*
 * Checks the image loading of an ad controller obtained from HjDexManager for the slot image_slot.
 * loadImage fetches a picture from the local server into an ImageView. A creative whose image
 * can't be fetched fails renderAdView. ImageLoadHelper.decodeBitmap gives no bitmap for GIF bytes
 * but does give one for PNG bytes.
 */
package com.zendalia.sdk.ad.asdkBase.core.image;

import static com.zendalia.sdk.ad.asdkBase.common.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendalia.sdk.ad.asdkBase.common.AbsHjAd;
import com.zendalia.sdk.ad.asdkBase.common.AdTestSupport;
import com.zendalia.sdk.ad.asdkBase.common.interfaces.AdControlInterface;
import com.zendalia.sdk.ad.asdkBase.common.interfaces.AdInnerViewInterface;
import com.zendalia.sdk.ad.asdkBase.common.sdkdexloader.HjDexManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadTest {

    private String server;
    private Activity activity;
    private AdControlInterface controller;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.start();
        server = AdServer.configuredAddress().toString();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh activity and controller for each test, after start has initialised the SDK.
        controller = HjDexManager.getInstance(activity).getAdControl(activity, "image_slot", null);
    }

    @Test
    public void loadImagePutsThePictureIntoTheView() {
        final ImageView image = new ImageView(activity);
        // Loads off the main thread, and waitFor idles the looper until the drawable is set.
        controller.loadImage(image, server + "/files/icon.png");
        waitFor("the picture", () -> image.getDrawable() != null);
        // The bitmap has the served file's 64-pixel width.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void anUnreachableImageFailsTheRenderAndGifDataIsNoStillImage() throws Exception {
        AbsHjAd.Ad ad = new AbsHjAd.Ad();
        ad.creative_type = AbsHjAd.Ad.CRE_TYPE_IMAGE;
        ad.imgurl = server + "/files/no_such.png";
        // A 320 by 320 inner view, which is given a parent before rendering.
        AdInnerViewInterface inner = controller.getAdInnerView(activity, 320, 320);
        new FrameLayout(activity).addView(inner.getView());
        // renderAdView returns false when the image url yields nothing.
        assertFalse(inner.renderAdView(ad));

        byte[] gif = Files.readAllBytes(Paths.get("stubs/ads/files/ad.gif"));
        byte[] png = Files.readAllBytes(Paths.get("stubs/ads/files/ad.png"));
        // Called with a null first argument and raw file bytes: GIF data yields null, PNG data a
        // bitmap.
        assertNull(ImageLoadHelper.decodeBitmap(null, gif));
        assertNotNull(ImageLoadHelper.decodeBitmap(null, png));
    }
}
