/*
 * Scales a TextView's text size by a ratio chosen for the app's current language. Each constructor
 * reads the ratio attribute after the superclass has set up the text size, parses it into a map
 * from language code to ratio, looks up the locale's language and multiplies the pixel size. Bad
 * entries or lookup failures are logged and leave the size unchanged.
 */
package w;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.google.common.base.Splitter;
import com.pf.common.dimen.StatusBarColorCompat;
import com.pf.common.utility.AppInfoUtils;
import com.pf.common.utility.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A TextView that scales its text size by a ratio chosen for the current language.
 *
 */
public final class MultiLangTextView extends TextView {

    public MultiLangTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyScaleRatio(context, attrs);
    }

    /**
     * Example: "en,de:0.9; ja:1.1" gives en and de mapped to 0.9 and ja to 1.1; a language listed
     * again in a later entry takes the later ratio.
     */
    private static Map<String, Float> parseScaleRatios(final CharSequence src) {
        final Iterable<String> usages = Splitter.on(";").trimResults().omitEmptyStrings().split(src);
        final Map<String, Float> ret = new HashMap<>();
        for(final String usage : usages) {
            final List<String> keyValue = Splitter.on(":").trimResults().omitEmptyStrings().splitToList(usage);
            try {
                final Iterable<String> r = Splitter.on(",").trimResults().omitEmptyStrings().split(keyValue.get(0));
                // An entry with no ":" part or an unparsable number throws; the error is logged
                // and only that entry is skipped.
                final Float s = Float.parseFloat(keyValue.get(1));
                for (final String l : r) {
                    ret.put(l, s);
                }
            }
            catch (final Throwable t) {
                Log.w("MultiLangTextView", usage, t);
            }
        }
        return ret;
    }

    private void applyScaleRatio(final Context context, final AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, StatusBarColorCompat.MultiLangTextView);
        final String scale = a.getString(StatusBarColorCompat.MultiLangTextView_muiScaleRatio);
        a.recycle();
        if (TextUtils.isEmpty(scale)) {
            return;
        }
        try {
            final Map<String, Float> ratios =  parseScaleRatios(scale);
            final String lang = AppInfoUtils.getLocale().getLanguage();
            final Float ratio = ratios.get(lang);
            // A zero or negative ratio is ignored; 1.2 turns 20px into 24px.
            if (ratio != null && ratio > 0) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * ratio );
            }
        } catch(final Throwable t) {
            Log.w("MultiLangTextView", scale, t);
        }
    }

    public MultiLangTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyScaleRatio(context, attrs);
    }
}
