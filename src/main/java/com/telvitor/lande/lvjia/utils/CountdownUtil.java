/*
 * Posts a MSG_COUNTDOWN message to the given Handler once a second from a Timer thread, with arg1
 * counting down from 60.
 */
package com.telvitor.lande.lvjia.utils;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownUtil {
    public static final int MSG_COUNTDOWN = 1000;

    private Handler handler = null;
    private Timer mCountdownTimer = null;

    public CountdownUtil(Handler handler) {
        this.handler = handler;
    }

    public void startCountdownTimer() {
        if(mCountdownTimer == null) {
            mCountdownTimer = new Timer();
            // The first message goes out at once, and the count runs past 0 into negatives until
            // the caller stops the timer; a restart builds a new task that begins at 60 again.
            mCountdownTimer.schedule(new CountdownTask(), 0, 1000);
        }
    }

    public void stopCountdownTimer() {
        if(mCountdownTimer != null) {
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
    }

    private class CountdownTask extends TimerTask {
        private int seconds = 60;

        public CountdownTask(){ }

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = MSG_COUNTDOWN;
            msg.arg1 = seconds--;
            handler.sendMessage(msg);
        }
    }
}
