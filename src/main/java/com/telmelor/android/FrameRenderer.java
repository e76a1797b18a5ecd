/*
 * Composites frames onto one ARGB bitmap that each instance allocates at construction. Instance
 * methods fill it, draw bitmaps letterboxed, covered, matrix-placed, alpha-blended, multiplied or
 * perspective-warped into it, and paint glyph layers onto it. Static helpers build the matrices,
 * and most of them route coordinates through a fixed 320×320 canvas space. The text layout
 * functions search for a font size and line count that fit, then return a GlyphLayer of paths that
 * paintLayer, renderLayer or drawLayerWithMatrix rasterize later. Other static helpers compose
 * masks or run GPU filters and always return new bitmaps.
 */
package com.telmelor.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.FilterGroup;
import com.torletro.clgpuimage.GlFilter;
import com.torletro.clgpuimage.ImageFilter;
import com.torletro.clgpuimage.effects.PerspectiveFilter;

import java.util.List;
import java.util.Vector;

public class FrameRenderer {

	/**
	 * FILL stretches the source to the target, LETTER_BOX scales the whole source to fit and
	 * centers it, and PAN_AND_SCAN scales the source to cover the target and centers the overflow.
	 */
	public enum FIT_MODE {FILL,LETTER_BOX,PAN_AND_SCAN};
	/**
	 * MULTIPLY switches the draw to PorterDuff multiply; DEFAULT keeps the paint's normal
	 * source-over drawing.
	 */
	public enum BLEND_MODE {DEFAULT,MULTIPLY};

	/**
	 * Text already laid out as filled paths in a layerWidth×layerHeight space, together with its
	 * color, its shadow flag, the layout area and the union of every line's ink box.
	 */
	public static class GlyphLayer {
		private RectF area;
		private RectF glyphBounds;
		private int color;
		private boolean hasShadow;
		private Vector<Path> paths;
		private int layerWidth;
		private int layerHeight;
		public GlyphLayer(int width,int height,int color,boolean shadow) {
			paths = new Vector<Path>();
			this.layerWidth = width;
			this.layerHeight = height;
			this.color = color;
			this.hasShadow = shadow;
			this.area = new RectF();
			this.glyphBounds = new RectF();
		}
		/**
		 * glyphBounds starts empty, so with RectF.union the first non-empty rectangle added simply
		 * becomes the bounds.
		 */
		public void addGlyphBounds(RectF bounds) {
			glyphBounds.union(bounds);
		}
		public void addPath(Path p) {
			paths.add(p);
		}
		public void drawPaths(Canvas canvas,Paint paint) {
			for(int i=0;i<paths.size();i++) canvas.drawPath(paths.get(i), paint);
		}
		public int getColor() {
			return color;
		}
		public int getHeight() {
			return layerHeight;
		}
		/**
		 * Corners come as x,y pairs in the order top-left, top-right, bottom-right, bottom-left,
		 * which toPointFs turns into four points.
		 */
		public float[] getGlyphBoundsCorners() {
			RectF r = getGlyphBounds();
			return new float[]{r.left,r.top,r.right,r.top,r.right,r.bottom,r.left,r.bottom};
		}
		/**
		 * The internal rectangle is returned as is, so a caller that edits it changes the layer's
		 * bounds.
		 */
		public RectF getGlyphBounds() {
			return glyphBounds;
		}
		public RectF getArea() {
			return area;
		}
		public float[] getAreaCorners() {
			RectF r = getArea();
			return new float[]{r.left,r.top,r.right,r.top,r.right,r.bottom,r.left,r.bottom};
		}
		public int getWidth() {
			return layerWidth;
		}
		public boolean hasShadowSet() {
			return hasShadow;
		}
		/**
		 * The values are copied into this layer's own rectangle, so later changes to the caller's
		 * RectF do not reach the layer.
		 */
		public void setArea(RectF area) {
			this.area.set(area);
		}
	}
	
	/**
	 * Target of every instance draw call; its size is fixed by the width and height given to the
	 * constructor.
	 */
	private Bitmap bitmap;
	private Context context;
	/**
	 * Divisor for layoutTextWrapped's shrink step; it is static, so every instance shares it.
	 */
	private static float textSizeStep = 8;
	private int width;
	private int height;

	/**
	 * The context is kept because drawWarpedBitmap needs it to create the GPU filter pipeline.
	 */
	public FrameRenderer(Context context,int width,int height) {
		bitmap = null;
		this.context = null;
		this.context = context;
		this.width = width;
		this.height = height;
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}
	
