/*
 * Hosts the vignette layout and connects the VignettePanel to the activity's pan-zoom image
 * viewer, with whichever of setPanel and onActivityCreated runs last making the link. A viewer
 * listener stays registered until the viewer reports completion, error or cancel, and completion
 * posts fragmentLoaded to the viewer's message queue. getCallbacks exposes the viewer through a
 * weak reference.
 */
package com.renvivel.ycf.widgetpool.vignetteview;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.panel.BasePanelFragment;
import com.renvivel.ycf.kernelctrl.panel.ViewerCallback;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImagePanZoomViewer;
import com.renvivel.ycf.kernelctrl.gpuimage.GPUImageViewer;
import com.renvivel.ycf.widgetpool.panel.vignettepanel.VignettePanel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

public class VignetteFragment extends BasePanelFragment {

	private GPUImagePanZoomViewer viewer = null;
	private VignettePanel panel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View vignetteView = inflater.inflate(R.layout.vignette_view, container,
				false);
		return vignetteView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The activity's layout must hold a GPUImagePanZoomViewer with id gpuImageViewer, or the
		// cast fails or addListener is called on null.
		viewer = (GPUImagePanZoomViewer) getActivity().findViewById(
				R.id.gpuImageViewer);
		viewer.addListener(viewerListener);
		if (panel != null) {
			panel.setViewer(viewer);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroyView();
		viewer.removeListener(viewerListener);
	}

	private final GPUImageViewer.Listener viewerListener = new GPUImageViewer.Listener() {
		@Override
		public void onProgress(int pageIndex, int totalPages) {
		}

		@Override
		public void onError(Object tag, String errorMessage) {
			viewer.removeListener(this);
		}

		@Override
		public void onComplete(Object tag) {
			viewer.removeListener(this);
			// fragmentLoaded is posted to run later on the viewer's queue rather than inside the
			// callback.
			viewer.post(new Runnable() {
				@Override
				public void run() {
					VignetteFragment.this.fragmentLoaded();
				}
			});
		}

		@Override
		public void onCancel(Object tag, String currentFilepath) {
			viewer.removeListener(this);
		}

		@Override
		public void onStart() {
		}
	};

	@Override
	public void setPanel(Fragment fragment) {
		// The fragment must be a VignettePanel; any other type makes the cast throw
		// ClassCastException.
		panel = ((VignettePanel) fragment);
		if (viewer != null) {
			panel.setViewer(viewer);
		}
	}

	@Override
	public Collection<WeakReference<ViewerCallback>> getCallbacks() {
		// Returns null, not an empty collection, until onActivityCreated has found the viewer;
		// afterwards a one-element list.
		Collection<WeakReference<ViewerCallback>> weakViewerRefCollection = null;
		if (viewer != null) {
			weakViewerRefCollection = new ArrayList<WeakReference<ViewerCallback>>();
			weakViewerRefCollection.add(new WeakReference<ViewerCallback>(
					viewer));
		}
		return weakViewerRefCollection;
	}
}
