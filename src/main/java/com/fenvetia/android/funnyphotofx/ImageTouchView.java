/*
 * Shows a photo clipped to a frame, which the user drags with one finger and pinches or twists
 * with two. onTouch feeds each event to a PointerTracker and updates position, scale and rotation,
 * and onDraw rebuilds the matrix from those three values. The blurred background and the frame
 * overlay come from static EffectActivity fields and are drawn below and above the photo.
 */
package com.fenvetia.android.funnyphotofx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class ImageTouchView extends View implements View.OnTouchListener {

    private Matrix matrix = new Matrix();

    private Vector2D position = new Vector2D();
    private float scale = 1.0f;
    private float rotation = 0.0f;

    private PointerTracker pointers = new PointerTracker(2);
    private boolean initialized = false;

    private Vector2D pointer0Current = null;
    private Vector2D pointer1Current = null;
    private Vector2D pointer0Previous = null;
    private Vector2D pointer1Previous = null;

    private RectF bounds = null;
    Path clipPath = null;
    Paint paint = null;
    private Bitmap bitmap;
    private final int bitmapWidth;
    private final int bitmapHeight;

    float width;
    float height;
    float centerX;
    float centerY;

    public ImageTouchView(Context context, Bitmap bitmap, RectF frameBounds) {
        super(context);

        this.bitmap = bitmap;

        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        bounds = new RectF();
        bounds.left = frameBounds.left;
        bounds.top = frameBounds.top;
        bounds.right = frameBounds.right;
        bounds.bottom = frameBounds.bottom;

        width = bounds.right - bounds.left;
        height = bounds.bottom - bounds.top;
        centerX = bounds.left + width / 2.0f;
        centerY = bounds.top + height / 2.0f;

        clipPath = new Path();
        paint = new Paint();

        setOnTouchListener(this);
    }

    private static float toDegrees(float radians) {
        return (float) (radians * 180.0d / Math.PI);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Position is set only on the first draw. Touches that arrive earlier move it from (0, 0),
        // and that movement is then overwritten.
        if (!this.initialized) {
            position.set(centerX, centerY);

            initialized = true;
        }

        if (EffectActivity.blurredImage != null) {
            canvas.drawBitmap(EffectActivity.blurredImage, 0, 0, null);
        }

        // save and restore limit the clip to the photo, so the frame overlay drawn afterwards is
        // not clipped.
        canvas.save();

        matrix.reset();
        // Order matters: centre the bitmap on the origin, rotate and scale around that centre,
        // then move it to position. Example: a 200x100 bitmap at scale 2 with no rotation and
        // position (300, 400) moves its top-left corner to (-100, -50), then (-200, -100), then
        // (100, 300).
        matrix.postTranslate(-bitmapWidth / 2.0f, -bitmapHeight / 2.0f);
        matrix.postRotate(toDegrees(rotation));
        matrix.postScale(scale, scale);
        matrix.postTranslate(position.getX(), position.getY());

        if (EffectActivity.frameFlag) {
            float rWidth = bounds.right - bounds.left;
            float rCenterY = bounds.top + (bounds.bottom - bounds.top) / 2;
            float rHeight = bounds.bottom - bounds.top;
            float rCenterX = bounds.left + rWidth / 2;

            // The circle's radius is half the frame height, so a frame wider than it is tall is
            // clipped at its sides.
            clipPath.addCircle(rCenterX, rCenterY, rHeight / 2, Path.Direction.CCW);
        } else {
            clipPath.addRect(bounds, Path.Direction.CCW);
        }

        canvas.clipPath(clipPath);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restore();

        if (EffectActivity.frameImage != null) {
            canvas.drawBitmap(EffectActivity.frameImage, 0, 0, null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        pointer0Current = null;
        pointer1Current = null;
        pointer0Previous = null;
        pointer1Previous = null;

        // Any throwable is swallowed, such as vectorBetween's exception when a pointer slot is
        // empty, so a bad event only skips one update.
        try {
            pointers.trackEvent(event);

            if (pointers.countActive() == 1) {
                pointer0Current = pointers.getDown(0);
                pointer0Previous = pointers.getPrev(0);
                position.add(pointers.getDelta(0));
            } else if (pointers.countActive() == 2) {
                pointer0Current = pointers.getDown(0);
                pointer0Previous = pointers.getPrev(0);
                pointer1Current = pointers.getDown(1);
                pointer1Previous = pointers.getPrev(1);

                Vector2D downVector = pointers.getDownVector(0, 1);
                Vector2D prevVector = pointers.getVector(0, 1);

                float downLength = downVector.length();
                float prevLength = prevVector.length();

                if (prevLength != 0.0f) {
                    // Scale is multiplied by the change in finger distance, so going from 100 to
                    // 120 pixels gives times 1.2. A zero previous distance is skipped to avoid
                    // dividing by zero.
                    scale = (downLength / prevLength) * scale;
                }

                // getAngle here returns the previous angle minus the current one, so subtracting
                // it turns the photo by as much as the line between the fingers turned. If that
                // line goes from 0 to 0.1 rad, rotation grows by 0.1.
                rotation = rotation - Vector2D.getAngle(downVector, prevVector);
            }

            invalidate();
        } catch (Throwable t) {
            // touch errors are ignored
        }

        // Returning true consumes every event, which keeps the following move and up events coming
        // to this listener.
        return true;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }
}
