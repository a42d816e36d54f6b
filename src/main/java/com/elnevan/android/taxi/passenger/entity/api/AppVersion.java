/*
 * Describes the newest app release reported by the server. Through compareVersion, it decides
 * whether the installed version needs no update (0), may update (1) or must update (2).
 * APP_UPDATE_FORCE is 1 << 1, which equals the literal 2 that compareVersion returns.
 */
package com.elnevan.android.taxi.passenger.entity.api;

import com.mivarex.utils.data.StringUtils;

public class AppVersion {
    public   static final int APP_UPDATE_NO = 0;		//  不需要更新
    public   static final int APP_UPDATE_NEED = 1;	//  需要更新
    public static final int APP_UPDATE_FORCE = 1 << 1; //  强制更新

    private String VersionNo;	// 版本号
    private String Introductions;	//描述
    private String PlatForm; 		// 平台
    private String DownloadHttp;	//下载地址
    private String FileSize;		//文件大小
    private String IsUpdate;		//是否强制更新 1：强制

    /**
     * 比较当前版本号
     *
     * @param version
     *            当前版本号
     *
     * @return (1:需要更新,0：不需要更新，2：强制更新)
     */
    public int compareVersion(String version) {
        // IsUpdate "1" overrides any version comparison. IsUpdate must hold an integer, because
        // null or non-numeric text makes parseInt throw NumberFormatException.
        if (Integer.parseInt(this.IsUpdate) == 1) {
            return 2;
        } else {
            int result = APP_UPDATE_NEED;
            // 逐段比较服务器版本号和当前版本号
            if(! StringUtils.isEmpty(VersionNo)){
                String[] v1 = version.split("\\.");
                String[] v2 = VersionNo.split("\\.");

                // The first part that differs decides the result. Server 2.1.0 against installed
                // 2.0.9 returns 1 at the second part. Server 2.0.9 against installed 2.1.0 breaks
                // at the second part and returns 0.
                for (int i = 0; i < 3; i++) {
                    int i1 =  Integer.parseInt(v2[i]);
                    int i2 = Integer.parseInt(v1[i]);
                    if ( i1 > i2) {
                        return  result;
                    } else if (i1 < i2){
                        break;
                    }
                }
            }
            // Reached when VersionNo is empty by StringUtils.isEmpty, when the installed version
            // is higher at the first differing part, or when all three parts are equal.
            return APP_UPDATE_NO;
        }
    }

    public void setVersionNo(String VersionNo) {
        this.VersionNo = VersionNo;
    }

    public void setIntroductions(String Introductions) {
        this.Introductions = Introductions;
    }

    public void setPlatForm(String PlatForm) {
        this.PlatForm = PlatForm;
    }

    public void setDownloadHttp(String DownloadHttp) {
        this.DownloadHttp = DownloadHttp;
    }

    public void setFileSize(String FileSize) {
        this.FileSize = FileSize;
    }

    public void setIsUpdate(String IsUpdate) {
        this.IsUpdate = IsUpdate;
    }

    public String getVersionNo() {
        return VersionNo;
    }

    public String getIntroductions() {
        return Introductions;
    }

    public String getPlatForm() {
        return PlatForm;
    }

    public String getDownloadHttp() {
        return DownloadHttp;
    }

    public String getFileSize() {
        return FileSize;
    }

    public String getIsUpdate() {
        return IsUpdate;
    }
}
