/*
 * Keeps a short list of photo URI strings as JSON in CacheDatabase under two keys. addPhoto,
 * refresh and removePhoto each read the list under CUSTOM_KEY_BC_TILE_IMAGE, change it and write
 * the whole object back, all inside a PromisedTask that logs any exception and swallows it.
 * setFromDiscover builds a new list from a batch of posts and stores it under a second key. It
 * cancels the task that a previous call left pending, tracked through pendingTask and lock.
 * getPhotoUri turns each post into the original URL of one photo attachment, and clearAll deletes
 * both keys.
 */
package com.torletro.beautycircle.model;

import android.net.Uri;

import com.renvivel.model.Model;
import com.pf.common.database.CacheDatabase;
import com.pf.common.utility.Defaults;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;

public class BCTileImage extends Model {
    /**
     * Holds the newest setFromDiscover task. It is read and written only while holding lock, and
     * it becomes null again once that task finishes or a later call replaces it.
     */
    private static PromisedTask<?, ?, ?> pendingTask;
    private static final Object lock = new Object();
    /**
     * Photo URI strings, oldest first. addPhoto and refresh drop entries from the front so that
     * the main key never holds more than four.
     */
    public ArrayList<String> imageList;

    /**
     * Appends the post's photo URI only if it is not already listed. An existing entry keeps its
     * place, unlike in refresh. For example, [a,b,c,d] plus e becomes [b,c,d,e], while adding b
     * leaves the list unchanged.
     */
    public static void addPhoto(final Post post) {
        if (post == null) {
            return;
        }
        PromisedTask task = new PromisedTask<Void, Void, Void>() {
            @Override
            protected Void run(Void t) {
                try {
                    Uri photoUri = getPhotoUri(post);
                    if (photoUri == null) {
                        Log.d("Can't find photo.");
                        return null;
                    }
                    String strPhotoUri = photoUri.toString();
                    // A missing key reads as an empty string, so the first call starts from a new,
                    // empty object.
                    String BCTileImage_JSON = Defaults.stringOrEmpty(CacheDatabase.getInstance().get("CUSTOM_KEY_BC_TILE_IMAGE"));
                    BCTileImage bcTileImage;
                    if (BCTileImage_JSON.isEmpty()) {
                        bcTileImage = new BCTileImage();
                    } else {
                        bcTileImage = Model.fromJson(BCTileImage.class, BCTileImage_JSON);
                    }
                    // If the stored JSON yields no object, the task stops here and leaves the
                    // cached value as it was.
                    if (bcTileImage == null) {
                        return null;
                    }
                    // JSON that lacks the list field leaves imageList null, so the list is created
                    // before anyone uses it.
                    if (bcTileImage.imageList == null) {
                        bcTileImage.imageList = new ArrayList<>();
                    }

                    if (!bcTileImage.imageList.contains(strPhotoUri)) {
                        // The list is kept at four entries or fewer, so removing index 0 is enough
                        // to make room for the new one.
                        if (bcTileImage.imageList.size() == 4) {
                            bcTileImage.imageList.remove(0);
                        }
                        bcTileImage.imageList.add(strPhotoUri);
                        Log.d("Add photo :" + strPhotoUri);
                    } else {
                        Log.d("The photo already is in image list.");
                    }
                    // The object is written back even when the URI was already present, which
                    // rewrites the same content.
                    CacheDatabase.getInstance().put("CUSTOM_KEY_BC_TILE_IMAGE", bcTileImage.toString());
                } catch (Exception e) {
                    Log.e("BCTileImage", "addBCTileImage", e);
                }
                return null;
            }
        };
        // Starts the task with no input; run ignores its argument.
        task.execute(null);
    }

    /**
     * Makes the post's photo URI (a post the user just liked) the newest entry of the cached tile
     * list on a background task: an entry already in the list moves to the end, a new one is
     * appended, and the list keeps at most four entries. Failures are only logged.
     */
    public static void refresh(final Post post) {
        if (post == null) {
            return;
        }
        PromisedTask task = new PromisedTask<Void, Void, Void>() {
            @Override
            protected Void run(Void t) {
                try {
                    Uri photoUri = getPhotoUri(post);
                    if (photoUri == null) {
                        Log.d("Can't find photo.");
                        return null;
                    }
                    String strPhotoUri = photoUri.toString();
                    String BCTileImage_JSON = Defaults.stringOrEmpty(CacheDatabase.getInstance().get("CUSTOM_KEY_BC_TILE_IMAGE"));
                    BCTileImage bcTileImage = BCTileImage_JSON.isEmpty() ? new BCTileImage() : Model.fromJson(BCTileImage.class, BCTileImage_JSON);
                    if (bcTileImage == null) {
                        return null;
                    }
                    if (bcTileImage.imageList == null) {
                        bcTileImage.imageList = new ArrayList<>();
                    }
                    // remove(Object) deletes the first match and does nothing if there is none.
                    // This is how an existing entry moves to the end. For example, refreshing b in
                    // [a,b,c,d] gives [a,c,d,b].
                    bcTileImage.imageList.remove(strPhotoUri);
                    // Trims from the front until there is room for one more entry. This also
                    // shortens a stored list that arrived longer than four. For example,
                    // refreshing e in [a,b,c,d] drops a and gives [b,c,d,e].
                    while (bcTileImage.imageList.size() >= 4) {
                        bcTileImage.imageList.remove(0);
                    }
                    bcTileImage.imageList.add(strPhotoUri);
                    CacheDatabase.getInstance().put("CUSTOM_KEY_BC_TILE_IMAGE", bcTileImage.toString());
                } catch (Exception e) {
                    Log.e("BCTileImage", "refreshBCTileImage", e);
                }
                return null;
            }
        };
        task.execute(null);
    }

