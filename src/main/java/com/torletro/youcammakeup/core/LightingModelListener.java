/*
 * Callback that receives a LightingModel after it has been loaded.
 */
package com.torletro.youcammakeup.core;

interface LightingModelListener {

    void onLightingModelLoaded(LightingModelLoader.LightingModel model);

}
