/*
 * Records a camera's capabilities. The event name says front or back, and the params hold the
 * maximum picture and preview sizes as text, as pixel products and as whole megapixel levels, plus
 * the device maker, the model and whether hardware face detection is supported.
 */
package com.renvivel.ycf.flurry;

import android.hardware.Camera;

import java.util.HashMap;
import java.util.Map;

public class CameraBasicInfoEvent extends BaseEvent {
    public CameraBasicInfoEvent(int cameraId, Camera.Size maxPictureResolution, Camera.Size maxPreviewResolution, String deviceManufacturer, String deviceModel, boolean hasHardwareFaceDetection) {
        // The name passed here is replaced just below by setEventName, so only the chosen front or
        // back name is kept.
        super("Camera Basic Info (Front)");

        // 1 denotes the front camera
        String cameraIdStr = (cameraId == 1) ? "Camera Basic Info (Front)" : "Camera Basic Info (Back)";
        setEventName(cameraIdStr);

        Map<String, String> params = new HashMap<String, String>();

        // Each resolution block is skipped when its size is null, leaving its three keys absent.
        if(maxPictureResolution != null) {
            // For example, a 4000x3000 picture gives "4000x3000", product "12000000" and level
            // "12".
            params.put("PictureMaxResolutionString", String.valueOf(maxPictureResolution.width) + "x" + String.valueOf(maxPictureResolution.height));
            params.put("PictureMaxResolutionProduct", String.valueOf(maxPictureResolution.width * maxPictureResolution.height));
            params.put("PictureMaxResolutionLevel(M)", String.valueOf(toMegapixelLevel(maxPictureResolution)));
        }

        if(maxPreviewResolution != null) {
            params.put("PreviewMaxResolutionString", String.valueOf(maxPreviewResolution.width) + "x" + String.valueOf(maxPreviewResolution.height));
            params.put("PreviewMaxResolutionProduct", String.valueOf(maxPreviewResolution.width * maxPreviewResolution.height));
            params.put("PreviewMaxResolutionLevel(M)", String.valueOf(toMegapixelLevel(maxPreviewResolution)));
        }

        params.put("DeviceManufacturer", deviceManufacturer);
        params.put("DeviceMdoel", deviceModel);
        params.put("HWFaceDetectSupport", String.valueOf(hasHardwareFaceDetection));

        setParams(params);
    }

    /**
     * Integer division floors the pixel count in millions: 3264x2448 = 7990272 gives 7, and a null
     * size gives 0.
     */
    private int toMegapixelLevel(Camera.Size size) {
        return (size != null) ? (size.width * size.height) / 1000000 : 0;
    }
}
