package com.solmetro.launcher.geometry;

/**
 * Immutable integer point; translate and clamp return new instances and leave this one unchanged.
 */
public class Point2 {
    /**
     * @var int x co-ordinate of the point
     */
    private final int x;

    /**
     * @var int y co-ordinate of the point
     */
    private final int y;

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Get the x co-ordinate
     *
     * @return int
     */
    public int getX() {
        return this.x;
    }

    /**
     * Get the y co-ordinate
     *
     * @return int
     */
    public int getY() {
        return this.y;
    }

    /**
     * A point is equal to another point if it has the same x y
     * co-ordinates
     */
    @Override
    public boolean equals(Object o) {
        boolean is_equal = false;
        if (o instanceof Point2) {
            Point2 point2 = (Point2) (o);
            if (point2.x == this.x && point2.y == this.y)
                is_equal = true;
        }
        return is_equal;
    }

    /**
     * string print the co-ordinates
     */
    @Override
    public String toString() {
        return "X = " + this.x + ", Y = " + this.y;
    }

    /**
     * Translate a point by adding an offset to it
     *
     * @param x The amount to add to the x co-ordinate
     * @param y The amount to add to the y co-ordinate
     * @return A new point that is translated from the original
     */
    public Point2 translate(int x, int y) {
        // Plain int addition, so a sum past Integer.MAX_VALUE wraps around to a negative
        // co-ordinate.
        return new Point2(this.x + x, this.y + y);
    }

    /**
     * Constrain the point to within a 2D space.
     *
     * @param minX The minimum x value
     * @param minY The minimum y value
     * @param maxX The maximum x value
     * @param maxY The maximum y value
     * @return A new point that has been clamped to the 2D space
     */
    public Point2 clamp(int minX, int minY, int maxX, int maxY) {
        // Raised to the minimum first, then capped at the maximum, so if minX exceeds maxX the
        // result is always maxX. Example: x = 15 with range 0..10 gives 10.
        int clampX = Math.min(Math.max(minX, this.x), maxX);
        int clampY = Math.min(Math.max(minY, this.y), maxY);
        return new Point2(clampX, clampY);
    }
}
