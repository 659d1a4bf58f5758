/*
 * Holds version details as public fields with accessors and is Serializable. The numeric fields
 * are boxed Integer, so each stays null until set, and callers that unbox them into int must
 * handle that null.
 */
package com.telrevia.bean;

import java.io.Serializable;

/**
 * 版本信息
 */
public class  AppVersion implements Serializable{

	
	/**
	 * The value is fixed explicitly, so deserialization matches on it rather than on one computed
	 * from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	public Integer versioncode;

	public String versionname;

	public String descript;

	public Integer ostype;

	public String url;

	public Integer forced;
	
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

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public Integer getOstype() {
		return ostype;
	}

	public void setOstype(Integer ostype) {
		this.ostype = ostype;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Integer getForced() {
		return forced;
	}

	public void setForced(Integer forced) {
		this.forced = forced;
	}

}