	private static float distance(PointF p1, PointF p2) {
		return PointF.length(p1.x - p2.x, p1.y - p2.y);
	}
	
	/**
	 * Pairs consecutive floats into points; integer division drops an odd trailing value, so 9
	 * floats give 4 points.
	 */
	public static PointF[] toPointFs(float[] pts) {
	    PointF[] arr=new PointF[pts.length/2];
	    for(int i=0;i<arr.length;i++) arr[i]=new PointF(pts[2*i],pts[2*i+1]);
	    return arr;
	}
	
	/**
	 * Builds a perspective matrix that maps the corners (1,1), (1,-1), (-1,-1) and (-1,1) to tl,
	 * tr, br and bl, with each destination y negated.
	 */
	private static Matrix quadToMatrix(PointF tl,PointF tr,PointF br,PointF bl) {
		Matrix r=new Matrix();
		float[] src=new float[]{1,1,1,-1,-1,-1,-1,1};
		float[] dst=new float[]{tl.x,-tl.y,tr.x,-tr.y,br.x,-br.y,bl.x,-bl.y};
		r.setPolyToPoly(src, 0, dst, 0, 4); 
		return r;
	}
	
	/**
	 * Returns null when src is null; otherwise the 9 values of the quad matrix configure the
	 * perspective filter and the filtered result comes back as a new bitmap.
	 */
	private static Bitmap warpBitmap(Context context,Bitmap src,PointF tl,PointF tr,PointF br,PointF bl) {
		Bitmap result=null;
		if(src!=null) {
			GPUImage gpu=new GPUImage(context);
			PerspectiveFilter effect=new PerspectiveFilter();
			gpu.setFilter(effect);
			Matrix m=quadToMatrix(tl, tr, br, bl);
			float[] values=new float[9];
			m.getValues(values);
			effect.setTransform(values);
			result=gpu.getBitmapWithFilterApplied(src);
			
		}
		return result;
	}

	private static Matrix fillMatrix(float srcWidth,float srcHeight,float dstWidth,float dstHeight) {
		Matrix transformMatrix = new Matrix();
		transformMatrix.setRectToRect(new RectF(0,0,srcWidth,srcHeight), new RectF(0,0,dstWidth,dstHeight),Matrix.ScaleToFit.FILL);
		return transformMatrix;
	}

	private static Matrix centerMatrix(float srcWidth,float srcHeight,float dstWidth,float dstHeight) {
		Matrix transformMatrix = new Matrix();
		transformMatrix.setRectToRect(new RectF(0,0,srcWidth,srcHeight), new RectF(0,0,dstWidth,dstHeight),Matrix.ScaleToFit.CENTER);
		return transformMatrix;
	}
	
	/**
	 * Cover scaling uses the larger of the two axis ratios and centers the overflow. Example: a
	 * 200×100 source into 320×320 gives ratios 1.6 and 3.2, so scale is 3.2, dx is (320−640)/2 =
	 * −160 and dy is 0.
	 */
	private static Matrix panScanMatrix(float srcWidth, float srcHeight,float dstWidth, float dstHeight) {
		Matrix transformMatrix = new Matrix();
		float scale;
        float dx;
        float dy;
        if (dstWidth / srcWidth > dstHeight / srcHeight) {
            scale = dstWidth / srcWidth;
            dx = 0;
            dy = (dstHeight - (srcHeight * scale)) * 0.5f;
        } else {
            scale = dstHeight / srcHeight;
            dx = (dstWidth - (srcWidth * scale)) * 0.5f;
            dy = 0;
        }
		// Indices 0 and 4 hold the x and y scale, 2 and 5 the translation, and 8 the homogeneous
		// 1.
		float[] values = new float[9];
		values[2]=dx;
		values[5]=dy;
		values[8]=1;
		values[0]=values[4]=scale;
		transformMatrix.setValues(values);
		return transformMatrix;
	}
	
