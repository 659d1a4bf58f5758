/*
 * A serializable triple of strings: store, key and value for one parameter. storeid has no
 * accessor and is set only through the three-argument constructor or the public field; the
 * no-argument constructor leaves all three null.
 */
package com.telrevia.bean;

import java.io.Serializable;

public class SystemParamsBean implements Serializable{
    public String storeid; //门店id
    public String keyid; //参数KEY
    public String keyvalue; //参数value

    public SystemParamsBean() {
    }

    public SystemParamsBean(String storeid, String keyid, String keyvalue) {
        this.storeid = storeid;
        this.keyid = keyid;
        this.keyvalue = keyvalue;
    }

    public String getKeyid() {
        return keyid;
    }

    public void setKeyid(String keyid) {
        this.keyid = keyid;
    }

    public String getKeyvalue() {
        return keyvalue;
    }

    public void setKeyvalue(String keyvalue) {
        this.keyvalue = keyvalue;
    }
}
