/*
 * Turns one template layer, read from a parsed key/value map, into a bitmap and reports where its
 * photo and text land in the output. The map constructor builds the FilterLayer list, the
 * perspective mode, the four corner points and an optional MumphScenario. render copies the user
 * data onto every layer and then picks a drawing path from layerType. The text path, the user
 * photo path and both corner queries share one perspective step driven by perspectiveMode and
 * points A to D.
 */
package app.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.torletro.mumph2.MumphGraphics;
import com.torletro.mumph2.MumphScenario;
import com.torletro.mumph2.MumphTemplateUserData;
import com.torletro.mumph2.MumphUtility;
import com.telmelor.android.FrameRenderer;

import java.util.ArrayList;
import java.util.Map;

public class TemplateLayer {
	/**
	 * Stays null unless the map constructor finds a layers entry; render, getPhotoCorners and the
	 * private drawing helpers call size() on it.
	 */
	public ArrayList<FilterLayer> layers;
	public PointF pointA, pointB, pointC, pointD;
	/**
	 * The default -1 matches neither 0 nor 1, so bitmaps and corners pass through without a
	 * perspective transform.
	 */
	public int perspectiveMode = -1;
	public MumphScenario scenario;
	public MumphTemplateUserData userData;
	public String overlayPhotoMode;
	private Context context;
	public String resourceDir;
	public String resourceId;
	public String workDir;
	private Bitmap userPhoto;
	public String layerType;

	public TemplateLayer(Context context, String resourceDir, String resourceId, String workDir) {
		this.context = context;
		this.resourceDir = resourceDir;
		this.resourceId = resourceId;
		this.workDir = workDir;
	}

	/**
	 * Background and overlay layers are drawn from the first filter layer alone; an empty list
	 * gives null.
	 */
	private Bitmap drawBackground(int width, int height) {
		if (layers.size() == 0) {
			return null;
		}
		return layers.get(0).drawImageLayer(width, height);
	}
	
	/**
	 * drawTextLayer repeats this same search to pick the mask alpha, so the two conditions must
	 * stay in step.
	 */
	private String getMaskImageName() {
		for (int i = 0; i < layers.size(); i++) {
			FilterLayer layer = layers.get(i);
			if (layer.m_isMaskImage) {
				if (layer.m_imageName != null && layer.m_imageName.length() > 0) {
					return layer.m_imageName;
				}
			}
		}
		return null;
	}
	
	/**
	 * Rasterizes the scenario once at 512x512 and passes that one bitmap to the doFilter of each
	 * layer whose mask flag equals isMaskLayer, skipping 2D overlay layers. The results are
	 * stacked in list order with alphaBlending, starting from null, and the result is null when no
	 * layer matches.
	 */
	private Bitmap blendLayers(boolean isMaskLayer, float scale, float scale2, String sceneName) {
		Bitmap rasterizedTextLayer = scenario.rasterize(512, 512, sceneName, false);
		Bitmap finalImage = null;
		for (int i = 0; i < layers.size(); i++) {
			FilterLayer layer = layers.get(i);
			if(layer.is2DOverlayLayer()){
				continue;
			}
			if(layer.m_isMaskImage != isMaskLayer){
				continue;
			}
			Bitmap filteredLayer = layer.doFilter(rasterizedTextLayer);
			// Mask layers blend fully opaque; other layers use their own alpha, so an m_alpha of
			// 0.5 gives (int) 127.5 = 127.
			if (isMaskLayer) {
				finalImage = MumphGraphics.alphaBlending(finalImage, filteredLayer, 255);
			} else {
				finalImage = MumphGraphics.alphaBlending(finalImage, filteredLayer,
						(int) (layer.m_alpha * 255));
			}
			filteredLayer.recycle();
		}
		if (rasterizedTextLayer != null) {
			rasterizedTextLayer.recycle();
		}
		if (finalImage == null) {
			return null;
		}

		// perspective mode 0 warps onto the four points, mode 1 applies a matrix built from them
		FrameRenderer renderer = new FrameRenderer(context, finalImage.getWidth(),
				finalImage.getHeight());
		if(this.perspectiveMode == 0){
			renderer.drawWarpedBitmap(finalImage, this.pointA, this.pointB, this.pointC, this.pointD);
			finalImage.recycle();
			finalImage = renderer.getBitmap();			
		}
		else if(1 == this.perspectiveMode){
			renderer.drawBitmapWithMatrix(finalImage, FrameRenderer.matrixFromPoints(pointA, this.pointB, this.pointC, this.pointD));
			finalImage.recycle();
			finalImage = renderer.getBitmap();
		}
		return finalImage;
	}

