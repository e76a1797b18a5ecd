/*
 * Holds one text bubble template: colors, font, image names, text box, transform, opacities,
 * version and localized text. Static helpers convert attribute strings into these values, logging
 * bad input and returning a fallback instead of throwing. Instance methods load images from
 * basePath for downloaded templates or from the asset textbubble directory otherwise, build the
 * text rectangle and matrix, and pick text for the current language.
 */
package com.renvivel.ycf.textbubble.utility;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.google.common.base.Joiner;
import com.renvivel.model.ModelX;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.kernelctrl.networkmanager.LocaleHelper;
import com.renvivel.ycf.utility.model.NormalText;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

public class TextBubbleTemplate
{
    public int textColor;
    public int strokeColor;
    public String font;
    public String bubbleImage;
    public String thumbImage;
    public String guid;
    /**
     * Prefix for downloaded image files; setBasePath maps null to an empty value, and the prefix
     * must end with a separator because names are appended directly.
     */
    private String basePath = "";

    public enum SourceType
    {
        DEFUALT, DOWNLOAD;
        /**
         * Case-insensitive, so "Download" gives DOWNLOAD while any other text gives DEFUALT; a
         * null value throws.
         */
        public static SourceType fromString(String value)
        {
            if (value.equalsIgnoreCase("download"))
            {
                return DOWNLOAD;
            }
            else
            {
                return DEFUALT;
            }
        }
    }
    public NormalText normalText;
    /**
     * Like textOpacity, this holds an alpha value on the 0-255 scale produced by parseOpacity.
     */
    public int bubbleOpacity;
    public SourceType sourceType;
    public int[] textRect;
    public float[] textMatrix;
    public int textOpacity;
    public boolean shadow;
    public double version;

    /**
     * Affects only loadBubbleImage; loadThumbnail ignores it.
     */
    private boolean disabled = false;
    private boolean firstTemplate = false;

    /**
     * Null, empty or unparsable text gives Color.TRANSPARENT; otherwise Color.parseColor decides,
     * e.g. "#FF0000" gives opaque red, 0xFFFF0000.
     */
    public static int parseColor(String value)
    {
        if (value != null && !value.equalsIgnoreCase(""))
        {
            try
            {
                return Color.parseColor(value);
            }
            catch (Exception e)
            {
                Log.i("TextBubbleTemplate", Joiner.on("").useForNull("null").join(
                        Arrays.asList("convertColorString | Exception for string ::" + value, e)));
                return Color.TRANSPARENT;
            }
        }
        return Color.TRANSPARENT;
    }

    /**
     * Treats the text as a percentage, clamps it to 0-100 and scales it to 0-255 with truncation:
     * "50" gives 127 (127.5 truncated), "150" gives 255 and "-3" gives 0.
     */
    public static int parseOpacity(String value)
    {
        int opacity;
        try
        {
            opacity = Integer.parseInt(value);
            opacity = opacity < 0 ? 0 : opacity;
            opacity = opacity > 100 ? 100 : opacity;
            opacity = (int) (((double) opacity / 100.0) * 255.0);
            opacity = opacity < 0 ? 0 : opacity;
            opacity = opacity > 255 ? 255 : opacity;
        }
        catch (NumberFormatException e)
        {
            Log.i("TextBubbleTemplate", Joiner.on("").useForNull("null")
                    .join(Arrays.asList("convertOpacityString | NumberFormatException for string ::" + value, e)));
            // Non-numeric or null text falls back to 100, returned as it is without the percent
            // scaling.
            opacity = 100;
        }
        return opacity;
    }

    /**
     * Spaces are removed and the text is split on commas, e.g. "1, 0, 0, 1, 5, 5" gives six
     * floats; any element that does not parse, including the single empty element from "", makes
     * the whole result null.
     */
    public static float[] parseFloatArray(String value)
    {
        if (value == null)
        {
            return null;
        }

        String[] values = splitValues(value);
        try
        {
            float[] result = new float[values.length];
            for (int i = 0; i < result.length; ++i)
            {
                result[i] = Float.parseFloat(values[i]);
            }
            return result;
        }
        catch (NumberFormatException e)
        {
            Log.i("TextBubbleTemplate", Joiner.on("").useForNull("null")
                    .join(Arrays.asList("converStringToFloatArray | NumberFormatException for string ::" + value, e)));
        }
        catch (IndexOutOfBoundsException e)
        {
            Log.i("TextBubbleTemplate", Joiner.on("").useForNull("null")
                    .join(Arrays.asList("converStringToFloatArray | IndexOutOfBoundsException for string ::" + value, e)));
        }

        return null;
    }

