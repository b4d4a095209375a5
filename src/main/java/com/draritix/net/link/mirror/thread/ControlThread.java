package com.draritix.net.link.mirror.thread;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import com.draritix.net.link.util.LogUtil;

/**
 * Injects the head unit's touches into the phone's screen. A message with what 0 carries the
 * MotionEvent; injection waits for the event to be handled, so it runs on this thread, not the
 * main one.
 */
public class ControlThread extends Thread {
    public Handler controlHandler;

    private Instrumentation instrumentation = new Instrumentation();

    @SuppressLint("HandlerLeak")
    @Override
    public void run() {
        Looper.prepare();
        controlHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        inject((MotionEvent) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
        Looper.loop();
    }

    private void inject(MotionEvent event) {
        try {
            instrumentation.sendPointerSync(event);
        } catch (RuntimeException e) {
            // Another app's window takes injected events only with INJECT_EVENTS.
            LogUtil.e("inject touch: " + e.toString());
        }
    }
}
