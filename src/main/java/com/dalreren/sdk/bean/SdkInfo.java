package com.dalreren.sdk.bean;

import com.dalreren.sdk.jni.DalreRenJni;

/**
 * SDK 信息类
 */
public class SdkInfo {
    private String jarVersion = "1.2.14"; // Jar 版本
    /**
     * This initializer runs for every new SdkInfo, so each construction calls into DalreRenJni. All
     * three values can be overwritten later through the setters.
     */
    private String soVersion = DalreRenJni.getmInstance().version(); // So 版本
    private String releaseTime = "2020-04-07";  // 发布时间

    public String getJarVersion() {
        return jarVersion;
    }

    public void setJarVersion(String jarVersion) {
        this.jarVersion = jarVersion;
    }

    public String getSoVersion() {
        return soVersion;
    }

    public void setSoVersion(String soVersion) {
        this.soVersion = soVersion;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }
}
