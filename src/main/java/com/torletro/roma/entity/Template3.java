/*
 * Models a version-3 template whose layout comes from a LayeredTemplate built from an attribute
 * map and a folder, not from ImageAttributes. The constructor builds one, and setTemplateInfo
 * caches user photo presence, default text and colors, which the overridden getters then return.
 * computeTextBounds builds a fresh LayeredTemplate on each call and needs the context set in the
 * constructor. getUserPhotoArea returns null until computeUserPhotoArea has stored an area.
 */
package com.torletro.roma.entity;

import android.content.Context;
import android.graphics.PointF;

import app.frame.LayeredTemplate;

import com.pf.common.utility.Log;
import app.core.support.util.IdGenerator;

import java.util.ArrayList;
import java.util.Map;

public class Template3 extends Template {
	private Map<String, Object> templateAttr = null;
	/**
	 * Normalized rectangle of the default text, measured on the first computeTextBounds call and
	 * reused on later calls.
	 */
	private PointF[] DefaultTextRegion = null;
	private double version = 3.0;
	private boolean bUserPhoto = false;
	private String sDefaultString = null;
	private boolean bTxtColorChangeable = false;
	private int mDefaultTxtColor = 0;
	private String sFontColor = null;
	private boolean bChangeFillColor = false;
	private String sBackColor = null;
	private int mDefaultBgColor = 0;
	private ArrayList<PointF> userPhotoArea = null;
	
	/**
	 * Requires a non-null context. The image path and context are set before the LayeredTemplate
	 * is built. setTemplateInfo runs in the constructor body, after the field initializers, so the
	 * values it caches are not reset to their defaults.
	 */
	public Template3(Context context, String folder, String text, String category, String name, int position, Integer premium,
			Map<String, Object> tempAttr, String extFontPath) {
		super(0, text, category, name, position, premium, IdGenerator.getBaseId()+position,extFontPath);
		this.setImagePath(folder);
		this.setContext(context);
		templateAttr = tempAttr;
		setTemplateInfo(new LayeredTemplate(name, tempAttr, folder, context.getPackageName(),context,mExternalFontPath));
	}
	
	/**
	 * Rewrites four points in place as their bounding box, ordered min-x/min-y, max-x/min-y,
	 * max-x/max-y, min-x/max-y: (30,10), (5,40), (30,40), (5,10) become (5,10), (30,10), (30,40),
	 * (5,40).
	 */
	private void normalizeRect(PointF[] vertex) {
		float maxx = vertex[0].x, minx = vertex[0].x;
		float maxy = vertex[0].y, miny = vertex[0].y;
		for (int i = 1; i < 4; i++) {
			maxx = Math.max(maxx, vertex[i].x);
			minx = Math.min(minx, vertex[i].x);
			maxy = Math.max(maxy, vertex[i].y);
			miny = Math.min(miny, vertex[i].y);
		}
		vertex[0].set(minx, miny);
		vertex[1].set(maxx, miny);
		vertex[2].set(maxx, maxy);
		vertex[3].set(minx, maxy);
	}
	
	@Override
	public void setTemplateInfo(LayeredTemplate templateInfo) {
		if (templateInfo != null) {
			if (templateInfo.countUserPhotoLayers() > 0)
				bUserPhoto = true;
			else
				bUserPhoto = false;
			sDefaultString = templateInfo.getDefaultText();;
			bTxtColorChangeable = templateInfo.isTxtColorChangeable();
			mDefaultTxtColor = templateInfo.m_DefaultTextColor;
			// Keeps only the low 24 bits as six uppercase hex digits, so 0xFF336699 gives
			// "336699".
			sFontColor = String.format("%06X", 0xFFFFFF & templateInfo.m_textColor);
			bChangeFillColor = (templateInfo.isBkgColorChangeable() || templateInfo.isOverlayColorChangeable()) ? true : false;
			sBackColor = String.format("%06X", 0xFFFFFF & templateInfo.m_backColor);
			mDefaultBgColor = templateInfo.m_DefaultBackColor;
		}
	}
	
