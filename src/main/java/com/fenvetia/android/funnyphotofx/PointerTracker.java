/*
 * Keeps the latest and previous positions of up to pointerCount touch pointers, using each pointer
 * id as an array index, so ids must be below pointerCount. trackEvent must be called with each
 * MotionEvent before the getters are read, as ImageTouchView does. The getters then give each
 * pointer's delta and the vector between two pointers. A slot counts as active while its
 * downPoints entry is non-null.
 */
package com.fenvetia.android.funnyphotofx;

import android.view.MotionEvent;

public class PointerTracker {

    private final int pointerCount;
    /**
     * Despite the name, this holds each pointer's most recent accepted position.
     */
    private final Vector2D[] downPoints;
    private final Vector2D[] prevPoints;

    public PointerTracker(int pointerCount) {
        this.pointerCount = pointerCount;
        this.downPoints = new Vector2D[this.pointerCount];
        this.prevPoints = new Vector2D[this.pointerCount];
    }

    public boolean isActive(int pointer) {
        return (this.downPoints[pointer] != null);
    }

    public int countActive() {
        int count = 0;

        for (Vector2D v : downPoints) {
            if (v != null) {
                count++;
            }
        }

        return count;
    }

    public Vector2D getDelta(int pointer) {
        Vector2D result = null;

        if (isActive(pointer)) {
            // With no previous point yet the delta is zero, and an inactive pointer also yields a
            // zero vector.
            Vector2D prevPoint = prevPoints[pointer] != null ? prevPoints[pointer]
                    : downPoints[pointer];

            result = Vector2D.subtract(downPoints[pointer], prevPoint);
        } else {
            result = new Vector2D();
        }

        return result;
    }

    private static Vector2D vectorBetween(Vector2D v0, Vector2D v1) {
        if (v0 == null || v1 == null) {
            throw new RuntimeException("can't do this on nulls");
        }

        // The result points from v0 to v1.
        return Vector2D.subtract(v1, v0);
    }

    public Vector2D getDown(int pointer) {
        return downPoints[pointer] != null ? downPoints[pointer]
                : new Vector2D();
    }

    public Vector2D getPrev(int pointer) {
        return prevPoints[pointer] != null ? prevPoints[pointer]
                : new Vector2D();
    }

    public Vector2D getDownVector(int p0, int p1) {
        return vectorBetween(downPoints[p0], downPoints[p1]);
    }

    public Vector2D getVector(int p0, int p1) {
        // Falls back to the current positions until both pointers have a previous one.
        return (this.prevPoints[p0] != null && this.prevPoints[p1] != null) ? vectorBetween(
                this.prevPoints[p0], this.prevPoints[p1]) : vectorBetween(
                this.downPoints[p0], this.downPoints[p1]);
    }

    public void trackEvent(MotionEvent event) {
        final int action = (event.getAction() & MotionEvent.ACTION_MASK);

        boolean removePointerHistory = action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_UP;

        if (removePointerHistory) {
            // The pointer index sits in the action's high bits. It is turned into an id, and that
            // pointer's slots are cleared.
            int removeIndex = event.getPointerId(event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            downPoints[removeIndex] = null;
            prevPoints[removeIndex] = null;
        } else {
            for (int pointer = 0; pointer < pointerCount; pointer++) {
                if (pointer < event.getPointerCount()) {
                    int pointerId = event.getPointerId(pointer);
                    Vector2D currentPoint = new Vector2D(event.getX(pointer),
                            event.getY(pointer));

                    if (downPoints[pointerId] == null) {
                        downPoints[pointerId] = currentPoint;
                    } else {
                        if (prevPoints[pointerId] != null) {
                            // Before the new point is stored, the old current point becomes the
                            // previous one. On the first move, previous starts equal to the new
                            // point, so that first delta is zero.
                            prevPoints[pointerId].set(downPoints[pointerId]);
                        } else {
                            prevPoints[pointerId] = new Vector2D(currentPoint);
                        }

                        Vector2D prevDiff = Vector2D.subtract(downPoints[pointerId],
                                currentPoint);

                        // A move of 64 pixels or more from the stored point is ignored. For
                        // example, a 70-pixel jump leaves the point in place and gives a zero
                        // delta.
                        if (prevDiff.length() < 8.0f * 8.0f) {
                            downPoints[pointerId].set(currentPoint);
                        }
                    }
                } else {
                    // Slots past the event's pointer count are cleared.
                    downPoints[pointer] = null;
                    prevPoints[pointer] = null;
                }
            }
        }
    }
}