    /**
     * Deletes the post's photo URI from the cached list. When the list is missing or does not
     * contain the URI, nothing is written.
     */
    public static void removePhoto(final Post post) {
        if (post == null) {
            return;
        }
        PromisedTask task = new PromisedTask<Void, Void, Void>() {
            @Override
            protected Void run(Void t) {
                try {
                    Uri photoUri = getPhotoUri(post);
                    if (photoUri == null) {
                        Log.d("Can't find photo.");
                        return null;
                    }
                    String strPhotoUri = photoUri.toString();
                    String BCTileImage_JSON = Defaults.stringOrEmpty(CacheDatabase.getInstance().get("CUSTOM_KEY_BC_TILE_IMAGE"));
                    BCTileImage bcTileImage;
                    if (BCTileImage_JSON.isEmpty()) {
                        bcTileImage = new BCTileImage();
                    } else {
                        bcTileImage = Model.fromJson(BCTileImage.class, BCTileImage_JSON);
                    }
                    if (bcTileImage == null) {
                        return null;
                    }

                    if (bcTileImage.imageList == null || !bcTileImage.imageList.contains(strPhotoUri)) {
                        return null;
                    }
                    // indexOf and remove(int) delete only the first occurrence of the URI.
                    int position = bcTileImage.imageList.indexOf(strPhotoUri);
                    bcTileImage.imageList.remove(position);
                    CacheDatabase.getInstance().put("CUSTOM_KEY_BC_TILE_IMAGE", bcTileImage.toString());
                } catch (Exception e) {
                    Log.e("BCTileImage", "delBCTileImage", e);
                }
                return null;
            }
        };
        task.execute(null);
    }

    /**
     * Returns the originalUrl from the parsed metadata of one photo attachment, or null when the
     * post, its attachments or its file list is missing or empty.
     */
    private static Uri getPhotoUri(final Post post) {
        Uri photoUri = null;
        if (post != null && post.attachments != null && post.attachments.files != null && !post.attachments.files.isEmpty()) {


            PostBase.PostAttachmentFile photoFile1 = post.attachments.getFirstPhotoFile();
            PostBase.PostAttachmentFile photoFile2 = post.attachments.findPhotoFile();

            PostBase.PostAttachmentFile photoFile = null;
            // getFirstPhotoFile is preferred, and findPhotoFile is the fallback.
            if (photoFile1 != null) photoFile = photoFile1;
            else photoFile = photoFile2;

            Uri playableUrl = post.getPlayableUrl();

            FileMetadata fileMetadata = null;
            // Without a playable URL, the preferred photo is used. With one, only findPhotoFile's
            // result counts, so a post that has a playable URL but no such file yields null.
            if (playableUrl == null && photoFile != null) {
                fileMetadata = photoFile.getParsedMetadata();
            } else if (playableUrl != null && photoFile2 != null) {
                fileMetadata = photoFile2.getParsedMetadata();
            }
            if (fileMetadata != null) photoUri = fileMetadata.originalUrl;
        }

        return photoUri;
    }


    /**
     * Replaces the list stored under the discover key with URIs taken from the posts in order,
     * skipping posts that have no photo. The check after each add stops the loop once six are
     * collected, because size 6 is the first value above 5. A null or empty batch leaves both the
     * cache and the pending task untouched.
     */
    public static void setFromDiscover(final ArrayList<Post> posts) {
        if (posts == null || posts.isEmpty()) return;
        // Cancels the earlier task before the new one is built, so a stale batch is less likely to
        // overwrite a newer one.
        synchronized (lock) {
            if (pendingTask != null) {
                pendingTask.cancel(true);
                pendingTask = null;
            }
        }
        PromisedTask task = new PromisedTask<Void, Void, Void>() {
            @Override
            protected Void run(Void t) {
                try {
                    BCTileImage bcTileImage = new BCTileImage();
                    bcTileImage.imageList = new ArrayList<>();
                    for (Post post : posts) {
                        Uri photoUri = getPhotoUri(post);
                        if (photoUri == null) {
                            Log.d("Can't find photo.");
                            continue;
                        }
                        bcTileImage.imageList.add(photoUri.toString());
                        if (bcTileImage.imageList.size() > 5) break;
                    }
                    // Stored under its own key, apart from the list kept by addPhoto and refresh.
                    CacheDatabase.getInstance().put("CUSTOM_KEY_BC_TILE_IMAGE_FROM_DISCOVER", bcTileImage.toString());
                    return null;
                } catch (Exception e) {
                    Log.e("BCTileImage", "addBCTileImageFromDiscover", e);
                }
                return null;
            }

            @Override
            protected synchronized void onFinished(Void result) {
                super.onFinished(result);
                synchronized (lock) {
                    if (pendingTask == this) {
                        pendingTask = null;
                    }
                }
            }
        };
        // Checked again under the lock, because another call may have installed a task since the
        // first check.
        synchronized (lock) {
            if (pendingTask != null) {
                pendingTask.cancel(true);
            }
            task.execute(null);
            // Recorded so the next call can cancel it. onFinished clears it under the lock while
            // it is still the newest.
            pendingTask = task;
        }
    }

    /**
     * Deletes both keys directly on the calling thread rather than through a task.
     */
    public static void clearAll() {
        CacheDatabase.getInstance().remove("CUSTOM_KEY_BC_TILE_IMAGE");
        CacheDatabase.getInstance().remove("CUSTOM_KEY_BC_TILE_IMAGE_FROM_DISCOVER");
    }
}
