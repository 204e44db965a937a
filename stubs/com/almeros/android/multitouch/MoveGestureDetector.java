/*
 * Stand-in for the multitouch gesture library, which is not served here. It reports how far the
 * focus point (the mean of the fingers down) moved since the last touch event.
 */
package com.almeros.android.multitouch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveGestureDetector {

    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);

        boolean onMoveBegin(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    private final OnMoveGestureListener listener;
    private final PointF focusDelta = new PointF();
    private PointF focus;
    private boolean inProgress;

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (inProgress) {
                listener.onMoveEnd(this);
            }
            inProgress = false;
            focus = null;
            return true;
        }

        PointF current = focusOf(event);
        if (action == MotionEvent.ACTION_DOWN) {
            inProgress = listener.onMoveBegin(this);
        } else if (action == MotionEvent.ACTION_MOVE && inProgress && focus != null) {
            focusDelta.set(current.x - focus.x, current.y - focus.y);
            listener.onMove(this);
        }
        // A finger going down or up moves the mean without the hand moving, so the next delta
        // starts from the new focus.
        focus = current;
        return true;
    }

    public PointF getFocusDelta() {
        return focusDelta;
    }

    private static PointF focusOf(MotionEvent event) {
        int skipIndex = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        return count > 0 ? new PointF(sumX / count, sumY / count) : new PointF();
    }
}
