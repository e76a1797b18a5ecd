/*
 * Wraps a native face-shape object with two Shape slots that are read and replaced through
 * UIVenusJNI. Getters hand back non-owning Shape wrappers, and setters pass a Shape's native
 * pointer to the matching native setter. The public constructor makes this wrapper the owner, so
 * release or finalization frees the native object once.
 */
package com.torletro.youcammakeup.jniproxy;

public class FaceShape {
    protected transient boolean memOwn;
    private transient long ptr;

    protected FaceShape(long cPtr, boolean ownsMemory) {
        this.memOwn = ownsMemory;
        this.ptr = cPtr;
    }

    // Native pointer of the given wrapper, or 0 for null.
    protected static long getPointer(FaceShape shape) {
        return shape == null ? 0L : shape.ptr;
    }

    // Frees the native object only if this wrapper owns it.
    public synchronized void release() {
        if (this.ptr != 0L) {
            if (this.memOwn) {
                this.memOwn = false;
                UIVenusJNI.delete_UIFaceShape(this.ptr);
            }

            this.ptr = 0L;
        }

    }

    public Shape getShape1() {
        long shapePtr = UIVenusJNI.UIFaceShape_shape1_get(this.ptr, this);
        // A zero pointer becomes null. Otherwise the Shape is built with ownership false, so
        // releasing or finalizing it never deletes the native object.
        return shapePtr == 0L ? null : new Shape(shapePtr, false);
    }

    public Shape getShape2() {
        long shapePtr = UIVenusJNI.UIFaceShape_shape2_get(this.ptr, this);
        return shapePtr == 0L ? null : new Shape(shapePtr, false);
    }

    public void setShape1(Shape shape) {
        UIVenusJNI.UIFaceShape_shape1_set(this.ptr, this, Shape.getCPtr(shape), shape);
    }

    public void setShape2(Shape shape) {
        UIVenusJNI.UIFaceShape_shape2_set(this.ptr, this, Shape.getCPtr(shape), shape);
    }

    @Override
    protected void finalize() {
        this.release();
    }

    public FaceShape() {
        this(UIVenusJNI.new_UIFaceShape__SWIG_0(), true);
    }
}
