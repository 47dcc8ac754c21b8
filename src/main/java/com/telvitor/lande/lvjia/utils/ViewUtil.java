/*
 * Gives touched views visual press feedback by installing an OnTouchListener on each view passed
 * in, replacing any listener already set. The first helper dims only the background drawable and
 * the second dims the whole view. Both restore full opacity on release or cancel.
 */
package com.telvitor.lande.lvjia.utils;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * View工具类
 * */

public class ViewUtil {
    /**
     * 触摸View后View背景透明度改变
     * */
    public static void touchToChangeViewBg(View... views) {
        for (View view : views) {
            final Drawable bg = view.getBackground();
            // Views without a background are skipped and get no listener.
            if (bg != null) {
                // mutate gives this view its own drawable state, so setAlpha does not dim other
                // views that share the same background resource.
                bg.mutate();
                view.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                bg.setAlpha(200);
                                break;
                            case MotionEvent.ACTION_UP:
                                bg.setAlpha(255);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                bg.setAlpha(255);
                                break;
                        }
                        // Returning false leaves the event unconsumed, so the view's own click and
                        // press handling still runs.
                        return false;
                    }
                });
            }
        }
    }

    public static void touchChangeView(View... views) {
        for (View v : views) {
            v.setOnTouchListener(new View.OnTouchListener() {

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 触点按下,  
                            v.setAlpha(0.5f);
                            break;
                        case MotionEvent.ACTION_UP:
                            v.setAlpha(1f);
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            v.setAlpha(1f);
                            break;
                    }
                    return false;
                }
            });
        }
    }


}