	// Splits the words into numLines lines of balanced length; returns the width of the widest line.
	private static float wrapLines(Vector<String> words,int numLines,Paint paint,Vector<String> lines) {
		float maxWidth=0.f;
		if((words!=null)&&(lines!=null)) {
			// A word joins the current line while its midpoint, as a fraction of the total text
			// length, stays below the threshold; each break raises the threshold by 1/numLines.
			// Example: four 10-px words, 5-px space, 2 lines: length 55, midpoints 0.09, 0.36,
			// 0.64 and 0.91, which gives "aa bb" and "cc dd", width 25.
			float lineStep=1.f/numLines;
			float threshold=lineStep;
			Vector<Float> sizes=new Vector<Float>();
			float space=paint.measureText(" ");
			float length=0.f;
			for(String word:words) {
				float s=paint.measureText(word);
				sizes.add(s);
				length+=s+space;
			}
			// The loop adds a space after every word, so one is removed to leave the gaps between
			// words only.
			length-=space;
			String line=new String();
			float x=0;
			float s=0;
			float lineWidth=0.f;
			int k=0;
			int size=words.size();
			for(int i=0;i<size;i++) {
				String word=words.get(i);
				s=sizes.get(i);
				if((x+s/2.f)/length<threshold) {
					if(line.length()>0) {
						line=line+" ";
						lineWidth+=space;
					}
					line=line+word;
					lineWidth+=s;
				} else {
					k++;
					threshold+=lineStep;
					lines.add(line);
					maxWidth=Math.max(maxWidth,lineWidth);
					line=word;
					lineWidth=s;
				}
				x+=s+space;
			}
			if(line.length()>0) {
				k++;
				lines.add(line);
				maxWidth=Math.max(maxWidth,lineWidth);
			}
			// Pads with empty strings so the caller always receives at least numLines entries,
			// even when the words filled fewer lines.
			while(k<numLines) {
				k++;
				lines.add("");
			}

		}
		return maxWidth;
	}


	public Bitmap getBitmap() {
		return bitmap;
	}
	
	/**
	 * Side of the fixed intermediate coordinate space that layers and frame content are centered
	 * into before the caller's matrix is applied.
	 */
	public static float getCanvasWidth() {
		return 320;
	}

	public static float getCanvasHeight() {
		return 320;
	}

	/**
	 * Splits on single spaces only and drops empty pieces, so runs of spaces produce no blank
	 * words; tabs and newlines stay inside a word.
	 */
	private static Vector<String> splitWords(String str) {
		TextUtils.StringSplitter sp=new TextUtils.SimpleStringSplitter(' ');
		Vector<String> words=new Vector<String>();
		sp.setString(str);
		for(String s:sp) {
			s=s.trim();
			if(s.length()>0) words.add(s);
		}
		return words;
	}
	
	/**
	 * Applies the same chain that paintLayerWithMatrix draws with: layer space centered into the
	 * canvas space, then baseMatrix, then the canvas space centered into dst. Points computed here
	 * therefore land where the glyphs are painted.
	 */
	public static void mapLayerPoints(float[] pts,float layerWidth,float layerHeight,float dstWidth,float dstHeight,Matrix baseMatrix) {
		Matrix m=new Matrix(baseMatrix);
		m.preConcat(centerMatrix(layerWidth, layerHeight, getCanvasWidth(), getCanvasHeight()));
		m.postConcat(centerMatrix(getCanvasWidth(), getCanvasHeight(), dstWidth, dstHeight));
		m.mapPoints(pts);
	}
	
	/**
	 * Maps points from a srcWidth×srcHeight rectangle into the ±1 corner space, through the quad's
	 * perspective matrix, and back out to a dstWidth×dstHeight rectangle, all in one combined
	 * matrix.
	 */
	public static void mapQuadPoints(float[] pts,float srcWidth,float srcHeight,float dstWidth,float dstHeight,PointF tl,PointF tr,PointF br,PointF bl) {
		Matrix m=quadToMatrix(tl, tr, br, bl);
		float[] src=new float[]{srcWidth,0,srcWidth,srcHeight,0,srcHeight,0,0};
		float[] unit=new float[]{1,1,1,-1,-1,-1,-1,1};
		Matrix toUnit=new Matrix();
		toUnit.setPolyToPoly(src, 0, unit, 0, 4);
		m.preConcat(toUnit);
		float[] dst=new float[]{dstWidth,0,dstWidth,dstHeight,0,dstHeight,0,0};
		Matrix fromUnit=new Matrix();
		fromUnit.setPolyToPoly(unit, 0, dst, 0, 4);
		m.postConcat(fromUnit);
		m.mapPoints(pts);
	}
	
	/**
	 * Mirrors a rectangle vertically about the canvas height, y' = 320 − y; top 10 and bottom 50
	 * become top 270 and bottom 310.
	 */
	public static RectF flipRectY(RectF r) {
		return new RectF(r.left,-r.bottom+getCanvasHeight(),r.right,-r.top+getCanvasHeight());
	}
	
	/**
	 * Takes x,y as the bottom-left corner in y-up coordinates. Example: (0,100), 50×40 gives
	 * (0,60,50,100) from the bottom, which flips to (0,220,50,260).
	 */
	public static RectF flippedRect(float x,float y,float width,float height){
		return flipRectY(rectFromBottom(x,y,width,height));
	}

