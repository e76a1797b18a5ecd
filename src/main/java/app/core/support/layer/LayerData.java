package app.core.support.layer;

import java.io.Serializable;
import java.util.Arrays;

/**
 * What rendering a template worked out: the output size and the corners (x0,y0 ... x3,y3, in output pixels) of its
 * text box and of the user photo.
 */
public class LayerData implements Serializable {
    private static final long serialVersionUID = 1L;

    public final int[] outputSize;
    public final float[] textCoords;
    public final float[] photoCoords;

    public LayerData(int[] outputSize, float[] textCoords, float[] photoCoords) {
        this.outputSize = outputSize;
        this.textCoords = textCoords;
        this.photoCoords = photoCoords;
    }

    @Override
    public String toString() {
        return "LayerData [outputSize=" + Arrays.toString(outputSize) + ", textCoords=" + Arrays.toString(textCoords)
                + ", photoCoords=" + Arrays.toString(photoCoords) + "]";
    }
}
