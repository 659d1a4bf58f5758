/*
 * Passes every Message that reaches a MyHandler to its IHandlerIntent on the main thread,
 * whichever thread sent the message.
 */
package com.mirobex.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 主线程Handler：消息交给 IHandlerIntent 处理
 */
public class HandlerUtils {

    public interface IHandlerIntent {
        void handlerIntent(Message msg);
    }

    public static class MyHandler extends Handler {
        private IHandlerIntent handlerIntent;

        public MyHandler(IHandlerIntent handlerIntent) {
            // Bound to the main looper, so a MyHandler built on any thread still runs
            // handleMessage on the UI thread.
            super(Looper.getMainLooper());
            this.handlerIntent = handlerIntent;
        }

        @Override
        public void handleMessage(Message msg) {
            handlerIntent.handlerIntent(msg);
        }
    }
}
