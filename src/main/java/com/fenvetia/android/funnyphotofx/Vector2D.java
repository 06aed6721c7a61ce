/*
 * Mutable 2D float vector. set and add change this instance and return it for chaining, while
 * subtract and normalize return new vectors.
 */
package com.fenvetia.android.funnyphotofx;

public class Vector2D {
    private float x, y;

    public Vector2D() {

    }

    public Vector2D(Vector2D v) {
        x = v.x;
        y = v.y;
    }

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    public Vector2D set(Vector2D v) {
        x = v.getX();
        y = v.getY();

        return this;
    }

    public Vector2D set(float newX, float newY) {
        this.x = newX;
        this.y = newY;

        return this;
    }

    public Vector2D add(Vector2D v) {
        x = x + v.getX();
        y = y + v.getY();

        return this;
    }

    public static Vector2D subtract(Vector2D v1, Vector2D v2) {
        return new Vector2D(v1.x - v2.x, v1.y - v2.y);
    }

    public static float getAngle(Vector2D v1, Vector2D v2) {
        Vector2D vNorm1 = normalize(v1);
        Vector2D vNorm2 = normalize(v2);

        // Gives the angle from v1 to v2 in radians. It is not wrapped, so it ranges over (-2π,
        // 2π). For example, (1, 0) to (0, 1) gives π/2.
        return (float) (Math.atan2(vNorm2.y, vNorm2.x) - Math.atan2(vNorm1.y,
                vNorm1.x));
    }

    public static Vector2D normalize(Vector2D v) {
        float length = v.length();

        // A zero vector normalizes to zero, and atan2(0, 0) is 0, so getAngle treats it as
        // pointing along +x.
        return length == 0.0f ? new Vector2D() : new Vector2D(v.x
                / length, v.y / length);
    }

    @Override
    public String toString() {
        return String.format("(%.4f, %.4f)", x, y);
    }
}
