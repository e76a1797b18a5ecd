package w;

/** A symmetric padding in pixels: the horizontal value for left and right, the vertical one for top and bottom. */
public final class Padding {
    private final int horizontal;
    private final int vertical;

    public Padding(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    public int getHorizontal() {
        return horizontal;
    }

    public int getVertical() {
        return vertical;
    }
}
