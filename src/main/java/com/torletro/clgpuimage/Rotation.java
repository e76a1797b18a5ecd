package com.torletro.clgpuimage;

/**
 * Rotation of the input image, in quarter turns clockwise.
 */
public enum Rotation {
    NORMAL(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

    private final int value;

    Rotation(int value) {
        this.value = value;
    }

    /**
     * The angle in degrees.
     */
    public int getValue() {
        return value;
    }

    /**
     * The rotation for an angle in degrees (0, 90, 180 or 270).
     */
    public static Rotation fromInt(int degrees) {
        for (Rotation rotation : values()) {
            if (rotation.value == degrees) {
                return rotation;
            }
        }
        throw new IllegalStateException(degrees + " is an unknown rotation. Needs to be either 0, 90, 180 or 270!");
    }
}