    /**
     * Same splitting as parseFloatArray, e.g. "10,20,300,400" gives four ints; one bad element
     * makes the whole result null.
     */
    public static int[] parseIntArray(String value)
    {
        if (value == null)
        {
            return null;
        }

        String[] values = splitValues(value);
        try
        {
            int[] result = new int[values.length];
            for (int i = 0; i < result.length; ++i)
            {
                result[i] = Integer.parseInt(values[i]);
            }
            return result;
        }
        catch (NumberFormatException e)
        {
            Log.i("TextBubbleTemplate", Joiner.on("").useForNull("null")
                    .join(Arrays.asList("converStringToIntegerArray | NumberFormatException for string ::" + value, e)));
        }
        catch (IndexOutOfBoundsException e)
        {
            Log.i("TextBubbleTemplate", Joiner.on("").useForNull("null")
                    .join(Arrays.asList("converStringToIntegerArray | IndexOutOfBoundsException for string ::" + value, e)));
        }

        return null;
    }

    /**
     * Text that is not a number, e.g. "v2", falls back to 1.0, which isNewVersion counts as not
     * new.
     */
    public static double parseVersion(String value)
    {
        try
        {
            return Double.parseDouble(value);
        }
        catch (NumberFormatException e)
        {
            Log.i("TextBubbleTemplate", Joiner.on("").useForNull("null")
                    .join(Arrays.asList("convertVersionString | NumberFormatException for string ::" + value, e)));
            return 1.0;
        }
    }

    /**
     * Returns null when the asset cannot be opened; BitmapFactory.decodeStream also returns null
     * for data it cannot decode.
     */
    public static Bitmap loadBitmapFromAsset(String path)
    {
        AssetManager assets = Globals.getInstance().getAssets();
        InputStream is = null;
        try
        {
            is = assets.open(path);
            Bitmap bubbleLayer = BitmapFactory.decodeStream(is);
            return bubbleLayer;
        }
        catch (Exception e)
        {
            Log.i("TextBubbleTemplate", Joiner.on("").useForNull("null")
                    .join(Arrays.asList("loadImageFromAsset | Exception for string ::" + path, e)));
            return null;
        }
        finally
        {
            IO.closeQuietly(is);
        }
    }

    /**
     * Only space characters are removed, and split drops trailing empty parts, so "1,2," gives two
     * values.
     */
    public static String[] splitValues(String value)
    {
        if (value == null)
        {
            return null;
        }

        value = value.replace(" ", "");
        return value.split(",");
    }


    /**
     * A disabled template returns null without reading anything; downloaded templates read
     * basePath plus the image name, others read the image from the asset textbubble directory.
     */
    public Bitmap loadBubbleImage()
    {
        if (disabled) return null;
        if (sourceType == SourceType.DOWNLOAD)
        {
            return BitmapFactory.decodeFile(basePath + bubbleImage);
        }
        else
        {
            return loadBitmapFromAsset(TextBubbleParser.DIRECTORY + bubbleImage);
        }
    }

    /**
     * Reads the public field of normalText named by the current language code through reflection;
     * an empty value, or any failure such as a code with no matching field, falls back to the def
     * text, and to null when normalText or def is absent.
     */
    public String getText()
    {
        String language = LocaleHelper.getLanguageCode();
        try
        {
            Field field = normalText.getClass().getField(language);
            Object value = field.get(normalText);
            ModelX.ValueElement result = (ModelX.ValueElement) value;
            if (result.value.isEmpty())
            {
               return normalText.def.value;
            }
            else
            {
                return result.value;
            }
        }
        catch (Exception e)
        {
            if (normalText != null && normalText.def != null)
            {
                return normalText.def.value;
            }
            else
            {
                return null;
            }
        }
    }

    public RectF getTextRect()
    {
        // Needs at least four entries; a null or shorter array is caught here and yields an empty
        // RectF.
        try
        {
            return TextBubbleLayout.makeRect(textRect[0], textRect[1], textRect[2], textRect[3]);
        }
        catch (Exception e)
        {
            Log.i("TextBubbleTemplate", Joiner.on("").useForNull("null")
                    .join(Arrays.asList("getTextBox", e)));
            return new RectF();
        }
    }

    public Matrix getTextMatrix()
    {
        // Needs at least six entries; otherwise the failure is logged and an identity Matrix is
        // returned.
        try
        {
            return TextBubbleLayout.makeAffineMatrix(textMatrix[0], textMatrix[1], textMatrix[2], textMatrix[3], textMatrix[4], textMatrix[5]);
        }
        catch (Exception e)
        {
            Log.i("TextBubbleTemplate", Joiner.on("").useForNull("null")
                    .join(Arrays.asList("getTextBox", e)));
            return new Matrix();
        }
    }

    /**
     * Same source choice as loadBubbleImage, but it is returned even when the template is
     * disabled.
     */
    public Bitmap loadThumbnail()
    {
        if (sourceType == SourceType.DOWNLOAD)
        {
            return BitmapFactory.decodeFile(basePath + thumbImage);
        }
        else
        {
            return loadBitmapFromAsset(TextBubbleParser.DIRECTORY + thumbImage);
        }
    }

    public Typeface getTypeface()
    {
        return TypefaceUtils.getTypefaceInDir("", font);
    }

    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }

    /**
     * Marks the template as the first one of the list (the submenu sets it only for the one
     * selection callback of that entry).
     */
    public void setFirstTemplate(boolean firstTemplate)
    {
        this.firstTemplate = firstTemplate;
    }
    public void setBasePath(String path) { basePath = path == null ? "" : path; }
}