	/**
	 * Draws the mask part first, at the mask layer's alpha, and the blended non-mask layers on top
	 * of it. The mask pass runs only when a mask layer names an image. That image is loaded from
	 * the resources, flipped vertically and combined with the blended mask layers through
	 * FrameRenderer.maskBitmap.
	 */
	private Bitmap drawTextLayer(int width, int height, String sceneName) {
		FrameRenderer renderer = new FrameRenderer(context, width, height);

		Bitmap maskBitmap = null;
		String maskImageName = getMaskImageName();
		if(maskImageName != null){
			Bitmap maskPart = blendLayers(true, width * 2, height * 2, sceneName);
			Bitmap maskSource = MumphUtility.getDrawableRes(context, maskImageName, resourceDir, resourceId);
			Bitmap mask = MumphGraphics.flip(maskSource, MumphGraphics.Direction.VERTICAL);
			maskSource.recycle();
			// If aspect ratios differ, a centred square is cut from the mask: a
			// 400x600 mask gives a 400x400 crop starting at y = 100.
			if(mask.getHeight() / (float) mask.getWidth() != maskPart.getHeight() / (float) maskPart.getWidth()){
				int side = Math.min(mask.getWidth(), mask.getHeight());
				mask = Bitmap.createBitmap(mask, (mask.getWidth() - side) / 2, (mask.getHeight() - side) / 2,
						side, side);
			}
			maskBitmap = FrameRenderer.maskBitmap(mask, maskPart);
			if (maskPart != null) {
				maskPart.recycle();
			}
			if(mask != null){
				mask.recycle();
			}
		}

		Bitmap textPart = blendLayers(false, width * 2, height * 2, sceneName);
				
		// Stays fully opaque when no mask layer has an image name.
		float maskAlpha = 1;
		for (int i = 0; i < layers.size(); i++) {
			FilterLayer layer = layers.get(i);
			if (layer.m_isMaskImage) {
				if (layer.m_imageName != null && layer.m_imageName.length() > 0) {
					maskAlpha = layer.m_alpha;
					break;
				}
			}
		}
		if(maskBitmap != null){
			renderer.drawBitmapWithAlpha(maskBitmap, maskAlpha);
		}
		renderer.drawBitmap(textPart);
		if(maskBitmap != null){
			maskBitmap.recycle();
		}
		if(textPart != null){
			textPart.recycle();
		}
		return renderer.getBitmap();
	}

	/**
	 * The photo is scaled to the output size and passed through the first layer's filter before
	 * any perspective step.
	 */
	private Bitmap drawUserPhoto(int width, int height) {
		if (layers.size() == 0 || this.userPhoto == null) {
			return null;
		}
		
		Bitmap photo = MumphGraphics.scaleBitmap(this.userPhoto, width, height, 0);
		Bitmap newBitmap = layers.get(0).applyFilter(photo);

		FrameRenderer renderer = new FrameRenderer(context, width, height);
		if(this.perspectiveMode == 0){
			renderer.drawWarpedBitmap(newBitmap, this.pointA, this.pointB, this.pointC, this.pointD);
			newBitmap = renderer.getBitmap();			
		}
		else if(1 == this.perspectiveMode){
			renderer.drawBitmapWithMatrix(newBitmap, FrameRenderer.matrixFromPoints(pointA, this.pointB, this.pointC, this.pointD));
			newBitmap = renderer.getBitmap();
		}
		return newBitmap;
	}
	
	/**
	 * Starts from the photo's corners in photo pixels, clockwise from top-left, so an 800x600
	 * photo gives 0,0 800,0 800,600 0,600. These are mapped into a width x height output by the
	 * same perspective mode used for drawing, and any other mode returns them unchanged.
	 */
	public PointF[] getPhotoCorners(int width, int height){
		if (layers.size() == 0 || this.userPhoto == null) {
			return null;
		}
		float w = this.userPhoto.getWidth();
		float h = this.userPhoto.getHeight();
		float[] corners = new float[]{
			0, 0,
			w, 0,
			w, h,
			0, h,
		};
		
		if(this.perspectiveMode == 0){
			FrameRenderer.mapQuadPoints(corners, w, h, width, height, pointA, this.pointB, this.pointC, this.pointD);
		}else if(1 == this.perspectiveMode){
			FrameRenderer.mapLayerPoints(corners, w, h, width, height, FrameRenderer.matrixFromPoints(pointA, this.pointB, this.pointC, this.pointD));
		}
		return FrameRenderer.toPointFs(corners);
	}

