/*
 * Hosts the GPU image viewer for a preset effect panel and wires the viewer and the smart-focus
 * drawing view to that effect. setPanel and onActivityCreated may run in either order, and
 * whichever comes second connects the Effect to the viewer. A private viewer listener waits for
 * the first render to finish and then reports the fragment loaded on the UI thread, while errors
 * or stops only unregister it. onDestroy removes the listener and detaches and releases the
 * drawing view.
 */
package com.renvivel.ycf.widgetpool.presetview;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.glviewengine.GLViewEngine;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImageViewer;
import com.renvivel.ycf.kernelctrl.panel.BasePanelFragment;
import com.renvivel.ycf.widgetpool.common.DrawingView;
import com.renvivel.ycf.widgetpool.panel.effectpanel.Effect;

public class PresetFragment extends BasePanelFragment
{
    private GPUImageViewer viewer = null;
    private DrawingView drawingView = null;
    private Effect effect;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.preset_view, container, /* attachToRoot */false);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        viewer = (GPUImageViewer) getActivity().findViewById(R.id.gpuImageViewer);
        // Registered here and removed again by the first render result or in onDestroy.
        viewer.addListener(viewerListener);

        if (effect != null)
        {
            effect.setViewer(viewer);
            effect.setSmartFocusFragment(this);
        }

        drawingView = (DrawingView) getActivity().findViewById(R.id.drawImage);
        // The drawing view may be absent from the layout; when present it starts hidden and is
        // shared with the smart-focus helper, which onDestroy clears.
        if (drawingView != null)
        {
            drawingView.setVisibility(View.INVISIBLE);
            Globals.getInstance().getSmartFocusHelper().setDrawingView(drawingView);
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Resets the shared GL engine each time the fragment returns to the foreground.
        GLViewEngine.getInstance().reset();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        viewer.removeListener(viewerListener);

        Globals.getInstance().getSmartFocusHelper().setDrawingView(null);

        if (drawingView != null)
        {
            drawingView.release();
        }
    }

    @Override
    public void setPanel(final Fragment f)
    {
        effect = (Effect) f;

        // Covers setPanel arriving after onActivityCreated; before that the viewer is null and
        // onActivityCreated does the wiring.
        if (viewer != null)
        {
            effect.setViewer(viewer);
            effect.setSmartFocusFragment(this);
        }
    }

    private final GPUImageViewer.Listener viewerListener = new GPUImageViewer.Listener()
    {
        @Override
        public void onTextureCreated()
        {
        }

        @Override
        public void onTextureChanged(final int width, final int height)
        {
        }

        @Override
        public void onRenderFinished(final Object requester)
        {
            // Unregister Viewer Listener
            viewer.removeListener(this);

            // Posting defers fragmentLoaded to the view's message queue on the UI thread instead
            // of running it inside the render callback.
            viewer.post(new Runnable()
            {

                @Override
                public void run()
                {
                    fragmentLoaded();
                }
            });

        }

        // A failed or stopped render unregisters the listener without calling fragmentLoaded, so
        // loading is reported only after a successful render.
        @Override
        public void onRenderError(final Object requester, final String message)
        {
            // Unregister Viewer Listener
            viewer.removeListener(this);
        }

        @Override
        public void onRenderStopped(final Object requester, final String message)
        {
            // Unregister Viewer Listener
            viewer.removeListener(this);
        }
    };
}
