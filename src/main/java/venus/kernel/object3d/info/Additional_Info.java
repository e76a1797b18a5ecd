package venus.kernel.object3d.info;

/**
 * Out-parameter of the makeup engine's 3D model loader: the engine writes what it learned while
 * loading a model, here the scale the model is to be drawn at. The name and field are read by
 * native code, so they keep their spelling.
 */
public class Additional_Info {
    /** Scale of the loaded model; 1 until the engine sets it. */
    public float value = 1f;
}
