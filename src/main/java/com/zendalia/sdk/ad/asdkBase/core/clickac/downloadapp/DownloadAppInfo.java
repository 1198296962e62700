/*
 * Holds one app download's id, url, size, name and package name, plus the ad it came from. The
 * url-and-size constructor fills every field: a random UUID as id, the MD5 of the url as name,
 * and, because no package name is given, one derived from that id. readPackageName can later
 * replace the package name with the one read from the downloaded archive.
 */
package com.zendalia.sdk.ad.asdkBase.core.clickac.downloadapp;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zendalia.sdk.ad.asdkBase.common.AbsHjAd;
import com.zendalia.sdk.ad.asdkBase.common.utils.HjUIUtils;
import com.zendalia.sdk.ad.asdkBase.common.utils.KeyUtil;

import java.util.UUID;

/**
 * Describes one app to download. The name becomes the downloaded file's base name and the key of
 * its cached total size in DownloadInfo.
 */
public class DownloadAppInfo {
    private String id;
    private String name;
    private long size;
    private String url;
    private String packageName;
    /**
     * Set when setPackageName got an empty value and used the MD5 of the id instead, so the
     * package name is not a real one; nothing here clears it again.
     */
    public boolean packageNameGenerated;
    public AbsHjAd.Ad ad;

    public DownloadAppInfo() {
    }

    public DownloadAppInfo(String url, long size) {
        setId(UUID.randomUUID().toString());
        setUrl(url);
        // Must follow setId: a null name makes setPackageName hash the id set just above.
        setPackageName(null);
        setName(KeyUtil.getMD5(url));
        setSize(size);
        ad = new AbsHjAd.Ad();
    }

    /**
     * Only the ad is set; id, url, name and package name stay null, and size stays zero.
     */
    public DownloadAppInfo(AbsHjAd.Ad ad) {
        this.ad = ad;
    }

    public String getId() {
        return id;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        // Null and empty both count as missing.
        if (!TextUtils.isEmpty(packageName)) {
            this.packageName = packageName;
        } else {
            packageNameGenerated = true;
            this.packageName = KeyUtil.getMD5(id);
        }
    }

    /**
     * 根据文件路径读取包名并设置
     *
     * @param path 文件路径
     */
    public void readPackageName(String path) {
        // If the archive at path can't be parsed, getPackageArchiveInfo returns null and the
        // current package name and flag are left unchanged.
        PackageManager pm = HjUIUtils.getContext().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            packageName = info.applicationInfo.packageName;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
