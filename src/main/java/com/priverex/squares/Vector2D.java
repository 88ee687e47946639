/*
 * Mutable 2D float vector. The static helpers return new vectors and leave their inputs unchanged,
 * while set, add and setFrom change this vector and return it for chaining.
 */
package com.priverex.squares;

public class Vector2D {
  public static float angle(Vector2D v1, Vector2D v2) {
    v1 = normalize(v1);
    v2 = normalize(v2);
    // Gives the radians from v1 to v2 as the difference of their atan2 angles. The result is not
    // wrapped, so it lies between -2π and 2π; for example, v1 (1, 0) and v2 (0, 1) give π/2. A
    // zero vector counts as angle 0.
    return (float) (Math.atan2(v2.y, v2.x) - Math.atan2(v1.y, v1.x));
  }

  public static Vector2D subtract(Vector2D v1, Vector2D v2) {
    return new Vector2D(v1.x - v2.x, v1.y - v2.y);
  }

  public static Vector2D normalize(Vector2D other) {
    final float length = other.length();
    if (length == 0)
      return new Vector2D();
    return new Vector2D(other.x / length, other.y / length);
  }

  private float x;
  private float y;

  public Vector2D() {

  }

  public Vector2D(float x, float y) {
    super();
    this.x = x;
    this.y = y;
  }

  public Vector2D(Vector2D v) {
    this.x = v.x;
    this.y = v.y;
  }
  public float length() {
    return (float) Math.sqrt(x * x + y * y);
  }

  public Vector2D set(float x, float y) {
    this.x = x;
    this.y = y;
    return this;
  }

  public Vector2D add(Vector2D b) {
    this.x += b.getX();
    this.y += b.getY();
    return this;
  }

  public float getX() {
    return x;
  }

  public Vector2D setFrom(Vector2D b) {
    this.x = b.getX();
    this.y = b.getY();
    return this;
  }

  public float getY() {
    return y;
  }

  @Override public String toString() {
    return String.format("(%.4f, %.4f)", x, y);
  }
}