	/**
	 * Flips only the output, so an affine transform built for y-up drawing then yields y-down
	 * canvas coordinates.
	 */
	public static Matrix buildFlippedMatrix(float scaleX, float skewY,float skewX, float scaleY, float transX, float transY) {
		Matrix matrix=affineMatrix(scaleX,skewY,skewX,scaleY,transX,transY);
		applyFlipPost(matrix);
		return matrix;
		}
	
	/**
	 * Flipping both the input and the output applies a transform written for y-up space to y-down
	 * points.
	 */
	public static Matrix buildDoubleFlippedMatrix(float scaleX, float skewY,float skewX, float scaleY, float transX, float transY) {
		Matrix matrix=affineMatrix(scaleX,skewY,skewX,scaleY,transX,transY);
		applyFlipBoth(matrix);
		return matrix;
		}
	
    /**
     * DST_IN keeps the base only where the mask has alpha; the result is a new bitmap, or null if
     * either input is null.
     */
    public static Bitmap maskBitmap(Bitmap base,Bitmap mask) {
		return composeWithMode(base,mask,new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

    /**
     * Runs every filter in the list as one group, in list order, and returns a new bitmap.
     */
    public static Bitmap applyFilters(Context context,Bitmap input,List<GlFilter> filters) {
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(new FilterGroup(filters));
		return gpuImage.getBitmapWithFilterApplied(input);
	}

    /**
     * The image is set on the pipeline first and the mask is attached to the filter as its
     * texture, so the no-argument apply call filters the stored image.
     */
    public static Bitmap applyFilterWithTexture(Context context,Bitmap input,Bitmap mask,ImageFilter filter) {
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setImage(input);
		filter.setBitmap(mask);
		gpuImage.setFilter(filter);
		return gpuImage.getBitmapWithFilterApplied();
	}

    public static Bitmap applyFilter(Context context,Bitmap input,GlFilter filter) {
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setFilter(filter);
		return gpuImage.getBitmapWithFilterApplied(input);
	}

    /**
     * DST_OUT is the inverse of maskBitmap: the base survives only where the mask is transparent.
     */
    public static Bitmap cutoutBitmap(Bitmap base,Bitmap mask) {
		return composeWithMode(base,mask,new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}
	
	private static void applyFlipPost(Matrix matrix) {
	    Matrix flip=new Matrix();
		// Row-major 3×3 values giving x' = x and y' = 320 − y.
		flip.setValues(new float[]{1,0,0,0,-1,getCanvasHeight(),0,0,1});
		matrix.postConcat(flip);
	}


	private static void applyFlipBoth(Matrix matrix) {
	    Matrix flip=new Matrix();
		flip.setValues(new float[]{1,0,0,0,-1,getCanvasHeight(),0,0,1});
		matrix.preConcat(flip);
		matrix.postConcat(flip);
	}


	/**
	 * The base is copied unchanged, then the mask is stretched to the base size and drawn with the
	 * transfer mode, so the mask's alpha decides which base pixels remain.
	 */
	private static Bitmap composeWithMode(Bitmap base,Bitmap mask,PorterDuffXfermode mode) {
		Bitmap result=null;
		 if((base!=null)&&(mask!=null)) {
			 int w=base.getWidth();
			 int h=base.getHeight();
	         result=Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	         Canvas c = new Canvas(result);
	         Paint p = new Paint(Paint.ANTI_ALIAS_FLAG
	                 | Paint.SUBPIXEL_TEXT_FLAG
	                 | Paint.FILTER_BITMAP_FLAG
	                 | Paint.LINEAR_TEXT_FLAG);
	         p.setXfermode(mode);
	         c.drawBitmap(base, 0, 0, null);
		     c.drawBitmap(mask, null,new RectF(0, 0, w, h), p);
		 }
		 return result;
	}
	
	/**
	 * Scales by half of the p3–p0 and p3–p2 distances, rotates by the slope of p0 relative to p3,
	 * and moves p3 from the range −1..1 into canvas pixels, so −1 maps to 0 and 1 maps to 320.
	 * When the two x values are equal, float division gives an infinite slope and the angle comes
	 * out as ±90°.
	 */
	public static Matrix matrixFromPoints(PointF p0,PointF p1,PointF p2,PointF p3) {
		Matrix m=new Matrix();
		m.setScale(distance(p3, p0)/2, distance(p3, p2)/2);
		m.postRotate((float)Math.atan((p0.y-p3.y)/(p0.x-p3.x))*180f/(float)Math.PI);
		m.postTranslate(0.5f*(p3.x-(-1.f))* getCanvasWidth(), 0.5f*(p3.y-(-1.f))* getCanvasHeight());
		return m;
		}
	
	public static RectF rectFromSize(float x,float y,float width,float height) {
		return new RectF(x,y,x+width,y+height);
	}
	
	public static RectF rectFromBottom(float x,float y,float width,float height) {
		return new RectF(x,y-height,x+width,y);
	}
	
	/**
	 * Arguments follow the (a,b,c,d,tx,ty) order, while Android stores values row-major, so x' =
	 * scaleX·x + skewX·y + transX and y' = skewY·x + scaleY·y + transY.
	 */
	public static Matrix affineMatrix(float scaleX, float skewY,float skewX, float scaleY, float transX, float transY){
		Matrix matrix=new Matrix();
		float transform[]={scaleX,skewX,transX,skewY,scaleY,transY,0,0,1};
		matrix.setValues(transform);
		return matrix;
	}
	
	/**
	 * The gradient endpoints are fractions of the bitmap size, so (0,0)–(0,1) runs top to bottom;
	 * with only one color, the bitmap is filled flat with that color.
	 */
	public static Bitmap createGradientBitmap(int width,int height,float x0,float y0,float x1,float y1,int[] colors,float[] positions) {
        Bitmap result=Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        Canvas c=new Canvas(result);
        if(colors.length>=2) {
            Shader gradient=new LinearGradient(width*x0,height*y0,width*x1,height*y1,colors,positions,Shader.TileMode.CLAMP);
            Paint p=new Paint(Paint.ANTI_ALIAS_FLAG
                    | Paint.SUBPIXEL_TEXT_FLAG
                    | Paint.FILTER_BITMAP_FLAG
                    | Paint.LINEAR_TEXT_FLAG);
            p.setShader(gradient);
            p.setStyle(Paint.Style.FILL);
            c.drawRect(0,0,width,height,p);
        } else {
        	c.drawColor(colors[0]);
        }
		return result;
	}

	public static GlyphLayer layoutText(int layerWidth,int layerHeight,RectF area,String str,Typeface typeface,int color,boolean hasShadow,float fontSize,float minFontSize) {
    	GlyphLayer result=null;
    	if(str!=null) {
        	float width=area.width();
        	float height=area.height();
            TextPaint p=new TextPaint(Paint.ANTI_ALIAS_FLAG
                                                                | Paint.SUBPIXEL_TEXT_FLAG
                                                                | Paint.FILTER_BITMAP_FLAG
                                                                | Paint.LINEAR_TEXT_FLAG);
            p.setTypeface(typeface);
    		p.setColor(color);
    		if(hasShadow)	p.setShadowLayer(1.0f,2.0f,2.0f,Color.BLACK);
        	Vector<String> words=splitWords(str);
            // The "Py" box at the minimum size gives the smallest usable line height, so maxLines
            // is how many minimum-size lines fit the area.
            p.setTextSize(minFontSize);
        	Rect bounds=new Rect();
            p.getTextBounds("Py", 0, 2, bounds);
        	float lineBase=bounds.height();
        	int maxLines=(int) Math.floor(height/lineBase);
        	int numLines=1;
        	float maxLineW=0.f;
        	Vector<String> lines=null;
        	float lineH = 0;
        	while(true) {
        		p.setTextSize(fontSize);
        		p.getTextBounds("Py", 0, 2, bounds);
        		// Block height counts each line's "Py" box plus a 1-px gap between lines; lines
        		// are rewrapped only when the block fits vertically, so lines always holds the
        		// last vertically fitting wrap.
        		lineH= numLines*bounds.height()+(numLines-1)*1;
        		if(!(lineH>height)) {
        			lines=new Vector<String>();
        			maxLineW=wrapLines(words,numLines,p,lines);
        		}
        		if(!(lineH>height)&&!(maxLineW>width)) break;
        		// Shrinks 10% per pass. Once below the minimum, and if there are more words than
        		// lines and room for one more line, a line is added and the size is recomputed so
        		// the lines fill the height. Glyph height scales with size, so with height 100,
        		// min 10 and lineBase 8, two lines give (100−1)/2·10/8 ≈ 61.9.
        		fontSize*=0.9;
        		if((fontSize<minFontSize)&&(words.size()>numLines)&&(numLines<maxLines)) {
        			numLines++;
        			fontSize=(height-(numLines-1)*1)/numLines*minFontSize/lineBase;
        			if(fontSize<minFontSize) numLines--;
        		}
        		// At the floor the size is clamped and the loop ends even if text still overflows,
        		// keeping the previous wrap when one exists.
        		if(fontSize<minFontSize) {
        			fontSize=minFontSize;
        			p.setTextSize(fontSize);
        			p.getTextBounds("Py", 0, 2, bounds);
        			lineH= numLines*bounds.height()+(numLines-1)*1;
        			if(lines==null) {
        				lines=new Vector<String>();
        				wrapLines(words,numLines,p,lines);
        			}
        			break;
        		}
        	} //end of symbols size finder cycle
    		result=new GlyphLayer(layerWidth,layerHeight,color,hasShadow);
    		result.setArea(area);
        	p.getTextBounds("Py", 0, 2, bounds);
            // leading moves from a line's top to its baseline, and the whole block is centered
            // vertically in the area.
            float leading=-bounds.top;
            float step=bounds.height();
    		float left=area.left;
    		float top=(area.top+area.bottom-lineH)*0.5f;
    		float ty=top;
    		for(int i=0;i<lines.size();i++) {
    			String line=lines.get(i);
                Rect rect=new Rect();
    			p.getTextBounds(line,0,line.length(),rect);
    			float w=(rect.right-rect.left);
    			float y=ty+leading;
    			int k=0;
    			float scaleX=1.f;
    			// Text width does not scale exactly with scaleX, so the horizontal squeeze is
    			// remeasured and retried up to three times to bring an overlong line within the
    			// area.
    			while((w>width)&&(k<3)) {
    				scaleX*=width/w;
    				p.setTextScaleX(scaleX);
    				p.getTextBounds(line,0,line.length(),rect);
        			float w1=rect.right-rect.left;
        			w=w1;
        			k++;
    			}
        		// Subtracting rect.left centers the ink rather than the glyph origin.
        		float x=left+(width-w)*0.5f-rect.left;
    			Path path=new Path();
    			p.getTextPath(line,0,line.length(),x, y, path);
    			result.addPath(path);
    			result.addGlyphBounds(new RectF(x+rect.left,y+rect.top, x+rect.right,y+rect.bottom));
    			ty+=step+1;
    			p.setTextScaleX(1.f);
    		} //end of draw text cycle for
    	} //end of symbols are not null IF
    	return result;
    }
	
	public static GlyphLayer layoutTextWrapped(int layerWidth,int layerHeight,String str,Typeface typeface,int color,boolean hasShadow,float heightRatio,float widthMargin,int maxLines,float fontSize,float minFontSize,float lineGap,float yShift) {
    	GlyphLayer result=null;
    	if(str!=null) {
    		// The margin is a fraction of each side's length; the height is further capped by
    		// heightRatio of the layer height.
    		float width=(1.f-widthMargin)*layerWidth;
        	float height=(1.f-widthMargin)*layerHeight;
        	height=Math.min(layerHeight*heightRatio,height);
        	// The shrink step is one eighth of the gap to the minimum, so about eight passes reach
        	// minFontSize. If fontSize starts at or below the minimum, a step of 1 is used instead.
        	float fsS=(fontSize-minFontSize)/textSizeStep;
        	if(fsS<=0) fsS=1.f;
            TextPaint p=new TextPaint(Paint.ANTI_ALIAS_FLAG
                                                                | Paint.SUBPIXEL_TEXT_FLAG
                                                                | Paint.FILTER_BITMAP_FLAG
                                                                | Paint.LINEAR_TEXT_FLAG);
            p.setTypeface(typeface);
    		p.setColor(color);
    		if(hasShadow)	p.setShadowLayer(1.0f,2.0f,2.0f,Color.BLACK);
        	Vector<String> words=splitWords(str);
        	int numLines=1;
        	float lineH=0;
   			Vector<String> lines=null;
   			for(;;) {
   				// Lowers fontSize in fsS steps until numLines lines plus gaps fit the height,
   				// stopping at minFontSize even if they still overflow.
   				lineH= numLines*fontSize+(numLines-1)*lineGap;
   				while(lineH>height) {
   					fontSize-=fsS;
   					if(fontSize<minFontSize) {
   						fontSize=minFontSize;
   						lineH= numLines*fontSize+(numLines-1)*lineGap;
   						break;
   					} else {
   						lineH= numLines*fontSize+(numLines-1)*lineGap;
   					}
   				}
   				p.setTextSize(fontSize);
   				Rect rect=new Rect();
   				p.getTextBounds("Py", 0, 2, rect);
   				float lineBase=rect.height();
   				// Rescales the paint so the "Py" box is about fontSize tall. Example: fontSize 40
   				// with a 32-px box sets size 50.
   				p.setTextSize(fontSize/lineBase*fontSize);
   				float maxLineW=0.f;
   				lines=new Vector<String>();
   				maxLineW=wrapLines(words,numLines,p,lines);
   				// Lines are added only while the widest line overflows, there are more words than
   				// lines, and the maxLines cap allows it.
   				if(!(maxLineW>width)||(words.size()<=numLines)||(numLines>=maxLines)) break;
   				numLines++;
   			}
    		result=new GlyphLayer(layerWidth,layerHeight,color,hasShadow);
    		float left=(layerWidth-width)*0.5f;
    		float top=(layerHeight-height)*0.5f;
    		result.setArea(new RectF(left,top,(layerWidth+width)*0.5f,(height+layerHeight)*0.5f));
            Rect bounds=new Rect();
        	p.getTextBounds("Py", 0, 2, bounds);
            float leading=-bounds.top;
            float step=bounds.height();
    		// Starts the block from the layer's vertical center; a single line is moved by half of
    		// yShift.
    		float ty=(layerHeight-lineH-lineGap)*0.5f;
    		if(1==lines.size()) ty+=0.5f*yShift;
    		for(int i=0;i<lines.size();i++) {
    			String line=lines.get(i);
                Rect rect1=new Rect();
    			p.getTextBounds(line,0,line.length(),rect1);
    			float w=(rect1.right-rect1.left);
    			float y=ty+leading;
    			int k=0;
    			float scaleX=1.f;
    			while((w>width)&&(k<3)) {
    				scaleX*=width/w;
    				p.setTextScaleX(scaleX);
    				p.getTextBounds(line,0,line.length(),rect1);
        			float w1=rect1.right-rect1.left;
        			w=w1;
        			k++;
    			}
        		float x=left+(width-w)*0.5f-rect1.left;
    			Path path=new Path();
    			p.getTextPath(line,0,line.length(),x, y, path);
    			result.addPath(path);
    			result.addGlyphBounds(new RectF(x+rect1.left,y+rect1.top, x+rect1.right,y+rect1.bottom));
    			// Each line advances by the rescaled "Py" height plus lineGap, matching the lineH
    			// estimate used for fitting.
    			ty+=step+lineGap;
    			p.setTextScaleX(1.f);
    		} //end of draw text cycle for
    	} //end of symbols are not null IF
    	return result;
    }
	
	/**
	 * Does nothing if either bitmap is null. Alpha 0..1 maps to 0..255 by truncation, so 0.5
	 * becomes 127, and any fit value other than LETTER_BOX or PAN_AND_SCAN stretches the content.
	 */
	private static void drawBitmapBlended(Bitmap bitmap,Bitmap frameContent,float alpha,BLEND_MODE mode,FIT_MODE fit) {
		if((bitmap!=null) && (frameContent!=null)) {
			int w=frameContent.getWidth();
			int h=frameContent.getHeight();
			Canvas c = new Canvas(bitmap);
	        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG
	                                | Paint.SUBPIXEL_TEXT_FLAG
	                                | Paint.FILTER_BITMAP_FLAG
	                                | Paint.LINEAR_TEXT_FLAG);
	        p.setAlpha((int) (alpha * 255.0f));
	        if(BLEND_MODE.MULTIPLY==mode) p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
	        c.drawBitmap(frameContent,(FIT_MODE.LETTER_BOX==fit)?centerMatrix(w,h,bitmap.getWidth(),bitmap.getHeight()):((FIT_MODE.PAN_AND_SCAN==fit)?panScanMatrix(w,h,bitmap.getWidth(),bitmap.getHeight()):fillMatrix(w,h,bitmap.getWidth(),bitmap.getHeight())),p);
	    }
	}
	
	
	/**
	 * The new bitmap starts transparent, and the layer is centered-fit into it without any extra
	 * transform.
	 */
	public static Bitmap renderLayer(int width,int height,GlyphLayer layer) {
		Bitmap result=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		paintLayer(result,layer);
		return result;
	}
	
	/**
	 * The canvas matrix maps layer space straight into the bitmap, keeping the layer's aspect
	 * ratio, and the shadow matches the one set during layout.
	 */
	private static void paintLayer(Bitmap bitmap,GlyphLayer layer) {
		if((bitmap!=null)&&(layer!=null)) {
            Paint p=new Paint(Paint.ANTI_ALIAS_FLAG
                                | Paint.SUBPIXEL_TEXT_FLAG
                                | Paint.FILTER_BITMAP_FLAG
                                | Paint.LINEAR_TEXT_FLAG);
            p.setColor(layer.getColor());
            p.setStyle(Paint.Style.FILL);
	        if(layer.hasShadowSet()) p.setShadowLayer(1.0f,2.0f,2.0f,Color.BLACK);
			Canvas c = new Canvas(bitmap);
			Matrix m=centerMatrix(layer.getWidth(),layer.getHeight(),bitmap.getWidth(),bitmap.getHeight());
			c.save();
			c.setMatrix(m);
			layer.drawPaths(c,p);
			c.restore();
		}
	}
	
	/**
	 * Uses the layer → canvas → baseMatrix → bitmap chain that mapLayerPoints reproduces for hit
	 * or bounds calculations.
	 */
	private static void paintLayerWithMatrix(Bitmap bitmap,GlyphLayer layer,Matrix baseMatrix) {
		if((bitmap!=null)&&(layer!=null)) {
            Paint p=new Paint(Paint.ANTI_ALIAS_FLAG
                                | Paint.SUBPIXEL_TEXT_FLAG
                                | Paint.FILTER_BITMAP_FLAG
                                | Paint.LINEAR_TEXT_FLAG);
            p.setColor(layer.getColor());
            p.setStyle(Paint.Style.FILL);
	        if(layer.hasShadowSet()) p.setShadowLayer(1.0f,2.0f,2.0f,Color.BLACK);
			Canvas c = new Canvas(bitmap);
            Matrix m=new Matrix(baseMatrix);
            m.preConcat(centerMatrix(layer.getWidth(), layer.getHeight(), getCanvasWidth(),  getCanvasHeight()));
            m.postConcat(centerMatrix(getCanvasWidth(),  getCanvasHeight(), bitmap.getWidth(), bitmap.getHeight()));
			c.save();
			c.setMatrix(m);
			layer.drawPaths(c,p);
			c.restore();
		}
	}
	
	/**
	 * drawColor blends with source-over, so an opaque color replaces every pixel and a translucent
	 * one tints the existing content.
	 */
	public void fillColor(int color) {
		if(bitmap!=null) {
			new Canvas(bitmap).drawColor(color);
		}
	}
	
    public void drawBitmap(Bitmap frameContent) {
    	drawBitmapBlended(bitmap,frameContent,1.f,BLEND_MODE.DEFAULT,FIT_MODE.LETTER_BOX);
	}
    
    public void drawBitmapWithAlpha(Bitmap frameContent,float alpha) {
    	drawBitmapBlended(bitmap,frameContent,alpha,BLEND_MODE.DEFAULT,FIT_MODE.LETTER_BOX);
	}
        
	/**
	 * Content first covers the 320×320 canvas space, then goes through baseMatrix, and finally the
	 * canvas space is centered into this renderer's width×height.
	 */
	public void drawBitmapWithMatrix(Bitmap frameContent,Matrix baseMatrix) {
		if((bitmap!=null) && (frameContent!=null)) {
			float w=frameContent.getWidth();
			float h=frameContent.getHeight();
			Canvas c = new Canvas(bitmap);
	        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG
		                | Paint.SUBPIXEL_TEXT_FLAG
		                | Paint.FILTER_BITMAP_FLAG
		                | Paint.LINEAR_TEXT_FLAG);
        	Matrix m=new Matrix(baseMatrix);
 	        m.preConcat(panScanMatrix(w,h,FrameRenderer.getCanvasWidth(),FrameRenderer.getCanvasHeight()));
	        m.postConcat(centerMatrix(FrameRenderer.getCanvasWidth(),FrameRenderer.getCanvasHeight(),width,height));
    		c.drawBitmap(frameContent,m,p);
	    }
	}

    /**
     * The warped copy is drawn letterboxed at full opacity and recycled at once, since only this
     * method holds it.
     */
    public void drawWarpedBitmap(Bitmap frameContent,PointF tl,PointF tr,PointF br,PointF bl) {
    	Bitmap warped=warpBitmap(this.context,frameContent, tl, tr, br, bl);
    	drawBitmapWithAlpha(warped, 1.f);
     	warped.recycle();
	}

	public void drawBitmapWithBlend(Bitmap frameContent,BLEND_MODE mode) {
		drawBitmapBlended(bitmap,frameContent,1.f,mode,FIT_MODE.LETTER_BOX);
	}

    /**
     * The layer is placed through baseMatrix in canvas space, using the same chain as
     * mapLayerPoints.
     */
    public void drawLayerWithMatrix(GlyphLayer layer,Matrix baseMatrix) {
    	paintLayerWithMatrix(bitmap,layer,baseMatrix);
	}

}
