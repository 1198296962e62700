/*
 * Shared constants: the AdType enum, whose numeric type is what AbsHjAd passes to the controller,
 * plus integer codes for close reasons, error reports and tracker events. AbsHjAd checks
 * EroType.INVALID_ID to tell a duplicate slot id apart from other errors.
 */
package com.zendalia.sdk.ad.asdkBase.common;

/**
 * 类描述 ：常量池
 */
public interface ConstantPool {

    String DEX_UPDATE_SWICH = "dex_update_swich";

    /**
     * 广告类型
     */
    enum AdType {
        BANNER("横幅广告", 1), SPLASH("开屏广告", 2), INSERT("插屏广告", 3), NATIVE("原生广告", 4),API("API广告", 5);
        private String name;
        private int type;

        AdType(String name, int type) {

            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        /**
         * Linear search over values() that returns null when no type matches, e.g. 3 gives INSERT
         * and 6 gives null, so callers must check the result.
         */
        public static AdType getAdTypeByType(int type) {
            for (AdType t : AdType.values()) {
                if (t.getType()==type)
                    return t;
            }
            return null;
        }
    }

    String STATE_OK = "Ok";

    /**
     * 关闭广告类型
     */
    interface CloseType {
        /**
         * The other codes are offsets from AUTO: USER is 2, VIEW_DETACH 3, EORRO 4 and CLICKED 5.
         */
        int AUTO = 0;
        int USER = AUTO + 2;      // 主动关闭
        int VIEW_DETACH = AUTO + 3;     //当 adView 被 detach 时关闭
        int EORRO = AUTO + 4;     // 广告展示出错、下载模式对应guide.apk 被删等。广告被迫关闭，会上报监测
        int CLICKED = AUTO + 5;   //点击后关闭
    }

    /**
     * 广告错误类型上报
     */
    interface EroType {
        //AdError ero
        int EXCEPTION = -1;
        int LOAD_AD_TIMEOUT = -2;
        int RENDER_AD_TIMEOUT = -3;
        int RENDER_FAILE = -4;
        int AD_SHOW_FAILE = -5;
        int ADTYPE_NOT_SUPPORT = -6;
        int BACK_EMPTY = -7;
        int DOWNLOAD_FAILD = -8;
        int OPEN_APP_FAILD = -9;
        int BAD_TRACK = -10;

        int NEED_REPORT = -1024;

        int WITHOUT_NET = -1280;
        int PARAMS_ERO = -1281;
        int INVALID_ID = -1282;

        int INSTALL_FAILD = -819;
        int START_FAILD = -820;
    }

    /**
     * 监测上报类型
     */
    interface TrackerType {
        int DISPALY = 0;//上报展示
        int CLICK = 1; //上报点击
        int S_DOWNLOAD = 2; //上报开始下载
        int DOWNLOADED = 3; //上报下载完成
        int INSTALLED = 4; //上报安装完成
        int OPEN = 5; //上报打开app
        int REPORT_SULTE = 6; //打开app 以后  调用 返回数据上报
    }

}
