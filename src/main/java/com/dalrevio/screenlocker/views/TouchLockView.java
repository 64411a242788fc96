/*
 * Passes every touch on the lock to a gesture detector and consumes it, so only a double tap acts,
 * by calling stopLocker on the owning service.
 */
package com.dalrevio.screenlocker.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dalrevio.screenlocker.services.LockerService;

/**
 * The lock: a transparent view that takes every touch. A double tap stops the LockerService that
 * created it.
 */
public class TouchLockView extends View {

    private final GestureDetector gestureDetector;

    public TouchLockView(final Context context, WindowManager windowManager) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // The context must be the LockerService itself, or the cast fails on the double tap.
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                ((LockerService) context).stopLocker();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Consuming even ignored events keeps each gesture's later events coming here.
        return true;
    }
}
