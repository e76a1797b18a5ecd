/*
 * Turns a template description map into layered images. The constructor creates a scenario and
 * three default layers. loadFromDict then replaces whichever of those the map supplies, reads the
 * perspective mode and four corner points, and takes default text and back colors from layer
 * gradients. renderTemplateAtSize rasterizes the scenario and runs it through each non-overlay
 * layer's filter. It blends the outputs into a mask composite and a plain composite, warps each by
 * the corner points, and stacks them between optional first and last overlay layers. Layers read
 * the current colors through a shared MumphTemplateUserData that is set just before rendering.
 */
package com.torletro.mumph2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.telmelor.android.FrameRenderer;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class MumphTemplate extends ICTemplate {
	// flip direction
	static public enum Direction {
		VERTICAL,
		HORIZONTAL
	}
	
	// public
	public  String m_appPackageName;
	public  String m_basePath;
	public  String m_externalFontPath;
	/**
	 * These are compared with m_perspectiveMode, which loadFromDict parses from "perspectivemode";
	 * any other number leaves the composites unwarped.
	 */
	public  final int kMumphPerspectiveNormal = 0;
	public  final int kMumphPerspectiveAffine = 1;
	
	// private
	private MumphScenario m_scenario;
	/**
	 * Order matters: layers blend in list order, and only index 0 and the last index may be drawn
	 * as 2D overlays.
	 */
	private ArrayList<MumphLayer> m_mumphLayers;
	/**
	 * Random until the map supplies "itemid".
	 */
	private int m_theID;
	private int m_perspectiveMode;
	/**
	 * Corners passed to the warp, parsed from pointA to pointD; they stay null unless the map has
	 * pointA.
	 */
	private PointF m_pointA;
	private PointF m_pointB;
	private PointF m_pointC;
	private PointF m_pointD;
	private boolean m_isBkgColorChangeable = false;
	private boolean m_isTxtColorChangeable = false;
	
	/**
	 * Draws top onto base at an alpha of 0 to 255 and returns base, so repeated calls accumulate
	 * layers into one bitmap. With a null base it first makes an empty bitmap of top's size, using
	 * top's config, or ARGB_8888 when that config is null.
	 */
	private Bitmap alphaBlending(Bitmap base, Bitmap top, int alpha) 
	{
		if (base == null)
		{
			Bitmap.Config c = top.getConfig();
			if(c == null)
			{
				c = Bitmap.Config.ARGB_8888;
			}
			base = Bitmap.createBitmap(top.getWidth(), top.getHeight(), c);
		}
		Canvas canvas = new Canvas(base);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(false);
		paint.setAlpha(alpha);
		canvas.drawBitmap(top, new Matrix(), paint);
		return base;
	}
	
	/**
	 * Filters the scenario bitmap through each non-overlay layer whose mask flag equals
	 * useMaskLayer and blends the outputs in list order. Plain layers use their m_alpha scaled to
	 * 0 to 255 (0.5 gives 127), and mask layers use full opacity. Returns null when no layer
	 * matches, otherwise the blend warped by the corner points.
	 */
	private Bitmap compositeAnd3DUseMaskLayers(boolean useMaskLayer,float frameWidth, float frameHeight, Bitmap scenarioBitmap)
	{
		Bitmap result = null;
		FrameRenderer renderer = null;
		for (int i = 0; i < m_mumphLayers.size(); i++)
		{
			MumphLayer layer = m_mumphLayers.get(i);
			if (!layer.is2DOverlayLayer() && layer.m_isMaskImage == useMaskLayer)
			{
				
				Bitmap blendedBitmap = layer.doFilter(scenarioBitmap);
				if (useMaskLayer == false)
					result = alphaBlending(result, blendedBitmap, (int)(layer.m_alpha * 255));
				else
					result = alphaBlending(result, blendedBitmap, 255);
				
				// The filter output has already been drawn into result and is not kept.
				blendedBitmap.recycle();
			}
		}
		
		if (result == null)
			return null;
		
		renderer = new FrameRenderer(m_Context, result.getWidth(), result.getHeight());
		Bitmap flatResult = result;
		if (m_perspectiveMode == kMumphPerspectiveNormal)
		{
			renderer.drawWarpedBitmap(result, m_pointA, m_pointB, m_pointC, m_pointD);
			result = renderer.getBitmap();
		}
		else if (kMumphPerspectiveAffine == m_perspectiveMode)
		{
			renderer.drawBitmapWithMatrix(result, FrameRenderer.matrixFromPoints(m_pointA, m_pointB, m_pointC, m_pointD));
			result = renderer.getBitmap();
		}
		// Frees the unwarped blend only when a warp produced a new bitmap; in any other
		// perspective mode the blend is itself the result.
		if (flatResult != result)
			flatResult.recycle();
		
		return result;
	}
	
	/**
	 * Returns the image name of the first mask layer with a non-empty name, or null, which makes
	 * rendering skip the mask pass.
	 */
	private String getMaskImage()
	{
		for (int i = 0; i < m_mumphLayers.size(); i++)
		{
			MumphLayer layer = m_mumphLayers.get(i);
			if (layer.m_isMaskImage == true && layer.m_imageName != null && layer.m_imageName.length() > 0)
				return layer.m_imageName;
		}
		
		return null;
	}
	
	/**
	 * Expects "x y" separated by one space, e.g. "10.5 20" gives (10.5, 20). Null gives null; a
	 * string without a second part, or with a non-number, throws.
	 */
	private PointF parsePoint(String pointString)
	{
		PointF result = null;
		if (null != pointString)
		{
			String[] pointStringArray = pointString.split(" ", -1);
			float x = Float.parseFloat(pointStringArray[0]);
			float y = Float.parseFloat(pointStringArray[1]);
			result = new PointF(x,y);
		}
		
		return result;
	}
	
	/**
	 * Takes each gradient's first color and forces it opaque by setting the top byte, so 0x336699
	 * becomes 0xff336699. A gradient marked "text" sets the text color, and "back" or "backmult"
	 * sets the back color; each also marks that color changeable. Later layers override earlier
	 * ones, and each gradient's color list must not be empty.
	 */
	private void setupCustomColors()
	{
		for (int i = 0; i < m_mumphLayers.size(); i++)
		{
			MumphLayer layer = m_mumphLayers.get(i);
			if (layer.m_gradient != null)
			{
				int color =  0xff000000 | layer.m_gradient.m_colorList.get(0);
				String editableColor = layer.m_gradient.m_userEditableColor;
				if (editableColor != null)
				{
					if (editableColor.equalsIgnoreCase("text"))
					{
						m_DefaultTextColor = color;
						m_textColor = m_DefaultTextColor;
						m_isTxtColorChangeable = true;
					}
						 
					if (editableColor.equalsIgnoreCase("back"))
					{
						m_DefaultBackColor = color;
						m_backColor = m_DefaultBackColor;
						m_isBkgColorChangeable = true;
					}
					
					if (editableColor.equalsIgnoreCase("backmult"))
					{
						m_DefaultBackColor = color;
						m_backColor = m_DefaultBackColor;
						m_isBkgColorChangeable = true;
					}
	
				}
			}
		}
	}
	
	public MumphTemplate(String fileName, Map<String, Object> dict, String basePath, String pkgName, Context context) 
	{
		// Same as the full constructor with no external font path.
		this(fileName, dict, basePath, pkgName, context, null);
	}
	
	/**
	 * Defaults are built before loadFromDict, so a map without "layers" or "scenario" keeps the
	 * three default layers and the default scenario; perspective mode starts as normal.
	 */
	public MumphTemplate(String fileName, Map<String, Object> dict, String basePath, String pkgName, Context context ,String externalFontPath) {
		super(fileName, dict, basePath, context);
		m_appPackageName = pkgName;
		m_basePath = basePath;
		m_externalFontPath = externalFontPath;
		Random generator = new Random();
		m_theID = generator.nextInt();
		m_allowsText = true;
		m_perspectiveMode = kMumphPerspectiveNormal;
		m_mumphLayers = new ArrayList<MumphLayer>(10);

		m_scenario = new MumphScenario(m_Context, m_basePath, m_appPackageName, m_externalFontPath);
		
		// Alpha 1 of 255 makes these default layer colors almost transparent; the first two layers
		// also get a 3.0 blur.
		MumphLayer layer0 = new MumphLayer(Color.argb(1, 50, 50, 50), m_Context, m_basePath, m_appPackageName);
		layer0.m_blurAmount = 3.0f;
		m_mumphLayers.add(layer0);
		
		MumphLayer layer1 = new MumphLayer(Color.argb(1, 50, 50, 50), m_Context, m_basePath, m_appPackageName);
		layer1.m_blurAmount = 3.0f;
		m_mumphLayers.add(layer1);
		
		MumphLayer layer2 = new MumphLayer(Color.argb(1, 188, 172, 134), m_Context, m_basePath, m_appPackageName);
		m_mumphLayers.add(layer2);
		
		loadFromDict(dict);
	}
	
	public boolean isBkgColorChangeable(){
		return this.m_isBkgColorChangeable;
	}
	
	public boolean isTxtColorChangeable(){
		return this.m_isTxtColorChangeable;
	}
	
	public String getMumphTemplateFileName(String tempNameForErrorMsg)
	{
		return m_tname;
	}
	
	/**
	 * Expects string values: "itemid" and "perspectivemode" go through Integer.parseInt and throw
	 * on non-numbers. Custom colors are recomputed at the end from whichever layers are now
	 * current.
	 */
	public void loadFromDict(Map<String, Object> dict) 
	{
		String strID = (String)dict.get("itemid");
		
		if (strID != null)
			m_theID = Integer.parseInt(strID);
		
		ArrayList<Object> layers = (ArrayList<Object>)dict.get("layers");
		if (layers != null)
		{
			// A fresh list, so the supplied layers replace the defaults; an empty array leaves no
			// layers.
			m_mumphLayers = new ArrayList<MumphLayer>(10);
			final int layerCount = layers.size();
			for (int i = 0; i < layerCount; i++)
			{
				Map<String, Object> layerDict = (Map<String, Object>)layers.get(i);
				MumphLayer mumphLayer = new MumphLayer(layerDict, m_Context, m_basePath, m_appPackageName);
				m_mumphLayers.add(mumphLayer);
			}
		}
		
		Map<String, Object> scenario = (Map<String, Object>)dict.get("scenario");
		if (scenario != null)
		{
			m_scenario = new MumphScenario(scenario, m_Context, m_basePath, m_appPackageName);
		}
		
		String mumphPerspectiveString = (String)dict.get("perspectivemode");
		if (mumphPerspectiveString != null)
			m_perspectiveMode = Integer.parseInt(mumphPerspectiveString);
		
		String pointAString = (String)dict.get("pointA");
		String pointBString = (String)dict.get("pointB");
		String pointCString = (String)dict.get("pointC");
		String pointDString = (String)dict.get("pointD");
		if (pointAString != null)
		{
			// Only pointA's presence is checked, so B to D are null if the map lacks them.
			m_pointA = this.parsePoint(pointAString);
			m_pointB = this.parsePoint(pointBString);
			m_pointC = this.parsePoint(pointCString);
			m_pointD = this.parsePoint(pointDString);
		}
		setupCustomColors();
	}
	
	/**
	 * Returns a new mirrored copy built with a -1 scale on one axis and leaves the source for the
	 * caller to recycle. A null direction returns src itself.
	 */
	public Bitmap flip(Bitmap src, Direction type) {   
		Matrix matrix = new Matrix();   
	
		if(type == Direction.VERTICAL){
			matrix.preScale(1, -1);   
		}else if(type == Direction.HORIZONTAL){   
			matrix.preScale(-1, 1);   
		}else{   
			return src;   
		}   
	
		src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);   
		return src;
	} 

	/**
	 * Draws into a width × height canvas in this order: the first layer if it is an overlay, the
	 * masked composite at the mask layer's alpha, the plain composite, then the last layer if it
	 * is an overlay. The scenario raster, the mask image and the plain composite are recycled
	 * before returning.
	 */
	public Bitmap renderTemplateAtSize(int width, int height, String text) 
	{
		// A fresh object shared by all layers, so every filter sees the current colors.
		MumphTemplateUserData userData = new MumphTemplateUserData();
		userData.m_backColor = m_backColor;
		userData.m_textColor = m_textColor;
		for (int i = 0; i < m_mumphLayers.size(); i++)
		{
			MumphLayer layer = m_mumphLayers.get(i);
			layer.m_userData = userData;
		}
		
		FrameRenderer renderer = new FrameRenderer(m_Context, width, height);
		String maskImage = getMaskImage();
		
		// Always 512 × 512, independent of the requested size.
		Bitmap scenarioBitmap = m_scenario.rasterize(512, 512, text, false);

		Bitmap maskLayersImage = null;
		
		if (maskImage != null)
		{
			Bitmap compositeResult = compositeAnd3DUseMaskLayers (true, width*2f, height*2f, scenarioBitmap);
			Bitmap decodeImage = MumphUtility.getDrawableRes(m_Context, maskImage, m_basePath, m_appPackageName);
			 {
				// The mask image is used upside down; the unflipped decode is freed.
				Bitmap resultTemp = flip(decodeImage, Direction.VERTICAL);
				decodeImage.recycle();
				decodeImage = resultTemp;
			}
			float aspectRatio = (float)decodeImage.getHeight() / (float)decodeImage.getWidth();
			float sizeRatio = (float)compositeResult.getHeight() / (float)compositeResult.getWidth();
			// When the shapes differ, a square as wide as the image is cut from its vertical
			// center. For a 400 × 600 image the top edge is 300 − 200 = 100, keeping rows 100 to
			// 499, so the image must be at least as tall as it is wide.
			if (aspectRatio != sizeRatio)
			{
				// crop a centered square from the mask image
				Bitmap room =  Bitmap.createBitmap(decodeImage, 0, decodeImage.getHeight() / 2 - decodeImage.getWidth() / 2, decodeImage.getWidth(), decodeImage.getWidth());
				// Bitmap.createBitmap may return the source itself when the region covers the
				// whole image, so the source is freed only if a copy was made.
				if (decodeImage != room ) {
               	 	decodeImage.recycle();
                }
				decodeImage = room;
			}
			
			maskLayersImage = FrameRenderer.maskBitmap(decodeImage, compositeResult);
			
			// Both inputs are freed once the masked image exists.
			if (compositeResult != null) {
               	 compositeResult.recycle();
            }
			if (decodeImage != null) {
              	 decodeImage.recycle();
            }
		}

		Bitmap backBlendedImage = compositeAnd3DUseMaskLayers(false, width*2f, height*2f, scenarioBitmap);
		
		MumphLayer layer0 = null;
		if (m_mumphLayers.size() > 0)
			layer0 = m_mumphLayers.get(0);
		if (layer0 != null && layer0.is2DOverlayLayer())
		{
			Bitmap skyImage = layer0.drawImageLayer(width, height);
			renderer.drawBitmap(skyImage);
		}
		
		if (maskLayersImage != null)
		{
			// Uses the alpha of the same first named mask layer that getMaskImage picked, or 1.0
			// if there is none.
			float maskAlpha = 1.0f;
			for (int i = 0; i < m_mumphLayers.size(); i++)
			{
				MumphLayer layer = m_mumphLayers.get(i);
				if (layer.m_isMaskImage == true && layer.m_imageName != null && layer.m_imageName.length() > 0)
				{
					maskAlpha = layer.m_alpha;
					break;
				}
			}
			
			renderer.drawBitmapWithAlpha(maskLayersImage, maskAlpha);
		}
		renderer.drawBitmap(backBlendedImage);
		
		MumphLayer layerN = null;
		// The last layer is considered only when there are more than two layers, so with one or
		// two only index 0 can act as an overlay.
		if (m_mumphLayers.size() > 2)
			layerN = m_mumphLayers.get(m_mumphLayers.size() - 1);
		if (layerN != null && layerN.is2DOverlayLayer())
		{
			Bitmap skyImage = layerN.drawImageLayer(width, height);
			renderer.drawBitmap(skyImage);
		}
		
		// cleanup
		if (maskLayersImage != null)
			maskLayersImage.recycle();
		
		if (backBlendedImage != null)
			backBlendedImage.recycle();
		
		if (scenarioBitmap != null)
			scenarioBitmap.recycle();	
		return renderer.getBitmap();
	}
}
