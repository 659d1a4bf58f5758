/*
 * AsyncTask base holding a result status, an error message and an optional start, finish and error
 * callback.
 */
package com.telrevia.base;

import android.os.AsyncTask;

import com.telrevia.utils.StringUtils;

/**
 * thread
 *
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {
    public static final String ERROR_MSG = "请求异常,请检查网络!";
    public String msg;// 异常信息
    public String type;// 状态标志1:成功 其他:失败

    public String getMsg() {
        // Falls back to the network-error text when msg is null or blank.
        return StringUtils.isNotBlank(msg) ? msg : ERROR_MSG;
    }

    public boolean isOk() {
        // Only the string "1" counts as success; null or any other value is failure.
        return "1".equals(type);
    }

    public interface OverOperateInter {
        public void onPreExecute();

        public void onPostExecute(Object... posts);

        public void onError(String msg);
    }

    public OverOperateInter inter;
}
