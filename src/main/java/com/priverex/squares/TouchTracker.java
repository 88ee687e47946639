/*
 * Keeps, for each pointer id below pointerCount, the latest and the prior position of that finger
 * from a stream of MotionEvents. From these it derives per-finger movement and the vector between
 * two fingers. update must run for each event before the queries. It copies current into previous
 * before taking the new position, so the pair describes the last step. Empty slots are null: the
 * single-point queries give a zero vector for them, while the two-point vectors throw.
 */
package com.priverex.squares;

import android.view.MotionEvent;

public class TouchTracker {
  private final int pointerCount;

  private final Vector2D[] currentPoints;
  private final Vector2D[] previousPoints;

  public TouchTracker(int pointerCount) {
    this.pointerCount = pointerCount;
    this.currentPoints = new Vector2D[pointerCount];
    this.previousPoints = new Vector2D[pointerCount];
  }

  /**
   * Gives the vector from p1 to p2; for example, p1 (10, 20) and p2 (40, 60) give (30, 40).
   */
  private static Vector2D between(Vector2D p1, Vector2D p2) {
    if (p1 == null || p2 == null)
      throw new RuntimeException("can't do this on nulls");
    return Vector2D.subtract(p2, p1);
  }

  public int activePointerCount() {
    int count = 0;

    for (Vector2D cp : currentPoints) {
      if (cp != null)
        count++;
    }

    return count;
  }

  public Vector2D currentPoint(int pointer) {
    return currentPoints[pointer] != null ? currentPoints[pointer]
        : new Vector2D();
  }

  /**
   * When either finger has no prior position, both ends fall back to current positions. A newly
   * added second finger therefore matches currentVector, so the view sees no change in scale or
   * rotation.
   */
  public Vector2D previousVector(int pointer1, int pointer2) {
    Vector2D start = previousPoints[pointer1] != null
        && previousPoints[pointer2] != null ? previousPoints[pointer1]
        : currentPoints[pointer1];
    Vector2D end = previousPoints[pointer1] != null
        && previousPoints[pointer2] != null ? previousPoints[pointer2]
        : currentPoints[pointer2];
    return between(start, end);
  }

  public void update(MotionEvent motionEvent) {
    final int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
    // The upper bits of the action carry the index of the pointer that went up, and that index is
    // used directly as the slot number.
    final int pointerIndex = motionEvent.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;

    switch (action) {
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_UP: {
        currentPoints[pointerIndex] = null;
        previousPoints[pointerIndex] = null;
        break;
      }
      default: {
        for (int i = 0; i < pointerCount; i++) {
          // Only the first pointerCount entries of the event are read, and only ids below
          // pointerCount have a slot.
          if (i < motionEvent.getPointerCount() && motionEvent.getPointerId(i) < pointerCount) {
            final int pointerId = motionEvent.getPointerId(i);
            final Vector2D newPos = new Vector2D(motionEvent.getX(i),
                motionEvent.getY(i));

            if (currentPoints[pointerId] == null) {
              currentPoints[pointerId] = newPos;
            } else {
              if (previousPoints[pointerId] != null) {
                previousPoints[pointerId]
                    .setFrom(currentPoints[pointerId]);
              } else {
                previousPoints[pointerId] = new Vector2D(
                    currentPoints[pointerId]);
              }

              // positions that jump 64 px or more are ignored
              float delta = Vector2D.subtract(currentPoints[pointerId],
                  newPos).length();
              // Example: a finger at (10, 10) reported at (80, 10) has moved 70 px, so current
              // stays (10, 10). Since previous was just copied from current, the finger's delta
              // for this event is zero.
              if (delta < 64)
                currentPoints[pointerId].setFrom(newPos);
            }
          } else if (motionEvent.findPointerIndex(i) == -1) {
            // Slots are kept by pointer id: the slot of an id that the event no longer holds is cleared.
            currentPoints[i] = null;
            previousPoints[i] = null;
          }
        }

        break;
      }
    }
  }

  public Vector2D previousPoint(int pointer) {
    return previousPoints[pointer] != null ? previousPoints[pointer]
        : new Vector2D();
  }

  public Vector2D currentVector(int pointer1, int pointer2) {
    return between(currentPoints[pointer1], currentPoints[pointer2]);
  }

  public boolean hasPointer(int pointer) {
    return currentPoints[pointer] != null;
  }

  public Vector2D pointerDelta(int pointer) {
    if (hasPointer(pointer)) {
      Vector2D previous = previousPoints[pointer] != null ? previousPoints[pointer]
          : currentPoints[pointer];
      Vector2D current = currentPoints[pointer];
      return Vector2D.subtract(current, previous);
    }
    return new Vector2D();
  }
}
