/*
 * Serializable bean describing one client version: type, remark, numeric version code, version
 * name, download address and a force-update flag. Each field is public with a matching getter and
 * setter that store and return it unchanged.
 */
package com.telrevia.bean;

import java.io.Serializable;

public class Versionbean implements Serializable{
    private static final long serialVersionUID = 1L;
    public String clienttype;           // 客户端类型
    public String remark;             // 说明
    /**
     * Boxed Integer, so null stands for an unset code; comparing two codes needs a null check
     * before unboxing.
     */
    public Integer versioncode;         // 版本号
    public String versionname;          // 版本名称
    public String downloadaddress;      // 下载地址
    /**
     * Also an Integer, not a boolean; this class does not fix which values mean forced.
     */
    public Integer forcerenew;          // 是否强制更新

    public String getClienttype() {
        return clienttype;
    }

    public void setClienttype(String clienttype) {
        this.clienttype = clienttype;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(Integer versioncode) {
        this.versioncode = versioncode;
    }

    public String getVersionname() {
        return versionname;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }

    public String getDownloadaddress() {
        return downloadaddress;
    }

    public void setDownloadaddress(String downloadaddress) {
        this.downloadaddress = downloadaddress;
    }

    public Integer getForcerenew() {
        return forcerenew;
    }

    public void setForcerenew(Integer forcerenew) {
        this.forcerenew = forcerenew;
    }
}
