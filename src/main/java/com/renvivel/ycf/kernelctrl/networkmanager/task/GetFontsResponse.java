/*
 * Parses a font list reply into Font entries, each keeping the URI from its url field. The
 * BaseResponse constructor runs first, and only an OK status leads to parsing the "fonts" array;
 * any other status leaves the list null. An entry that fails to parse stays in the list as null,
 * so list positions match the JSON array.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFontsResponse extends BaseResponse {

    public static class Font {
        private URI uri;

        /**
         * fontId, name and url must be present with usable types, or org.json throws
         * JSONException. Only url is kept.
         */
        public Font(final JSONObject fontJsonObject) throws JSONException {
            // mandatory fields, throw if missing
            fontJsonObject.getLong("fontId");
            fontJsonObject.getString("name");
            final String urlString = fontJsonObject.getString("url");
            try {
                uri = URI.create(urlString);
            } catch (final Exception e) {
                Log.i("BC_LOG", Joiner.on("").useForNull("null")
                        .join(Arrays.asList("Failed to create URI: ", urlString)));
                uri = null;
            }
        }

        public URI getUri() {
            return this.uri;
        }

    }

    private Collection<Font> fonts;

    /**
     * Parses a GetFontsResponse instance from a JSON string.
     *
     * @param response The response as a JSON string.
     * @throws JSONException If JSON exception occured.
     */
    public GetFontsResponse(final String response) throws JSONException {
        super(response);
        if (status != NetworkManager.ResponseStatus.OK) {
            this.fonts = null;
            return;
        }

        // A missing "fonts" array throws JSONException out of the constructor.
        final JSONArray jFonts = rawJSON.getJSONArray("fonts");
        final int size = jFonts.length();
        this.fonts = new ArrayList<Font>(size);

        for (int i = 0; i < size; ++i) {

            try {
                final Font font = new Font(jFonts.getJSONObject(i));
                this.fonts.add(font);
            } catch (final Exception e) {
                Log.i("BC_LOG", Joiner.on("").useForNull("null")
                        .join(Arrays.asList("Exception: ", e)));

                // The null placeholder keeps the list size equal to the array length.
                this.fonts.add(null);
            }
        }
    }

    public Collection<Font> getFonts() {
        return this.fonts;
    }

}