	/**
	 * The scenario's text bounds are passed as lying in a 240x240 source space and go through the
	 * same perspective mapping as the photo corners.
	 */
	public PointF[] getTextBoundCorners(int width, int height, String sceneName){
		float[] corners = scenario.getTextBoundCoordinates(sceneName);

		if(this.perspectiveMode == 0){
			FrameRenderer.mapQuadPoints(corners, (float)240, (float)240, width, height, pointA, this.pointB, this.pointC, this.pointD);
		}else if(1 == this.perspectiveMode){
			FrameRenderer.mapLayerPoints(corners, (float)240, (float)240, width, height, FrameRenderer.matrixFromPoints(pointA, this.pointB, this.pointC, this.pointD));
		}
		return FrameRenderer.toPointFs(corners);
	}


	/**
	 * An unknown layerType returns null, and a null layerType throws.
	 */
	public Bitmap render(int width, int height, String sceneName) {
		for (int i = 0; i < layers.size(); i++) {
			FilterLayer layer = layers.get(i);
			layer.m_userData = this.userData;
		}
		Bitmap bitmap = null;
		if (this.layerType.equalsIgnoreCase("textlayer")) {
			bitmap = drawTextLayer(width, height, sceneName);
		} else if (this.layerType.equalsIgnoreCase("bklayer")) {
			bitmap = drawBackground(width, height);
		} else if (this.layerType.equalsIgnoreCase("userphotolayer")) {
			bitmap = drawUserPhoto(width, height);
		} else if (this.layerType.equalsIgnoreCase("overlaylayer")) {
			bitmap = drawBackground(width, height);
		}
		return bitmap;
	}

	/**
	 * Until a photo is set, drawUserPhoto and getPhotoCorners both return null.
	 */
	public void setUserPhoto(Bitmap photo) {
		this.userPhoto = photo;
	}

	/**
	 * Each missing key leaves its field at its default. A non-numeric perspectivemode throws
	 * NumberFormatException, and a value of the wrong type throws ClassCastException.
	 */
	public TemplateLayer(Map<String, Object> tl, Context context, String resourceDir, 
			String resourceId, String workDir) {
		this.context = context;
		this.resourceDir = resourceDir;
		this.resourceId = resourceId;
		this.workDir = workDir;
		
		this.layerType = (String) tl.get("layertype");
		
		ArrayList<Map<String, Object>> layers = (ArrayList<Map<String, Object>>) tl.get("layers");
		if (layers != null) {
			if (this.layers == null) {
				this.layers = new ArrayList<FilterLayer>();
			}			
			for (int i = 0; i < layers.size(); i++) {
				Map<String, Object> layerData = layers.get(i);
				FilterLayer layer = new FilterLayer(layerData, this.context, this.resourceDir, this.resourceId);
				this.layers.add(layer);
			}
		}

		String temp = (String) tl.get("perspectivemode");
		if (temp != null) {
			this.perspectiveMode = Integer.parseInt(temp);
		} 
		String p1 = (String) tl.get("pointA");
		String p2 = (String) tl.get("pointB");
		String p3 = (String) tl.get("pointC");
		String p4 = (String) tl.get("pointD");

		// Only pointA is checked; an absent B, C or D becomes null.
		if (p1 != null) {
			this.pointA = parsePoint(p1);
			this.pointB = parsePoint(p2);
			this.pointC = parsePoint(p3);
			this.pointD = parsePoint(p4);
		}

		Map<String, Object> tr = (Map<String, Object>) tl.get("scenario");
		if (tr != null) {
			this.scenario = new MumphScenario(tr, this.context, resourceDir, resourceId, this.workDir);
		}
		
		this.overlayPhotoMode = (String) tl.get("overlayphotomode");
	}	
	
	/**
	 * Splits on single spaces, so "12.5 40" gives (12.5, 40), while a doubled space leaves an
	 * empty second token and parseFloat throws.
	 */
	private PointF parsePoint(String str) {
		if(str != null){
			String[] v = str.split(" ", -1);
			return new PointF(Float.parseFloat(v[0]), Float.parseFloat(v[1]));
		}
		return null;
	}
}
