/*
 * Fetches the server time and a named list of tiles as chains of PromisedTask steps. Each method
 * starts from NetworkSession.initSession(), reads its URL from the shared static
 * NetworkSession.response.misc, builds an HttpRequest and sends it by POST without retry. It then
 * extracts the body and turns the JSON into the result. The nested EditorPicks classes are JSON
 * model types for a list of results, a metadata title and type, and items that pair an image with
 * a target id.
 */
package com.torletro.beautycircle.model.network;

import android.text.TextUtils;

import com.torletro.beautycircle.model.ServerTime;
import com.torletro.beautycircle.model.Tile;
import com.renvivel.model.Model;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.HttpRequest;

import java.util.ArrayList;

public class NetworkMisc {

    public static class EditorPicksItems extends Model {
        public String image;
        public Long targetId;
    }
    public static class EditorPicksMetadata extends Model {
        public String title;
        public String type;
        public ArrayList<EditorPicksItems> items;
    }
    public static class EditorPicksResult extends Model {
        public String locale;
        /**
         * Held as a raw string here, not as an EditorPicksMetadata object.
         */
        public String metadata;
        public String name;
    }
    public static class EditorPicksResponse extends Model {
        public ArrayList<EditorPicksResult> results;
    }

    /**
     * @return String servertime
     */
    public static PromisedTask<?,?,String>  getServerTime() {
        return NetworkSession.initSession()
            .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                @Override
                protected HttpRequest run(NetworkSession param) {
                    // The URL comes from the shared session response; if that response or its misc
                    // part is absent, url stays null.
                    String url = null;
                    if (NetworkSession.response != null && NetworkSession.response.misc != null) {
                        url = NetworkSession.response.misc.getServerTime;
                    }
                    if (url != null) {
                        return new HttpRequest(url);
                    } else {
                        // With no URL, no request is built and no error code is reported in this
                        // step.
                        return null;
                    }
                }
            })
            .then(NetTask.postNoRetry())
            .then(NetworkSession.extractBody())
            .then(new PromisedTask<String, Object, String>() {
                @Override
                protected String run(String json) {
                    // Fall back to the local clock when the server gives no timestamp
                    ServerTime result = Model.fromJson(ServerTime.class, json);
                    // TextUtils.isEmpty treats both a null and a zero-length timestamp as missing,
                    // so either one takes the fallback branch.
                    if (result != null && !TextUtils.isEmpty(result.timestamp)) {
                        return result.timestamp;
                    } else {
                        // System.currentTimeMillis() gives milliseconds since the epoch, returned
                        // here as a decimal string.
                        return String.valueOf(System.currentTimeMillis());
                    }
                }
            });
    }

    public static PromisedTask<?,?,ListResult<Tile>> listTiles(final String tileName) {
        return NetworkSession.initSession()
            .then(new PromisedTask<NetworkSession, Void, HttpRequest>() {
                @Override
                protected HttpRequest run(NetworkSession param) {
                    final String url;
                    if (NetworkSession.response != null && NetworkSession.response.misc != null) {
                        url = NetworkSession.response.misc.listTile;
                    } else {
                        url = null;
                    }
                    if (url != null) {
                        // The tile name goes out as the tileName parameter, and this request also
                        // follows redirects and gets NetworkSession.ResponseParser as its
                        // listener, which getServerTime does not set.
                        HttpRequest request = new HttpRequest(url);
                        request.addParam("tileName", tileName);
                        request.setFollowRedirects(true);
                        request.setListener(new NetworkSession.ResponseParser());
                        return request;
                    } else {
                        // Unlike getServerTime, a missing URL is reported with the NOT_INITIALIZED
                        // code before null is returned.
                        reportError(NetTask.ErrorCode.NOT_INITIALIZED.getCode());
                        return null;
                    }
                }
            })
            .then(NetTask.postNoRetry())
            .then(NetworkSession.extractBody())
            .then(new PromisedTask<String, Void, ListResult<Tile>>() {
                @Override
                protected ListResult<Tile> run(String json) {
                    // The Tile class is passed so ListResult knows the element type, since generic
                    // type arguments are erased at runtime.
                    return new ListResult<>(Tile.class, json);
                }
            });
    }
}
