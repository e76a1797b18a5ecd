/*
 * Renders a template into one output bitmap by one of two paths. When the template carries builder
 * attributes, render passes the work to a LayeredTemplate together with the cached user photo.
 * Otherwise it draws an ordered list of IcLayer objects onto a FrameRenderer, picking text,
 * user-photo or overlay drawing from each layer's type. That list is built only by setupLayers,
 * which only setTemplate calls, so setTemplate must run before render takes the layered path.
 * Photos come from cachedBitmaps, cachedPhotoPath or photoResId, and overlays come from template
 * image paths or drawable resources; named GPU filter chains may be applied to either. After
 * layered rendering, the corner points of the text and photo areas are written back to the
 * template.
 */
package app.layer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.frame.LayeredTemplate;
import app.template.DeviceQuirks;
import app.core.support.util.IdGenerator;
import com.pf.common.utility.Log;
import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.GlFilter;
import com.torletro.clgpuimage.PassThroughFilter;
import com.torletro.clgpuimage.ExposureFilter;
import com.torletro.clgpuimage.SaturationFilter;
import com.torletro.clgpuimage.SepiaFilter;
import com.torletro.clgpuimage.ShadowTintFilter;
import com.torletro.clgpuimage.ToneCurveFilter;
import com.torletro.clgpuimage.VignetteFilter;
import com.torletro.clgpuimage.effects.ColorOverlayFilter;
import com.torletro.clgpuimage.effects.ColorTintFilter;
import com.torletro.roma.entity.Template;
import com.telmelor.android.FrameRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TemplateRenderer {
    public Template          template;
    /**
     * Fallback font size for the v2 text path, used when a layer's fontSize is below 1.
     */
    private static float           defaultTextSize = 24.0f;
    private String                  userText;
    private int[]                   outputSize;
    /**
     * A null or zero value means no override, so the layer's own fontColor is kept.
     */
    private Integer                 textColor;
    /**
     * Fills the canvas in the layered path when it is non-null and non-zero, and supplies the RGB
     * for the gpucolor and ctint filters.
     */
    private Integer                 backColor;
    /**
     * Zero means no resource photo; a non-zero id is decoded and center-cropped when no cached
     * photo is available.
     */
    private Integer                 photoResId = 0;     // OPTIONAL
    private String                  cachedPhotoPath;                // OPTIONAL
    /**
     * Holds the caller's user photo. setCachedBitmap keeps at most one entry, and drawUserPhoto
     * uses the list only when it has exactly one element.
     */
    private ArrayList<Bitmap>       cachedBitmaps = new ArrayList<>();
    /**
     * When false, first-overlay bitmaps (layer types 2 and 4) are recycled right after they are
     * drawn.
     */
    private boolean                 keepBitmaps;
    /**
     * Eight floats holding four x,y corners in the order top-left, top-right, bottom-right,
     * bottom-left. These fields are not reset between renders, so a render that draws no text or
     * photo passes the earlier values on to the template.
     */
    private float[]                 textCoords;
    private float[]                 photoCoords;
    private Context                 context;
    private List<IcLayer>           layers;
    
    /**
     * Stores the inputs and clears the photo sources. It does not build the layer list; that
     * happens in setTemplate.
     */
    public TemplateRenderer(Context context, int[] outputSize, Template template, String userText, Integer textColor, Integer backColor, boolean bKeepBitmaps) {
        this.userText   = userText;
        this.outputSize = outputSize;
        this.textColor  = textColor;
        this.backColor  = backColor;
        this.keepBitmaps= bKeepBitmaps;
        this.context    = context;
        this.template   = template;
        cachedPhotoPath = null;
        cachedBitmaps.clear();
    }
    
    /** Draw Filters **/
    private Bitmap applyFilters(Context context, Bitmap src,  List<GlFilter> filterList) {
        // On legacy devices the filter chain is skipped and the unfiltered source is returned.
        if( DeviceQuirks.isLegacyDevice() )
            return src;

        GPUImage img = new GPUImage(context);
        for( int i = 0; i < filterList.size(); ++i ) {
            GlFilter filter = filterList.get(i);
            // Filters run in list order, each one taking the previous output as its input, so
            // reordering the list changes the look.
            img.setFilter(filter);
            src = img.getBitmapWithFilterApplied(src);
        }
        return src;
    }

    /**
     * Cuts the central square out of src and scales it. For wide sources the side is dstHeight,
     * otherwise dstWidth, so the result is square. Example: 400x300 with destination 200x200 gives
     * x = 50 and side = 300, scale 200/300, and a 200x200 crop of columns 50 to 349.
     */
    private Bitmap centerCrop( final Bitmap src, int dstWidth, int dstHeight ) {
        if( src == null ) return null;
        
        int x=0, y=0;
        int side;
        int scaleW, scaleH;
        
        // compute the region to crop from top left corner
        int width = src.getWidth();
        int height = src.getHeight();

        // A source that already has the exact destination size is returned as the same object, so
        // no new bitmap is made.
        if( width != dstWidth || height != dstHeight ) {
            if( width > height ) {
                x = (width - height) / 2 ;
                side = height;
                scaleW = dstHeight;
                scaleH = dstHeight;
            }
            else {
                y = (height - width) / 2 ;
                side = width;
                scaleW = dstWidth;
                scaleH = dstWidth;
            }

            // scale image              
            float sx = (float) scaleW / (float) side;
            float sy = (float) scaleH / (float) side;
            Matrix matrix = new Matrix();
            matrix.postScale( sx, sy);
            // The last argument requests filtered scaling; the matrix scales the side-by-side
            // square to the target side.
            Bitmap img = Bitmap.createBitmap(src,x,y,side,side, matrix,true);
            
            return img;
        }
        else {
            return src;
        }
    }
    
    /**
     * Loads a first-overlay bitmap only when the template defines a user photo matrix; otherwise
     * it returns null. The result is cropped to the output size and passed through the layer's
     * filter chain.
     */
    private Bitmap drawFirstOverlay( IcLayer layer) {
        
        Bitmap  overlay = null;
        Bitmap  filteredOverlay = null;
        
        long startTime = System.currentTimeMillis();

        if( template.getAttributes().getUserPhotoMatrix() != null ) {
            // With a PNG path set, the overlay is a file: the layer's file name under the
            // template's image path, or the PNG path itself when the layer has no file name.
            if( template.getPngPath() != null ) {
                if( layer.fileName != null ) {
                    String overlayStr  = template.getImagePath() + layer.fileName;
                    overlay = IdGenerator.loadImage(overlayStr);
                }
                else {
                    overlay = IdGenerator.loadImage(template.getPngPath());
                }
            }
            else {
                // look the overlay up in the drawable resources
                int     resourceId;
                Resources   res = context.getResources();
                
                if( layer.fileName != null ) {
                    String fileName =  IdGenerator.getFileName(layer.fileName);
                    // The extension is dropped and "_overlay" appended to form the drawable name,
                    // so "frame.png" looks up "frame_overlay". getIdentifier returns 0 when no
                    // such drawable exists, and the overlay then stays null.
                    String[]  pngName = fileName.split("\\.");
                    resourceId = res.getIdentifier(pngName[0] + "_overlay", "drawable", context.getPackageName());
                    if( resourceId != 0 ) {
                        overlay = decodeResource( resourceId, outputSize[0], outputSize[1] );
                    }
                }
                else {
                    // Without a layer file name, the background photo's file name is used as is,
                    // without splitting off an extension.
                    String fileName =  IdGenerator.getFileName(template.getAttributes().getBackgroundPhoto());
                    resourceId = res.getIdentifier(fileName + "_overlay", "drawable", context.getPackageName());
                    if( resourceId != 0 ) {
                        overlay = decodeResource( resourceId, outputSize[0], outputSize[1] );
                    }
                }
            }
        }
        else {
            // no overlay
            overlay = null;
        }

        if( overlay != null ) {
            int canvasWidth = outputSize[0];
            int canvasHeight = outputSize[1];
            overlay = centerCrop( overlay, canvasWidth, canvasHeight );
            // A null filter name gives a null list, and a name such as gpucolor with no backColor
            // gives an empty list; both skip filtering.
            List<GlFilter>    filterList = filtersFor(layer.filters);

            if( filterList != null && !filterList.isEmpty() ) {
                filteredOverlay = applyFilters(context, overlay, filterList);
                overlay = filteredOverlay;
            }
        }

        long endTime = System.currentTimeMillis();
        Log.i("drawFirstOvelay", "drawFirstOvelay time : " + (endTime  - startTime));

        return overlay;
    }

    /**
     * Same loading, cropping and filtering as drawFirstOverlay, but with no check on the user
     * photo matrix. In the resource branch the layer's file name is used directly.
     */
    private Bitmap drawSecondOverlay( IcLayer layer) {

        Bitmap  overlay = null;
        Bitmap  filteredOverlay = null;
        Resources   res = context.getResources();
                    
        long startTime = System.currentTimeMillis();

        // draw overlay
        if( template.getPngPath() != null ) {
            if( layer.fileName != null ) {
                String overlayStr  = template.getImagePath() + layer.fileName;
                overlay = IdGenerator.loadImage(overlayStr);
            }
            else {
                overlay = IdGenerator.loadImage(template.getPngPath());
            }
        }
        else {
            // look the overlay up in the drawable resources
            int     resourceId;
            String  fileName = IdGenerator.getFileName(layer.fileName);
            String[]  pngName = fileName.split("\\.");
            resourceId = res.getIdentifier(pngName[0] + "_overlay", "drawable", context.getPackageName());
            if( resourceId != 0 ) {
                overlay = decodeResource( resourceId, outputSize[0], outputSize[1] );
            }
        }
                
        if(  overlay != null ) {
            int canvasWidth = outputSize[0];
            int canvasHeight = outputSize[1];
            overlay = centerCrop( overlay, canvasWidth, canvasHeight );
            List<GlFilter>    filterList = filtersFor( layer.filters );

            if (filterList != null && !filterList.isEmpty()) {
                filteredOverlay = applyFilters(context, overlay, filterList);
                overlay = filteredOverlay;
            }
        }

        long endTime = System.currentTimeMillis();
        Log.i("drawSecondOverlay", "drawSecondOverlay time : " + (endTime  - startTime));
        
        return overlay;
    }
    
    /**
     * Draws text for templates newer than version 1 through the FrameRenderer, placing it with the
     * layer's transform.
     */
    private void drawTextV2(FrameRenderer renderer, String userText, IcLayer baseLayer) {

        float fontSize = baseLayer.fontSize < 1.0f ? defaultTextSize : baseLayer.fontSize;
        Typeface fontType = Typeface.DEFAULT;
        if (baseLayer.font != null)
            fontType = baseLayer.font;

        if (baseLayer.capitalize == 1)
            userText = userText.toUpperCase();

        int fontColor = baseLayer.fontColor;
        // A textColor of 0 is treated like null, so an explicit transparent black cannot override
        // the layer color.
        if (textColor != null && textColor != 0)
            fontColor = textColor;

        boolean mkShadow = baseLayer.shadowType == 1;
        // The shadow radius scales with the font size; at the default 24 it is 9.6.
        float shadowRadius = fontSize * 0.4f;

        final FrameRenderer.GlyphLayer textLayer = FrameRenderer.layoutText(320, 320, baseLayer.textBox, userText, fontType, fontColor, mkShadow, fontSize, shadowRadius);

        // For blend mode 2 the matrix is shifted so that the box's top-left corner maps onto
        // itself. Example: if (50,40) maps to (80,100), the post-translation is (-30,-60). The
        // layer's transform is changed in place, so anything that reads it afterwards sees the
        // shifted matrix.
        if (2 == baseLayer.blendMode) {
            //adjust mapping point to start at zero ornigins
            float[] mappedOrigin = new float[2];
            mappedOrigin[0] = baseLayer.textBox.left;
            mappedOrigin[1] = baseLayer.textBox.top;
            baseLayer.transform.mapPoints(mappedOrigin);

            float tX = baseLayer.textBox.left - mappedOrigin[0];
            float tY = baseLayer.textBox.top - mappedOrigin[1];

            baseLayer.transform.postTranslate(tX,tY);
        }

        renderer.drawLayerWithMatrix(textLayer, baseLayer.transform);
    }

    /**
     * Lays text out centered and wrapped to width, shrinking it step by step until its height
     * fits. The layout is drawn at the canvas origin, which is why callers give it a canvas the
     * size of the box.
     */
    private static void drawTextLayout(final Canvas canvas,  int l, int t, int width, int height,  final String text, final TextPaint pPaint, float textSize, float textSizeDelta, float minTextSize)
    {
        StaticLayout    layout;
        TextPaint       paint = pPaint;
        float curSize = textSize;

        // shrink the text until it fits the height or reaches the minimum size
        do 
        {
            // The size is set before it is decremented, so the loop condition tests the next size.
            // With 30, step 2.2 and minimum 15, the sizes tried are 30, 27.8 and so on down to
            // 16.8, and the loop stops because 14.6 is not above 15. The loop always runs at least
            // once, so text that fits keeps its full size.
            paint.setTextSize(curSize);
            curSize -= textSizeDelta;
            layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_CENTER,1.0f,0,true);
        }
        while( layout.getHeight() >  height && curSize > minTextSize );

        canvas.save();
        layout.draw(canvas);
        canvas.restore(); 
    }
    
    /**
     * Renders v1 text into its own bitmap the size of the layer's text box, then applies the
     * layer's transform to that bitmap. It returns null when the transform cannot be applied.
     */
    private Bitmap renderTextBitmap(String userText, IcLayer layer) {
        Bitmap  subBitmap;
        TextPaint   textPaint = new TextPaint();
        
        // A zero font size is replaced by the paint's default size and written back to the layer,
        // so later renders see the new value.
        if(layer.fontSize == 0 )
            layer.fontSize = textPaint.getTextSize();
        if(layer.font != null)
            textPaint.setTypeface( layer.font );

        if(layer.capitalize == 1)
            userText = userText.toUpperCase();
        if(textColor != null && textColor != 0)
            textPaint.setColor(textColor);
        else 
            textPaint.setColor(layer.fontColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        if(layer.shadowType == 1) {
            textPaint.setShadowLayer(1.0f, 2, 2, Color.BLACK);
        }

        // for text
        int     width, height;
        // The box gives the bitmap size: a box from (10,20) to (210,80) gives 200x60. Text may
        // shrink to half the layer font size to fit.
        height = (int) (layer.textBox.bottom - layer.textBox.top );
        width = (int) (layer.textBox.right - layer.textBox.left );
        subBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas subCanvas = new Canvas(subBitmap);
        drawTextLayout(subCanvas, 0, 0, width, height,  userText, textPaint, layer.fontSize, 2.2f, layer.fontSize/2);
                    
        if(layer.transform != null) {

            //convert bitmap according meantime calculated matrix
            try {
                int targetWidth = subBitmap.getWidth(), targetHeight = subBitmap.getHeight();
                Bitmap targetBitmap = Bitmap.createBitmap(subBitmap, 0, 0, targetWidth, targetHeight, layer.transform, true);
                subBitmap = targetBitmap;

            }catch(IllegalArgumentException ex){
                // On an IllegalArgumentException from the transformed copy, the untransformed
                // bitmap is recycled and null is returned, and the caller then draws no text.
                BitmapRecycler.recycle(subBitmap);
                subBitmap = null;
            }
        }
        return subBitmap;
    }


    /**
     * Chooses the user photo by priority: a single cached bitmap, then the cached photo path, then
     * the resource id. The result is cropped to the output size and filtered.
     */
    private Bitmap drawUserPhoto(IcLayer layer) {
        Bitmap bit = null;
        Bitmap  filteredBit = null;

        long startTime = System.currentTimeMillis();

	    // See if a override photo was provided in the image list
        if( cachedBitmaps.size() == 1 ) {
            bit = cachedBitmaps.get(0);
        }
        else if( cachedPhotoPath  != null ) {
            bit = IdGenerator.loadPhoto(cachedPhotoPath);
        }

        if( bit == null) {
            // The resource photo is decoded and then center-cropped to the output size.
            if( photoResId != 0 ) {
                // no overide so use the source photo
                bit = decodeResource( (int) photoResId, outputSize[0], outputSize[1]);
                bit = centerCrop(bit, outputSize[0], outputSize[1]);
            }
        }
        else {
            // A loaded photo is cropped only when both its width and its height differ from the
            // output size; a photo that matches in one dimension is used as is.
            if( (bit.getWidth() != outputSize[0]) && (bit.getHeight() != outputSize[1]) ) {
                bit = centerCrop( bit, outputSize[0], outputSize[1]);
            }
        }
        
        List<GlFilter> filterList = filtersFor(layer.filters);
        // When filters run, the result is a different bitmap from the cached one, so the caller's
        // contains check then treats it as disposable.
        if( bit != null && filterList != null && filterList.isEmpty() == false ) {
            filteredBit = applyFilters(context, bit, filterList);
            bit = filteredBit;
        }

        long endTime = System.currentTimeMillis();
        Log.i("drawUserPhoto", "drawUserPhoto time : " + (endTime  - startTime));

        return bit;
    }
    
    /**
     * Returns null if the stream cannot be read, since the IOException is swallowed. Callers treat
     * null as having no image.
     */
    private Bitmap decodeResource(int drawableId, int outWidth, int outHeight) {
        
        InputStream is = null;
        Bitmap    bit = null;
        
        try {
             is = context.getResources().openRawResource(drawableId);
             BitmapFactory.Options options = new BitmapFactory.Options();
             options.outWidth = outWidth;
             options.outHeight = outHeight;
             bit = BitmapFactory.decodeStream(is, null, options);
             is.close();
        }
        catch (IOException exc) {
        }
        
        return bit;
    }
    
    /**
     * Maps a filter name to its GPU filter chain. A null name gives null, an unknown name gives a
     * single pass-through filter, and the list order is the order in which the filters are
     * applied.
     */
    private ArrayList<GlFilter> filtersFor( String filterName ) {

        if( filterName == null ) {
            return null;
        }

        ArrayList<GlFilter> filterList = new ArrayList<>();

        if (filterName.contentEquals("gpusepia")) {
            filterList.add( new SepiaFilter( 1.0f ));
            filterList.add( new VignetteFilter( new PointF( 0.5f, 0.5f ), new float[] {0, 0, 0}, 1.0f, 0.3f, 1.1f ));
        }
        else if( filterName.contentEquals("gpucapp") ) {
            filterList.add(new ShadowTintFilter( 1.0f, new float[] {0.6f, 0.45f, 0.3f, 1.0f} ));
            ToneCurveFilter curveFilter = new ToneCurveFilter();

            // Tone curve control points: each curve maps input 0 to a raised output and input 1 to
            // 1, which lifts the shadows of the composite, red and green channels.
            PointF[] pRGB = {
                    new PointF( 0.0f, 0.624f ),
                    new PointF( 1.0f, 1.0f ),
            };

            PointF[] pR = {
                    new PointF( 0.0f, 0.4392f ),
                    new PointF( 1.0f, 1.0f ),
            };

            PointF[] pG = {
                    new PointF( 0.0f, 0.256f ),
                    new PointF( 1.0f, 1.0f ),
            };

            curveFilter.setRgbCompositeControlPoints( pRGB );
            curveFilter.setRedControlPoints( pR );
            curveFilter.setGreenControlPoints( pG );

            filterList.add( curveFilter );
        }
        else if( filterName.contentEquals("gpuwash") ) {
            filterList.add( new SaturationFilter(0.5f));
            filterList.add( new ColorOverlayFilter(0.2f, new float[] { 1.0f, 1.0f, 0.0f, 1.0f } ));
            filterList.add( new VignetteFilter(new PointF(0.5f, 0.5f), new float[] {0, 0, 0}, 1.0f, 0.3f, 1.1f ));
            filterList.add( new ExposureFilter( 0.3f ));
        }
        else if( filterName.contentEquals("instant") ) {
            filterList.add( new VignetteFilter( new PointF( 0.5f, 0.5f ), new float[] {0, 0, 0}, 1.0f, 0.3f, 1.1f ));
        }
        else if( filterName.contentEquals("gpufilmborder") ) {
            filterList.add( new ExposureFilter( 0.3f ));
            filterList.add( new ColorOverlayFilter(0.2f, new float[] { 0.0f, 0.0f, 0.0f, 1.0f } ));
            filterList.add( new SaturationFilter(1.3f));
        }
        else if( filterName.contentEquals("gpunight") ) {
            filterList.add( new SaturationFilter(0.6f));
        }
        else if( filterName.contentEquals("gpugray") ) {
            filterList.add( new SaturationFilter(0.0f));
        }
        else if( filterName.contentEquals("gpucolor") ) {
            float[] c = { 0.0f, 1.0f, 0.0f, 1.0f };
            if( backColor != null) {
                // The color is split into RGB fractions and alpha stays 1. Example: 0xFF336699
                // gives 0.2, 0.4 and 0.6. With a null backColor no filter is added, so the list is
                // empty and filtering is skipped.
                c[0] = ((float) (( backColor.intValue() & 0x00FF0000 ) >> 16 )) / 255.0f;
                c[1] = ((float) (( backColor.intValue() & 0x0000FF00 ) >> 8 )) / 255.0f;
                c[2] = ((float) ( backColor.intValue()  & 0x000000FF )) / 255.0f;
                filterList.add( new ColorOverlayFilter(1.0f, c ));
            }
        }
        else if( filterName.contentEquals("ctint") ) {
            float[] c = { 0.0f, 1.0f, 0.0f, 1.0f };
            if( backColor != null) {
                c[0] = ((float) (( backColor.intValue() & 0x00FF0000 ) >> 16 )) / 255.0f;
                c[1] = ((float) (( backColor.intValue() & 0x0000FF00 ) >> 8 )) / 255.0f;
                c[2] = ((float) ( backColor.intValue()  & 0x000000FF )) / 255.0f;
                filterList.add( new ColorTintFilter(1.0f, c ));
            }
        }
        else {
            filterList.add( new PassThroughFilter());
        }

        return filterList;
    }

    /**
     * Draws every layer in list order onto a fresh FrameRenderer sized to the output, so later
     * layers cover earlier ones. It returns null when the template has no attributes. It needs
     * layers from setupLayers.
     */
    private Bitmap renderLayers() {
        IcLayer layer;

        if( template.getAttributes() == null )
            return null;

        Log.i( "templateRenderer", template.getName() + " has " + layers.size() + " layers" );

        // for each layer check it's purpose and draw to the graphics 
        FrameRenderer glRend = new FrameRenderer(context, outputSize[0], outputSize[1]);

        // set background color
        if( backColor != null && backColor != 0 ) {
            // A zero backColor is skipped, so an explicit transparent fill is never drawn.
            glRend.fillColor( backColor );
        }
        
        // now draw the layers
        for( int i = 0; i < layers.size(); ++i ) {

            layer = layers.get(i);
           
            Log.i( "TemplateWorker", "DRAW ---> LAYER :: " + layer.toDebugString() );
            
            // Layer types are 0 for text, 1 for the user photo, 2 and 4 for first overlays, and 3
            // for the second overlay; other values draw nothing.
            switch(layer.layerType) {
            case 0: // text
                // Text is drawn only for non-empty user text, and textCoords keeps its earlier
                // value when there is none.
                if (userText != null && !userText.isEmpty()) {
                    float[] mappedTextCoords;
                    textCoords = new float[8];
                    textCoords[0] = layer.textBox.left;     textCoords[1] = layer.textBox.top;
                    textCoords[2] = layer.textBox.right;    textCoords[3] = layer.textBox.top;
                    textCoords[4] = layer.textBox.right;    textCoords[5] = layer.textBox.bottom;
                    textCoords[6] = layer.textBox.left;     textCoords[7] = layer.textBox.bottom;
                    mappedTextCoords = textCoords;
                    // are we drawing with the new template engine (versions > 1)?
                    if( template.getVersion() > 1.0 ) {
                        Log.i("TemplateWorker", "applying ---> IC_LAYER_TEXT (v2):: rect[" + layer.textBox + "] userText[" + userText+ "]" );

                        // this is the new v2 method
                        drawTextV2( glRend, userText, layer );

                        // The box corners are mapped from canvas coordinates to output coordinates
                        // through the layer transform, in place, because mappedTextCoords is the
                        // same array as textCoords.
                        FrameRenderer.mapLayerPoints(mappedTextCoords, FrameRenderer.getCanvasWidth(),
                                FrameRenderer.getCanvasHeight(), outputSize[0], outputSize[1], layer.transform);
                    }
                    else {
                        Log.i( "TemplateWorker", "applying ---> IC_LAYER_TEXT (v1):: rect[" + layer.textBox + "] userText[" + userText+ "]" );
                        Bitmap img = renderTextBitmap(userText, layer);
                        if(img != null) {
                            // v1 text is drawn with a software Canvas straight onto the renderer's
                            // bitmap, at the box's top-left.
                            Canvas  canvas = new Canvas(glRend.getBitmap());
                            Paint   p = new Paint();
                            p.setAntiAlias(true);
                            p.setDither(false);

                            canvas.drawBitmap(img, layer.textBox.left, layer.textBox.top, p);
                            BitmapRecycler.recycle(img);
                        }
                        //calculate new text boundary points according image transformation
                        if (layer.transform != null) {
                            RectF transformRect = new RectF();
                            layer.transform.mapRect(transformRect, layer.textBox);
                            float transformWidth = transformRect.right - transformRect.left;
                            float transformHeight = transformRect.bottom - transformRect.top;
                            textCoords[2] = layer.textBox.left + transformWidth;
                            textCoords[4] = layer.textBox.left + transformWidth;
                            textCoords[5] = layer.textBox.top + transformHeight;
                            textCoords[7] = layer.textBox.top + transformHeight;
                        }
                    }
                }
                break;
            case 1 : // user photo
            {
                Bitmap  photo;
                Log.i( "TemplateWorker", "applying ---> IC_LAYER_USERPHOTO" );
                
                photo = drawUserPhoto(layer);
                if( photo != null ) {
                    glRend.drawBitmapWithMatrix(photo, layer.transform);
                    // A photo that belongs to cachedBitmaps is the caller's and is left alive;
                    // loaded, resource or filtered photos are recycled once drawn.
                    if( !cachedBitmaps.contains(photo) )
                        BitmapRecycler.recycle(photo);

                    // The photo area is the full canvas, mapped through the layer transform into
                    // output coordinates.
                    photoCoords = new float[8];
                    photoCoords[0] = 0.0f;                  photoCoords[1] = 0.0f;
                    photoCoords[2] = FrameRenderer.getCanvasWidth();     photoCoords[3] = 0.0f;
                    photoCoords[4] = FrameRenderer.getCanvasWidth();     photoCoords[5] = FrameRenderer.getCanvasHeight();
                    photoCoords[6] = 0.0f;                  photoCoords[7] = FrameRenderer.getCanvasHeight();

                    FrameRenderer.mapLayerPoints(photoCoords, FrameRenderer.getCanvasWidth(),
                            FrameRenderer.getCanvasHeight(), outputSize[0], outputSize[1], layer.transform);
                }
            }
            break;
            case 2 :
            case 4 : { // overlays

                Bitmap  overlay;

                overlay = drawFirstOverlay(layer);
                if( overlay != null ) {
                    // A layer name, set from the template's overlay photo mode in setupLayers,
                    // switches the overlay to multiply blending.
                    if( layer.name == null ) {
                        glRend.drawBitmap(overlay);
                    }
                    else {
                        glRend.drawBitmapWithBlend(overlay, FrameRenderer.BLEND_MODE.MULTIPLY);
                    }
                }
                // The recycle call runs even when no overlay was loaded.
                if( keepBitmaps == false )
                    BitmapRecycler.recycle(overlay);
            }
            break;

            case 3: // second overlay
            {
                Bitmap  overlay;
                
                overlay = drawSecondOverlay(layer);
                if( overlay != null ) {
                    Log.i( "TemplateWorker", "applying ---> IC_LAYER2_PHOTO" );
                    if( layer.name == null ) {
                        Log.i( "TemplateWorker", "applying ---> IC_LAYER_PHOTO" );
                        glRend.drawBitmap(overlay);
                    }
                    else {
                        Log.i( "TemplateWorker", "applying ---> IC_LAYER_PHOTO : MULTIPLY" );
                        glRend.drawBitmapWithBlend(overlay, FrameRenderer.BLEND_MODE.MULTIPLY);
                    }
                }
                
                // Second overlays are always recycled, whatever keepBitmaps says.
                BitmapRecycler.recycle(overlay);
            }
            break;
            }
        }
        
        return glRend.getBitmap();
    }

    /**
     * Builder path: first makes sure cachedBitmaps holds a user photo when the template needs one,
     * then lets LayeredTemplate render and copies the resulting photo area and template info back
     * into the template.
     */
    private Bitmap renderWithBuilder() {
        Bitmap  imageData = null;

        if( template != null ) {
            if( template.hasUserPhoto() ) {
                // A path that fails to load falls back to the resource id, and a failed resource
                // decode aborts the render with null.
                if( cachedBitmaps.size() == 0 && cachedPhotoPath != null)  {
                    Bitmap  temp = IdGenerator.loadPhoto(cachedPhotoPath);
                    if( temp != null ) {
                        setCachedBitmap(temp);
                    }
                    else if( photoResId != 0 ) {
                        temp = decodeResource( (int) photoResId, outputSize[0], outputSize[1]);
                        temp = centerCrop(temp, outputSize[0], outputSize[1]);
                        // setCachedBitmap returns false only for a null bitmap, because
                        // ArrayList.add always succeeds.
                        if( setCachedBitmap(temp) == false ) {
                            // we were unable to accept the image
                            return null;
                        }
                    }
                }
                else  if( cachedBitmaps.size() == 0 && cachedPhotoPath == null ) {
                    if( photoResId != 0 ) {
                        Bitmap temp = decodeResource( (int) photoResId, outputSize[0], outputSize[1]);
                        temp = centerCrop(temp, outputSize[0], outputSize[1]);
                        if( setCachedBitmap(temp) == false ) {
                            // we were unable to accept the image
                            return null;
                        }
                    }
                }
           }

            LayeredTemplate builder = new LayeredTemplate(template.getName(),
                    template.getTemplateAttributes(),
                    template.getImagePath(),
                    context.getPackageName(), context , template.getExternalFontPath());

            // The color overrides reach the builder only for the properties the template marks as
            // changeable.
            if( builder.isTxtColorChangeable() ) {
                builder.m_textColor = textColor;
            }
            if( builder.isBkgColorChangeable() || builder.isOverlayColorChangeable() ) {
                builder.m_backColor = backColor;
            }

            // cachedBitmaps is passed as is, so the builder receives either an empty list or the
            // single user photo.
            imageData = builder.render(outputSize[0], outputSize[1], userText, cachedBitmaps);

            // get the positions after rendering
            template.computeUserPhotoArea( builder, outputSize );
            template.setTemplateInfo(builder);
        }

        return imageData;
    }

    /**
     * Builds the draw order for the layered path. With a background photo the order is first
     * overlay, photo, overlay, text; without one it is photo, text, overlay. Text may then be
     * moved, the second overlay always goes last, and the overlay photo mode names the topmost
     * overlay.
     */
    private void setupLayers() {

        if( template.getAttributes() == null )
            return;

        Resources   res = context.getResources();

        layers = new ArrayList<>();

        IcLayer  textLayer = null;
        IcLayer  photoLayer = null;
        IcLayer  overlayLayer = null;
        IcLayer  secondOverlayLayer = null;
        IcLayer  firstOverlayLayer = null;
        // Records where text was added, so it can be removed from that position if the template
        // asks for a different text layer index.
        int      textIndex = 0;

        // create the layers based on text, photos and overlays
        if( template.getAttributes().getTextRect() != null) {
            if( userText != null ) {
                // result unused; the text layer is created either way
                userText.isEmpty();
            }
            if (template.getVersion() > 1.0) {
                textLayer = new IcLayer(0, template.getAttributes(), res, template.getExternalFontPath());
            } else {
                textLayer = new IcLayer(outputSize[0], 0, template.getAttributes(), res, template.getExternalFontPath());
            }
        }

        // A user photo layer exists only when the template defines a user photo matrix;
        // drawFirstOverlay applies the same check.
        if( template.getAttributes().getUserPhotoMatrix() != null ) {
            photoLayer = new IcLayer( 1, template.getAttributes(), res , template.getExternalFontPath());
        }

        // what image is going to be the first overlay?
        if( template.getAttributes().getBackgroundPhoto() != null && template.getAttributes().getBackgroundPhoto().length() > 0 ) {
            // exclusive method that must be done as first overlay like for MasterTemplates
            firstOverlayLayer = new IcLayer( 4, template.getAttributes(), res , template.getExternalFontPath());
        }

        // what image is going to be the second overlay?
        if( template.getAttributes().getOverlayPhoto() != null && template.getAttributes().getOverlayPhoto().length() > 0 ) {
            overlayLayer = new IcLayer( 2, template.getAttributes(), res , template.getExternalFontPath());
        }

        else if( template.getAttributes().getUserPhotoMatrix() == null ) {
            overlayLayer = new IcLayer( 2, template.getAttributes(), res, template.getExternalFontPath() );
        }
        else {
            overlayLayer = new IcLayer( 2, template.getAttributes(), res, template.getExternalFontPath() );
        }

        // do we have a third photo?
        if( template.getAttributes().getOverlayPhoto2() != null ) {
            secondOverlayLayer = new IcLayer( 3, template.getAttributes(), res , template.getExternalFontPath());
        }
        
        // based on the state of the photo and overlay first or set 
        if( firstOverlayLayer != null ) {        
            layers.add( firstOverlayLayer );
                        
            if( photoLayer != null ) {
                layers.add( photoLayer );
            }
            layers.add( overlayLayer );
        
            if( textLayer != null ) {
                layers.add( textLayer );
                textIndex = layers.size() - 1;
            }
        }
        else {
            if( photoLayer != null ) {
                layers.add( photoLayer );
            }
            
            if( textLayer != null ) {
                layers.add( textLayer );
                textIndex = layers.size() - 1;
            }
            
            // add the overlay on the top
            layers.add( overlayLayer );
        }
        
        // they have changed the layers?
        Integer layerIndex = template.getAttributes().getTextLayer();
        if( layerIndex != null && textLayer != null ) {
           int index;
           
           index = layerIndex;
           // Indexes past the end are clamped to the last slot. Example: [photo, text, overlay]
           // with requested index 5 clamps to 2; removing text leaves [photo, overlay], and text
           // is inserted at 2 to give [photo, overlay, text].
           if( index >= layers.size() ) {
               index = ( layers.size() -1 );
           }
           
           // Removing before inserting keeps the list size unchanged, and the requested index
           // applies to the shortened list.
           IcLayer btl = layers.remove( textIndex );
           layers.add( index, btl );
        }
        
        if( secondOverlayLayer != null ) {
            layers.add( secondOverlayLayer );
        }

        // The mode name goes to the second overlay if there is one, otherwise to the main overlay,
        // and any non-null name makes renderLayers use multiply blending for that layer.
        String name = template.getAttributes().getOverlayPhotoMode();
        if( name != null ) {
            if( secondOverlayLayer  != null ) {
                secondOverlayLayer.name = name;
            }
            else {
                overlayLayer.name = name;
            }
        }
    }   // setupLayers

    /**
     * Chooses the builder path when the template has template attributes, otherwise the layered
     * path. Only the layered path writes text and photo boundary points back to the template. It
     * returns null when there is no template.
     */
    public final Bitmap render() {
        Bitmap  image = null;
        if( template != null ) {
            if( template.getTemplateAttributes() != null ) {
                image = renderWithBuilder();
            }
            else {
                image = renderLayers();
                template.setTextBoundaryPoints( textCoords );
                template.setPhotoBoundaryPoints( photoCoords );
            }
        }
        return image;
    }
    
    public void setPhotoResId( Integer resId ) {
        photoResId = resId;
    }
    
    /**
     * Replaces the cached photo with a single bitmap. For a null bitmap the list is left empty and
     * false is returned, so the photo falls back to the path or the resource.
     */
    public boolean setCachedBitmap( final Bitmap bitmap ) {
        if( cachedBitmaps.size() != 0 ) {
            cachedBitmaps.clear();
        }
        if( bitmap != null && cachedBitmaps.add(bitmap)) {
            return true;
        }
        
        cachedBitmaps.clear();
        return false;
    }

    /**
     * Also rebuilds the layer list, which the layered rendering path needs.
     */
    public void setTemplate(Template template) {
        this.template = template;
        setupLayers();
    }
}
