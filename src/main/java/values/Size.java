/*
 * Holds a width and height; the int arguments are boxed into Integer fields.
 */
package values;

public final class Size {
    public final Integer width;
    public final Integer height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