	@Override
	public void computeUserPhotoArea(LayeredTemplate templateInfo, int[] canvasSize) {
		if (templateInfo != null) {
			PointF[] vertex = templateInfo.getUserPhotoPoints(canvasSize[0], canvasSize[1]);
			if (vertex != null) {
				Log.d("Template", String.valueOf(vertex.length));
				Log.d("Template", vertex.toString());
				userPhotoArea = new ArrayList<PointF>();
				PointF point = null;
				point = new PointF(vertex[0].x, vertex[0].y);
				userPhotoArea.add(point);
				point = new PointF(vertex[1].x, vertex[1].y);
				userPhotoArea.add(point);
				point = new PointF(vertex[2].x, vertex[2].y);
				userPhotoArea.add(point);
				point = new PointF(vertex[3].x, vertex[3].y);
				userPhotoArea.add(point);
			}
		}
	}

	@Override
	public boolean hasUserPhoto() {
		return bUserPhoto;
	}

	@Override
	public int getBgColor() {
		return mDefaultBgColor;
	}
	
	@Override
	public int getTextColor() {
		return mDefaultTxtColor;
	}

	@Override
	public String getDefaultText() {
		return sDefaultString;
	}
	
	@Override
	public Map<String, Object> getTemplateAttributes() {
		return templateAttr;
	}
	
	@Override
	public int[] computeTextBounds(int[] canvasSize) {
		LayeredTemplate templateInfo = null;
		int[] bounds = null;
		Log.d("Template3", getContext().getPackageName());
		Log.d("Template3", getContext().toString());
		templateInfo = new LayeredTemplate(super.getName(), templateAttr, super.getImagePath(), getContext().getPackageName(),getContext(),mExternalFontPath);
		PointF[] vertex = null;
		String displayText = getDisplayText();
		
		/* 定義一個預設的區域基準 */
		if (DefaultTextRegion == null)
			DefaultTextRegion = templateInfo.getTextPoints(canvasSize[0], canvasSize[1],getDefaultText());
		// Both regions are normalized in place to bounding boxes before they are compared, so the
		// cached default region stays normalized.
		vertex = templateInfo.getTextPoints(canvasSize[0], canvasSize[1],displayText);
		if (DefaultTextRegion != null)
			normalizeRect(DefaultTextRegion);
		if (vertex != null)
			normalizeRect(vertex);
		// Falls back to the default region only when the displayed text is both narrower and
		// shorter: a 20 by 10 display box against a 100 by 30 default uses the default.
		if (DefaultTextRegion != null && vertex != null) {
			if (vertex[2].x - vertex[0].x < DefaultTextRegion[2].x - DefaultTextRegion[0].x
					&& vertex[2].y - vertex[0].y < DefaultTextRegion[2].y - DefaultTextRegion[0].y)
				vertex = DefaultTextRegion;
		}
		
		// Pads each side by 5: the box (10,20)-(50,60) gives l=5, t=15, w=50-5+5=50 and
		// h=60-15+5=50, so the result is {5, 15, 50, 50}.
		if (vertex != null) {
			int deviation = 5;
			float l = Math.min(vertex[0].x, vertex[3].x) - deviation;
			float t = Math.min(vertex[0].y, vertex[1].y) - deviation;
			float w = Math.max(vertex[1].x, vertex[2].x) - l + deviation;
			float h = Math.max(vertex[2].y, vertex[3].y) - t + deviation;
			bounds = new int[4];
			bounds[0] = Math.round(l);
			bounds[1] = Math.round(t);
			bounds[2] = Math.round(w);
			bounds[3] = Math.round(h);
		}
		
		return bounds;
	}
	
	@Override
	public ArrayList<PointF> getUserPhotoArea(int[] canvasSize) {
		return userPhotoArea;
	}

	@Override
	public double getVersion(){
		return version;
	}

}
