/*
 * Describes an ad size as a positive width and height plus a label string, with four preset sizes.
 * Equality needs all three fields to match, while the hash and the text form use the label alone.
 */
package com.bravavik.android.view.base;

public class FoxSize {
    public static final FoxSize TMBr = new FoxSize(640, 280, "640x280_mb");
    public static final FoxSize LANDER_TMBr = new FoxSize(640, 150, "640x150_mb");
    public static final FoxSize TMNa_750_460 = new FoxSize(750, 460, "750x460_as");
    public static final FoxSize TMNa_750_200 = new FoxSize(750, 200, "750x200_as");

    private int mWidth;
    private int mHeight;
    private String mSize;

    /**
     * Only the numbers are checked. The label must be non-null, because equals and hashCode call
     * methods on it.
     */
    public FoxSize(int width, int height, String size) {
        if (width <= 0) {
            throw new IllegalArgumentException("Invalid width for FoxSize: " + width);
        } else if (height <= 0) {
            throw new IllegalArgumentException("Invalid height for FoxSize: " + height);
        } else {
            this.mWidth = width;
            this.mHeight = height;
            this.mSize = size;
        }
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof FoxSize)) {
            return false;
        } else {
            FoxSize other = (FoxSize) o;
            return this.mHeight == other.mHeight && this.mWidth == other.mWidth && this.mSize.equals(other.mSize);
        }
    }

    public int getHeight() {
        return this.mHeight;
    }

    public int getWidth() {
        return this.mWidth;
    }

    public String getSize() {
        return this.mSize;
    }

    /**
     * Fits equals, because equal sizes always share a label, for example TMBr hashes as
     * "640x280_mb".
     */
    public int hashCode() {
        return this.mSize.hashCode();
    }

    public String toString() {
        return this.mSize;
    }
}
