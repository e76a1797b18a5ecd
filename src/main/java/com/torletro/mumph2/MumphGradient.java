/*
 * Builds a multi-stop linear gradient from a parsed spec map and paints it through the shape of a
 * source bitmap. The constructors fill parallel lists of colours and stop locations plus the start
 * and end points. drawInBitmap sorts the stops by location, has FrameRenderer render either a
 * solid fill or a gradient at the source's size, and returns FrameRenderer.maskBitmap of that
 * result with the source.
 */
package com.torletro.mumph2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import com.telmelor.android.FrameRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class MumphGradient
{
    public ArrayList<Integer> m_colorList;
    public ArrayList<Float> m_colorSizeList;
    public PointF m_startPoint, m_endPoint;

    public String m_userEditableColor;

    private Context m_Context;

    public MumphGradient(Map<String, Object> gSpec, Context context)
    {
        m_colorList = new ArrayList<Integer>(5);
        m_colorSizeList = new ArrayList<Float>(5);

        // Both lists hold strings and are indexed together by the colour count, so locations needs
        // at least as many entries as colors. A missing "colors" key makes size() throw
        // NullPointerException.
        ArrayList locationStrings = (ArrayList)gSpec.get("locations");
        ArrayList colorStrings    = (ArrayList)gSpec.get("colors");

        for (int i = 0; i < colorStrings.size(); i++)
        {
            String colorCode = (String)colorStrings.get(i);
            String location  = (String)locationStrings.get(i);
            // Parsed as a long and then narrowed to int, so an eight-digit hex string keeps its
            // top byte in the alpha bits, while six digits leave alpha 0; drawInBitmap later
            // forces alpha to opaque either way.
            int c = (int)Long.parseLong(colorCode, 16);
            float l = Float.parseFloat(location);
            m_colorList.add(c);
            m_colorSizeList.add(l);
        }

        m_startPoint = new PointF(Float.parseFloat((String)gSpec.get("sx")), Float.parseFloat((String)gSpec.get("sy")));
        m_endPoint   = new PointF(Float.parseFloat((String)gSpec.get("ex")), Float.parseFloat((String)gSpec.get("ey")));
        // The vertical axis is inverted: a spec value of 0.2 becomes 0.8.
        m_startPoint.y = 1 - m_startPoint.y;
        m_endPoint.y = 1 - m_endPoint.y;

        if (gSpec.containsKey("usereditable")) {
            m_userEditableColor = (String)gSpec.get("usereditable");
        }

        m_Context = context;
    }

    /**
     * Fallback with a single stop, which drawInBitmap renders as a plain fill.
     */
    public MumphGradient(Context context)
    {
        m_colorList = new ArrayList<Integer>(5);
        m_colorSizeList = new ArrayList<Float>(5);

        m_colorList.add(  Color.argb(0x01, 0x7F, 0x7F, 0x00));
        m_colorSizeList.add((float)0);

        m_startPoint = new PointF(0, 0);
        m_endPoint   = new PointF(1, 1);

        m_Context = context;
    }

    public Bitmap drawInBitmap(Bitmap source)
    {
        int w = source.getWidth();
        int h = source.getHeight();

        int numColors = m_colorList.size();
        int[] _colorList = new int[numColors];
        for (int i = 0; i < m_colorList.size(); i++) {
            _colorList[i] = m_colorList.get(i);
            // Forces full alpha so that every stop is opaque, whatever the parsed hex gave.
            _colorList[i] |= 0xFF000000;
        }            
        numColors = m_colorSizeList.size();
        float[] _colorSizeList = new float[numColors];
        for (int i = 0; i < m_colorSizeList.size(); i++) {
            _colorSizeList[i] = m_colorSizeList.get(i);
        }
        // Sort the color stops by their location
        TreeMap<Float,Integer> sortedMap = new TreeMap<Float,Integer>();
        // Equal locations overwrite each other, so the last colour listed for a location wins:
        // locations 0, 0.5, 0.5 with colours A, B, C give 0→A and 0.5→C.
        for (int i = 0; i < numColors; i++) {
            sortedMap.put(_colorSizeList[i], _colorList[i]); 
        }

        int i = 0;
        // Only the first sortedMap.size() slots are rewritten. With duplicate locations, the
        // remaining slots are dropped below.
        for (Map.Entry<Float,Integer> entry : sortedMap.entrySet()) {  
            _colorSizeList[i] = entry.getKey();
            _colorList[i] = entry.getValue();
            i = i+1;
        }

        // Trims both arrays to the count of distinct locations written by the loop above.
        int[] cList = Arrays.copyOf(_colorList, i);
        float[] lList = Arrays.copyOf(_colorSizeList, i);
        FrameRenderer gradientRenderer = new FrameRenderer(m_Context, w, h);

        Bitmap gradientBitmap;
        // A single distinct stop fills the whole area with its RGB as an opaque colour.
        if (cList.length == 1)
        {
            gradientRenderer.fillColor(Color.rgb(Color.red(cList[0]), Color.green(cList[0]), Color.blue(cList[0])));
            gradientBitmap = gradientRenderer.getBitmap();
        }
        else
        {
            gradientRenderer.drawBitmap( FrameRenderer.createGradientBitmap(w, h, m_startPoint.x, m_startPoint.y, m_endPoint.x, m_endPoint.y, cList, lList) );
            gradientBitmap = gradientRenderer.getBitmap();
        }
        
        return FrameRenderer.maskBitmap(gradientBitmap, source);
    }
}
