/*
 * Base for one ad placement: the constructor binds a slot id to a controller from HjDexManager and
 * registers itself as that controller's state listener, a subclass sets adType and calls
 * requestAd, and errors come back through onAdError. A static map shared by all instances, keyed
 * by each instance's hashCode with the slot id as value, lets only one ad that is neither API nor
 * NATIVE hold a given slot id at a time. onAdError releases that claim and forwards the error to
 * the listener T through HjUIUtils.runInMainThread, while reporting it through the controller with
 * adInfo and isShow.
 */
package com.zendalia.sdk.ad.asdkBase.common;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.zendalia.sdk.ad.asdkBase.common.interfaces.AdControlInterface;
import com.zendalia.sdk.ad.asdkBase.common.listeners.AdErrorListener;
import com.zendalia.sdk.ad.asdkBase.common.listeners.AdStateChangListener;
import com.zendalia.sdk.ad.asdkBase.common.sdkdexloader.HjDexManager;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjAdLogUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class AbsHjAd<T extends AdErrorListener> implements AdStateChangListener {
    protected Context context;
    protected String adslot_id;
    protected ConstantPool.AdType adType;
    protected AdControlInterface adController;
    protected T hjAdInterface;
    protected boolean isShow;
    protected Ad adInfo;
    /**
     * Claimed slot ids keyed by the owning instance's hashCode; it is a synchronized map because
     * onAdError removes entries from the Runnable given to runInMainThread, while requestAd reads
     * and writes under the class lock.
     */
    protected static Map<Integer,String> sAdIds = Collections.synchronizedMap(new HashMap<Integer, String>());

    protected AbsHjAd(Context context, String adslot_id) {
        this.context = context;
        this.adslot_id = adslot_id;
        // adController is set here because requestAd, onAdError and isViewCovered all call it
        // without a null check; the controller also keeps this instance as its state listener.
        adController = HjDexManager.getInstance(context).getAdControl(context, adslot_id, this);
    }


    public void setHjAdListener(T hjAdInterface) {
        // A null argument is ignored, so a listener that has been set cannot be cleared through
        // this method.
        if (hjAdInterface != null)
            this.hjAdInterface = hjAdInterface;
    }

    @Override
    public void onStart() {

    }


    @Override
    public void onAdError(final String errorMsg, final int errorCode) {

        HjUIUtils.runInMainThread(new Runnable() {
            @Override
            public void run() {
                // INVALID_ID is the error requestAd raises when the slot id is already claimed;
                // every other error drops this instance's key, so the slot id can be requested
                // again.
                if (errorCode != ConstantPool.EroType.INVALID_ID){
                    HjAdLogUtils.i("AbsHjAd.this.hashCode()    :    " + AbsHjAd.this.hashCode());
                    sAdIds.remove(AbsHjAd.this.hashCode());
                }
                if (hjAdInterface != null) {
                    hjAdInterface.onAdError(errorMsg, errorCode);

                }
            }
        });

        String msg = "errorMsg:" + errorMsg + ",errorCode:" + errorCode;
        // The report is made on the calling thread right away, while the listener callback waits
        // for the Runnable above; it sends adInfo and isShow as they are at this moment.
        adController.reportEro(adInfo,msg,isShow);

        HjAdLogUtils.e(errorMsg);
    }

    protected void requestAd(int[] sizes) {
        // Locks on AbsHjAd.class, so the check-and-put below is serialized among all ad instances.
        synchronized (AbsHjAd.class){
            HjAdLogUtils.i("call requestAd() ");
            // Worked case: instance A claims slot "s1" and requests; instance B with "s1" then
            // finds that value present and gets INVALID_ID instead of a request, until A reports
            // an error and its key is removed.
            if (!sAdIds.containsValue(adslot_id)){
                // API and NATIVE ads are not recorded, so they never block later requests for the
                // same slot id; the subclass must set adType first, since a null adType passes
                // this test and then fails at getType().
                if (adType != ConstantPool.AdType.API && adType != ConstantPool.AdType.NATIVE){
                    HjAdLogUtils.i("AbsHjAd.this.hashCode    :    " + AbsHjAd.this.hashCode());
                    sAdIds.put(AbsHjAd.this.hashCode(), adslot_id);
                }
                adController.requestAd(adType.getType(), sizes);
            }else{
                HjAdLogUtils.i("AbsHjAd.this.hashCode    :    " + AbsHjAd.this.hashCode());
                if (hjAdInterface != null) {
                    // This runs while the class lock is still held; the controller report inside
                    // onAdError happens here, and the listener call happens later from its
                    // Runnable.
                    onAdError("一个adslot_id 只支持一个广告位", ConstantPool.EroType.INVALID_ID);
                }else{
                    Log.w("HjAdManager", "一个adslot_id 只支持一个广告位");
                }
            }
        }
    }

    protected boolean isViewCovered(View view, float rate) {
        return adController.isViewCovered(view, rate);
    }


    /**
     * description ：一次广告请求响应体说明
     */
    public static class Ad {
        public static final int CRE_TYPE_NONE = 0;
        public static final int CRE_TYPE_TEXT = 1;
        public static final int CRE_TYPE_IMAGE = 2;
        public static final int CRE_TYPE_MIX = 3;
        public static final int CRE_TYPE_H5 = 4;
        public static final int CRE_TYPE_NATIVE = 5;

        /**
         * Generated once per Ad object, so each response instance carries its own id.
         */
        public final String adUUID = UUID.randomUUID().toString();
        public int w;
        public int h;
        public String adslot_id;
        public String imgurl;
        public int creative_type;
        public Mix mix;
        public Nativ nativ;
        public int ad_type;
        public String clkurl = "";//点击素材的url
        public int interaction_type;
        public boolean ispush;
        public String bundle;             //唤起包名
        public byte[] img;
        public long displayTime;
        public long closeTime;
        public int lg;//角标区域
        public String lgsrc;
        public int logo_switch;

        public int rqto;
        public int rdto;
        public int ctop;

        //设置广告类型并重置超时时间
        public void setAdType(int type) {
            // Passing 0 to both setters resets the request and render timeouts to their defaults,
            // so any custom timeout set earlier is dropped.
            this.ad_type = type;
            setRqto(0);
            setRdto(0);

        }

        public void setInteractionType(int interaction_type) {
            // Changing the interaction type recomputes ctop from it through setCtop(0).
            this.interaction_type = interaction_type;
            setCtop(0);
        }

        public void setRqto(int time) {
            // 0 means default: every ad_type, listed or not, gets HjConfig.AD_REQUEST_TIME_OUT
            // (3000 ms); any other value is taken as seconds, e.g. 5 gives 5000 ms.
            if (time == 0)
                switch (ad_type) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        rqto = HjConfig.AD_REQUEST_TIME_OUT;
                        break;
                    default:
                        rqto = HjConfig.AD_REQUEST_TIME_OUT;
                        break;
                }
            else
                rqto = time * 1000;
        }

        public void setRdto(int time) {
            // This follows the same rule as setRqto, with HjConfig.AD_RENDER_TIME_OUT (2000 ms) as
            // the default; e.g. 4 gives 4000 ms.
            if (time == 0)
                switch (ad_type) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        rdto = HjConfig.AD_RENDER_TIME_OUT;
                        break;
                    default:
                        rdto = HjConfig.AD_RENDER_TIME_OUT;
                        break;
                }
            else
                rdto = time * 1000;
        }

        public void setCtop(int ctop) {
            // 0 derives ctop from interaction_type: 0 or 1 give 2, 2 gives 4, 3 gives 3, and any
            // other type leaves ctop unchanged; a nonzero argument is stored as given, not scaled
            // to milliseconds.
            if (ctop == 0)
                switch (interaction_type) {
                    case 0:
                    case 1:
                        this.ctop = 2;
                        break;
                    case 2:
                        this.ctop = 4;
                        break;
                    case 3:
                        this.ctop = 3;
                        break;
                    default:
                        break;
                }
            else
                this.ctop = ctop;
        }

        public SparseArray<String[]> trackerGroup;

        //控制点击行为
        public boolean useDefaltClickPolicy = true;
        public boolean isSubLoadTrk, isSubInstallTrk, isSubOpenTrk, isSubDisTrk, isSubmitClkTrk;

        public static class Mix {
            public String bg_color;
            public String text_color;
            public byte[] icon;
            public String imgurl;
            public String title;
            public String sub_title;
            public String acimgurl;
            public byte[] acicon;
        }

        public static class Nativ {
            public String[] imgurl;
            public String source;
            public String title;
            public String sub_title;
            public int type;
        }

    }
}
