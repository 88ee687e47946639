/*
 * Feeds synthetic MotionEvents into the square editor's BitmapTransformView and into a
 * TouchTracker. The view's private translation, scale and rotation are read through Support.field
 * to check drags, pinches, turns and the hand-over when one finger lifts. touch and touchFrom
 * build multi-pointer events from flat x, y pairs. A last test checks Vector2D's angle and
 * normalize.
 */
package com.priverex.squares;

import static org.junit.Assert.assertEquals;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.priverex.squares.activities.ShapeSecondActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {
    /** A touch event with one pointer per (x, y) pair; pointer ids are 0, 1, ... */
    private static MotionEvent touch(int action, float... xy) {
        return touchFrom(0, action, xy);
    }

    /** The same, with pointer ids firstId, firstId + 1, ... */
    private static MotionEvent touchFrom(int firstId, int action, float... xy) {
        // xy holds x0, y0, x1, y1 and so on, so an odd trailing value is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = firstId + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are 0, pressure and size are 1, and all the other fields are 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * ACTION_POINTER_DOWN with pointer index 1 packed into the index bits, meaning the second
     * pointer went down.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN
            | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void oneFingerDragsTwoFingersPinchAndTurn() throws Exception {
        ShapeSecondActivity activity = Support.openSquare(Support.writeJpeg("touch.jpg", 200, 200));
        BitmapTransformView view = (BitmapTransformView)
                ((ViewGroup) activity.findViewById(R.id.imageview_frame)).getChildAt(0);
        // The test keeps this object and reads it again after each event, so it expects the view
        // to update translation in place.
        Vector2D position = (Vector2D) Support.field(view, "translation");
        float x = position.getX();
        float y = position.getY();

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 90));
        // Moving from 100,100 to 130,90 should shift the image by (30, -10).
        assertEquals(x + 30, position.getX(), 0.001);
        assertEquals(y - 10, position.getY(), 0.001);

        view.dispatchTouchEvent(touch(SECOND_DOWN, 130, 90, 230, 90));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 90, 280, 90));
        // The pointers' distance grows from 100 (130 to 230) to 150 (130 to 280), so the scale is
        // 150/100 = 1.5.
        assertEquals(1.5f, (Float) Support.field(view, "scale"), 0.001);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 90, 280, 140));
        // The second finger rises 50 px while 150 px to the side, turning the pair by atan2(50,
        // 150) radians. The first finger did not move, so x must stay where the drag left it.
        assertEquals(Math.atan2(50, 150), (Float) Support.field(view, "rotation"), 0.001);
        assertEquals(x + 30, position.getX(), 0.001);

        // the first finger lifts: the second one drags on
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 130, 90, 280, 140));
        x = position.getX();
        // After the lift only pointer id 1 remains, now at index 0. The first MOVE gives it a
        // start point, and the second moves it 20 px.
        view.dispatchTouchEvent(touchFrom(1, MotionEvent.ACTION_MOVE, 280, 140));
        view.dispatchTouchEvent(touchFrom(1, MotionEvent.ACTION_MOVE, 300, 140));
        assertEquals(x + 20, position.getX(), 0.001);
    }

    @Test
    public void trackerIgnoresFirstSamplesAndJumps() {
        TouchTracker tracker = new TouchTracker(2);
        // A pointer's first sample has no earlier point, so its delta is zero.
        tracker.update(touch(MotionEvent.ACTION_DOWN, 10, 10));
        assertEquals(0, tracker.pointerDelta(0).length(), 0);
        tracker.update(touch(MotionEvent.ACTION_MOVE, 20, 10));
        assertEquals(10, tracker.pointerDelta(0).getX(), 0);
        // A 64 px jump in one sample is expected to be dropped: the delta is zero and the current
        // point stays at 20.
        tracker.update(touch(MotionEvent.ACTION_MOVE, 84, 10)); // 64 px at once
        assertEquals(0, tracker.pointerDelta(0).length(), 0);
        assertEquals(20, tracker.currentPoint(0).getX(), 0);

        tracker.update(touch(SECOND_DOWN, 20, 10, 20, 50));
        // When the second pointer goes down, the current and previous vectors are expected to
        // match, so a new pair causes no jump in scale or angle.
        assertEquals(tracker.currentVector(0, 1).length(), tracker.previousVector(0, 1).length(), 0);
        tracker.update(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                20, 10, 20, 50));
        assertEquals(1, tracker.activePointerCount());
        tracker.update(touch(MotionEvent.ACTION_UP, 20, 10));
        assertEquals(0, tracker.activePointerCount());
    }

    @Test
    public void vectorAnglesAndNormalize() {
        Vector2D right = new Vector2D(2, 0);
        Vector2D down = new Vector2D(0, 3);
        assertEquals(Math.PI / 2, Vector2D.angle(right, down), 1e-6);
        assertEquals(-Math.PI / 2, Vector2D.angle(down, right), 1e-6);
        assertEquals(1, Vector2D.normalize(down).length(), 1e-6);
        // Normalizing the zero vector is expected to give length 0, not NaN, and an angle
        // involving a zero vector is 0.
        assertEquals(0, Vector2D.normalize(new Vector2D()).length(), 0);
        assertEquals(0, Vector2D.angle(new Vector2D(), right), 0);
    }
}
