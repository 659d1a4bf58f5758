package com.telrevia.base;

import android.content.Context;

import com.telrevia.bean.IDialogEvent;

/**
 * Receives a dialog selection along with the context it was made in.
 */
public interface IDialogListener {
	/**
	 * event 需要实现的接口 ,参数 数据源
	 * @param context
	 * @param event
	 * @param params
	 */
	void onSelect(Context context, IDialogEvent event, Object... params);

}
