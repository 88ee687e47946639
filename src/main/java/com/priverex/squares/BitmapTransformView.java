/*
 * Draws one bitmap that the user drags with one finger and pinches or twists with two. onTouch
 * passes each event to a TouchTracker, turns the reported motion into changes of translation,
 * scale and rotation, and calls invalidate. onDraw then rebuilds the matrix from those three
 * values on every draw.
 */
package com.priverex.squares;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class BitmapTransformView extends View implements View.OnTouchListener {
  private final Bitmap bitmap;
  private final int bitmapWidth;
  private final int bitmapHeight;
  private Matrix matrix = new Matrix();
  private Vector2D translation = new Vector2D();
  private float scale = 1.0f;
  private float rotation = 0.0f;
  private TouchTracker tracker = new TouchTracker(2);
  /**
   * The view has no size at construction, so the first draw places the bitmap's center at the
   * view's center.
   */
  private boolean hasInitializedCenter = false;

  public BitmapTransformView(Context context, Bitmap bitmap){
    super(context);
    this.bitmap = bitmap;
    bitmapWidth = bitmap.getWidth();
    bitmapHeight = bitmap.getHeight();
    this.setOnTouchListener(this);
  }

  private static float toDegrees(float radians) {
    return (float) (radians * 180.0 / Math.PI);
  }
  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (!hasInitializedCenter) {
      int width = getWidth();
      int height = getHeight();
      translation.set(width / 2, height / 2);
      hasInitializedCenter = true;
    }

    Paint paint = new Paint();
    matrix.reset();
    // The bitmap's center is moved to the origin first so that rotation and scale act about that
    // center; the last translate then puts the center at translation.
    matrix.postTranslate(-bitmapWidth / 2.0f, -bitmapHeight / 2.0f);
    matrix.postRotate(toDegrees(rotation));
    matrix.postScale(scale, scale);
    matrix.postTranslate(translation.getX(), translation.getY());
    canvas.drawBitmap(bitmap, matrix, paint);
  }


  @Override public boolean onTouch(View v, MotionEvent event) {
    try {
      tracker.update(event);

      if (tracker.activePointerCount() == 1) {
        // After one of two fingers lifts, the remaining finger may sit in slot 1, so the delta is
        // taken from whichever slot is held.
        translation.add(tracker.pointerDelta(tracker.hasPointer(0) ? 0 : 1));
      } else if (tracker.activePointerCount() == 2) {
        Vector2D current = tracker.currentVector(0, 1);
        Vector2D previous = tracker.previousVector(0, 1);

        float currentLength = current.length();
        float previousLength = previous.length();

        // Example: fingers 100 px apart on the previous event and 150 px apart now multiply scale
        // by 1.5. A zero previous distance is skipped.
        if (previousLength != 0) {
          scale *= currentLength / previousLength;
        }

        rotation -= Vector2D.angle(current, previous);
      }

      invalidate();
    } catch (Throwable e) {
      // errors while handling a touch are ignored
    }
    return true;
  }
}
