package com.telrevia.view;

import com.telrevia.bean.SysDataEnum;

/**
 * 数据同步回调
 */
public interface ICallback {
	/**
	 * 同步进度：type 为正在同步的数据，objs[0]（可无）为进度说明
	 */
	void onProcess(SysDataEnum type, Object... objs);

	/**
	 * 同步结束：objs[0] 为 Boolean 同步结果
	 */
	void onEnd(Object... objs);

	/**
	 * 把结果回传给调用方：objs[0] 为 Boolean 同步结果
	 */
	void onCallback(Object... objs);
}
