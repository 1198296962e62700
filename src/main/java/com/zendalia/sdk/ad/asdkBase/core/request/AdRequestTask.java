package com.zendalia.sdk.ad.asdkBase.core.request;

import com.zendalia.sdk.ad.asdkBase.common.HjConfig;
import com.zendalia.sdk.ad.asdkBase.common.ParameterInfoProducer;
import com.zendalia.sdk.ad.asdkBase.common.schedule.HjTask;
import com.zendalia.sdk.ad.asdkBase.core.net.NetTask;
import com.zendalia.sdk.ad.asdkBase.core.net.http.HttpHelper;
import com.zendalia.sdk.ad.asdkBase.core.net.http.HttpUrlSetting;

import java.io.UnsupportedEncodingException;

/**
 * 广告请求task
 * 
 * 
 */
public class AdRequestTask extends NetTask {

    private AdParameter parameter;

    public AdRequestTask(AdParameter parameter) {
        super(RequestType.Get);
        this.parameter = parameter;
    }

    @Override
    public HjTask.LaunchMode getLaunchMode() {
        // getName includes the adslot id, so tasks for different slots get different names.
        return HjTask.LaunchMode.REPLACE_OLD;
    }

    @Override
    public String getName() {
        return "hjAdTask" + parameter.getAdslotId();
    }

    @Override
    protected String getUrl() throws UnsupportedEncodingException {
        // The JSON is rebuilt on each call and URL-encoded into REQ_AD; the common parameters and
        // the SDK version are then appended as query parameters.
        String jsonStr = RequestJsonBuilder.build(parameter);
        // 上传appId, 点位ID
        String urlStr = String.format(HttpUrlSetting.REQ_AD, HttpHelper.getEncodeValue((jsonStr)));
        urlStr += ParameterInfoProducer.appendCommonParameter();
        // SDK版本号
        urlStr += "&svr=" + HjConfig.SDK_VERSION;
        return urlStr;
    }

    @Override
    protected byte[] getEntity() {
        // A GET request, so the body is empty.
        return new byte[0];
    }

}
