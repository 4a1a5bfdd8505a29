package com.solmetro.launcher.geometry;

/**
 * Immutable width and height; negative values are accepted here and only reported by isValid.
 */
public class Size {
    // A "zero" Size instance
    public static final Size ZERO = new Size(0, 0);

    /**
     * @var int the width of the shape
     */
    private final int width;

    /**
     * @var int the height of the shape
     */
    private final int height;

    /**
     * Constructor to create a shape kinda object.
     *
     * @param width the width of the shape
     * @param height the height of the shape
     */
    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Get the height of the shape
     *
     * @return int with the height of the shape
     */
    public int getHeight() {
        return this.height;
    }

    /**
     * Get the width of the shape
     *
     * @return int with the width of the shape
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * Check if the shape has a valid size
     *
     * @return boolean
     */
    public boolean isValid() {
        // Zero counts as valid, so ZERO passes; only a negative dimension fails.
        return this.height >= 0 && this.width >= 0;
    }

    @Override
    public String toString() {
        return "Width = " + this.width + ", Height = " + this.height;
    }

    /**
     * Returns a new instance of Size by offsetting this instance
     * by the specified value amounts
     *
     * @param width the amount to offset the width by
     * @param height the amount to offset the height by
     * @return A new instance of Size that is offset from this instance
     */
    public Size offset(int width, int height) {
        // Offsets are added unchecked. Example: Size(10, 10).offset(-20, 0) gives width -10, which
        // isValid then rejects.
        return new Size(this.width + width, this.height + height);
    }
}
