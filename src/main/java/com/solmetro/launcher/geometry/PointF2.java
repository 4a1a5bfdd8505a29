package com.solmetro.launcher.geometry;

/**
 * Immutable float point holding only co-ordinates and equality.
 */
public class PointF2 {
    /**
     * @var float x co-ordinate of the point
     */
    private final float x;

    /**
     * @var float y co-ordinate of the point
     */
    private final float y;

    public PointF2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Get the x co-ordinate
     *
     * @return float
     */
    public float getX() {
        return this.x;
    }

    /**
     * Get the y co-ordinate
     *
     * @return float
     */
    public float getY() {
        return this.y;
    }


    /**
     * A point is equal to another point if it has the same x y
     * co-ordinates
     */
    @Override
    public boolean equals(Object o) {
        boolean is_equal = false;
        if (o instanceof PointF2) {
            PointF2 point2 = (PointF2) (o);
            // Primitive float comparison, so a NaN co-ordinate never compares equal and 0.0f
            // equals -0.0f.
            if (point2.x == this.x && point2.y == this.y)
                is_equal = true;
        }
        return is_equal;
    }
}
