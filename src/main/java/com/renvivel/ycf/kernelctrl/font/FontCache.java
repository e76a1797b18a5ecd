/*
 * Keeps a process-wide catalog of downloadable fonts and tracks which of them are already present
 * on disk. The private constructor runs once through the holder class; it gives every known name a
 * numeric id, scans the fonts folder for existing files and builds two-way name/id maps. Downloads
 * go through buildRequest and startDownload to the NetworkManager, and a successful result
 * registers the file in cachedFiles. Progress, cancel, save and error events go to the caller's
 * listener; by default this is one that re-reports them to NetworkManager by id. Lookups such as
 * isCached, getFontFile and getFontId read the maps built in the constructor.
 */
package com.renvivel.ycf.kernelctrl.font;

import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.download.FontDownloadTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.textbubble.utility.FontCatalog;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FontCache
{
    /**
     * Maps a name to its catalog entry. Keys are lookup names and may differ in case from the
     * entry's own name, as with the key dash7 and the name Dash7.
     */
    private ConcurrentHashMap<String, FontEntry> fontsByName;
    /**
     * Maps a name to its on-disk file for fonts known to exist locally. It is filled by the
     * constructor scan, by successful downloads and by setFontFile.
     */
    private ConcurrentHashMap<String, FontFile> cachedFiles;
    private ConcurrentHashMap<Long, String> fontNamesById;
    private ConcurrentHashMap<String, Long> fontIdsByName;
    /**
     * Names registered by the constructor; isDefaultFont tests membership, and
     * downloadDefaultFonts walks the list in this order.
     */
    private ArrayList<String> defaultFontNames;

    private final NetworkManager networkManager = NetworkManager.getInstance();
    /**
     * Shared id source: the first id handed out is 2000, and each call to nextId adds one.
     */
    private static int idCounter = 2000;

    /**
     * Returns false when no request can be built or when the download call throws IOException. A
     * true result only means the request was handed to NetworkManager; the outcome arrives later
     * through the callback.
     */
    private boolean startDownload(final FontCatalog.FontItem item, final FontDownloadListener callback)
    {
        final FontRequest request = buildRequest(item);
        if (request == null)
            return false;

        boolean waitDownloadResult = true;
        try
        {
            networkManager.downloadEffectItem(request.id, request, new NetworkManager.SkuDownloadCallback()
            {
                @Override
                public void onCancel(Void result)
                {
                    // A cancellation reaches the listener as onComplete.
                    if (callback != null)
                        callback.onComplete(request.id);
                }

                @Override
                public void onResult(FontRequest result)
                {
                    if (result != null)
                    {
                        String filePath = FontDownloadTask.getFontsFolderPath(result);
                        // With no folder path, the result is dropped without any callback.
                        if (filePath == null || filePath.isEmpty())
                        {
                            return;
                        }

                        String fileFullName = result.getName() + result.getExtension();

                        // An existing entry for this name is kept, so a repeated download does not
                        // replace the recorded file.
                        if(!cachedFiles.containsKey(result.getName())){
                            cachedFiles.put(result.getName(), new FontFile(filePath, fileFullName));
                        }

                        if (callback != null)
                            callback.onSaved(request.id);
                    }
                    else
                    {
                        // A null result is turned into an error so the listener still hears about
                        // the request.
                        Exception e = new Exception("file not exists");

                        if (callback != null)
                            callback.onError(request.id, new TaskFailure(null, e));
                    }

                }

                @Override
                public void onError(final TaskFailure error)
                {
                    if (callback != null)
                        callback.onError(request.id, error);
                }

                @Override
                public void onProgress(ImmutableFraction progress)
                {
                    if (callback != null)
                    {
                        callback.onProgress(request.id, progress);
                    }
                }
            });

        }
        catch (IOException ie)
        {
            waitDownloadResult = false;
        }

        return waitDownloadResult;
    }

    /**
     * Returns null when the item is null or its name has no catalog entry. The request takes its
     * name from the item and its id and extension from the entry. Its url list has a single
     * element holding the entry's name, so for the key dash7 that url is Dash7.
     */
    private FontRequest buildRequest(final FontCatalog.FontItem item){
        if(fontsByName == null || item == null)
            return null;

        FontEntry fontEntry = fontsByName.get(item.getFontName());

        if(fontEntry == null)
            return null;

        String uri = fontEntry.name;
        long id = fontEntry.id;
        String fontName = item.getFontName();
        String fontExt = fontEntry.extension;
        String[] uriList = new String[1];
        uriList[0] = uri;

        FontRequest request = new FontRequest(fontName, fontExt, uriList, null, id);

        return request;
    }

    /**
     * synchronized so that concurrent calls never return the same id.
     */
    private static synchronized int nextId()
    {
        return idCounter++;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the constructor runs once,
     * lazily, under the JVM's class initialization lock.
     */
    private static class SingletonHolder {
        private static final FontCache INSTANCE = new FontCache();
    }

    public static FontCache getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Starts a download for every default name with the internal listener; the individual boolean
     * results are ignored.
     */
    public void downloadDefaultFonts()
    {
        for(String fontName : defaultFontNames){
            downloadByName(fontName, listener);
        }
    }

    public boolean download(final FontCatalog.FontItem item)
    {
        return startDownload(item, listener);
    }

    /**
     * Builds a catalog item that uses the name for both of its first two fields. When the font is
     * already cached, the item also carries the cached folder and file name.
     */
    public boolean downloadByName(final String fontName, final FontDownloadListener callback)
    {
        FontCatalog.FontItem item = new FontCatalog.FontItem(fontName, fontName, "", "", false);
        FontFile fontFile = getFontFile(fontName);
        if(fontFile != null) {
            item.setExtraPath(fontFile.getPath());
            item.setExtraUrl(fontFile.getFileName());
        }
        return startDownload(item, callback);
    }

    public FontFile getFontFile(final String fontName){
        if(cachedFiles.containsKey(fontName))
            return cachedFiles.get(fontName);

        return null;
    }

    public boolean isCached(final String fontName){
        if(cachedFiles.containsKey(fontName))
            return true;

        return false;
    }

    public boolean isDefaultFont(final String fontName){
        if(fontName == null || defaultFontNames == null)
            return false;

        if(defaultFontNames.indexOf(fontName) != -1)
            return true;

        return false;
    }

    /**
     * Returns -1 for names without an id, so callers have to check for it before using the value
     * as an id.
     */
    public long getFontId(final String fontName){
        if(fontIdsByName.containsKey(fontName))
            return fontIdsByName.get(fontName);

        return -1;
    }

    public String getFontName(final long fontId){
        if(fontNamesById.containsKey(fontId))
            return fontNamesById.get(fontId);

        return null;
    }

    /**
     * Adds or replaces the entry for fontName; a null fontFile removes an existing entry.
     */
    public void setFontFile(final String fontName, final FontFile fontFile){
        if(cachedFiles.containsKey(fontName)) {
            if(fontFile == null)
                cachedFiles.remove(fontName);
            else
                cachedFiles.replace(fontName, fontFile);
        }
        else
            cachedFiles.put(fontName, fontFile);
    }

    private FontCache()
    {
        fontsByName = new ConcurrentHashMap<String, FontEntry>();

        // Each entry here takes the next id, so these 23 get 2000 through 2022.
        fontsByName.put("AlphaMacAOE", new FontEntry("AlphaMacAOE", ".ttf", nextId()));
        fontsByName.put("Frijole-Regular", new FontEntry("Frijole-Regular", ".ttf", nextId()));
        fontsByName.put("georgia", new FontEntry("georgia", ".ttf", nextId()));
        fontsByName.put("impact", new FontEntry("impact", ".ttf", nextId()));
        fontsByName.put("LoveYaLikeASister", new FontEntry("LoveYaLikeASister", ".ttf", nextId()));
        fontsByName.put("MarckScript-Regular", new FontEntry("MarckScript-Regular", ".ttf", nextId()));
        fontsByName.put("Montmartre", new FontEntry("Montmartre", ".ttf", nextId()));
        fontsByName.put("papercute", new FontEntry("papercute", ".ttf", nextId()));
        fontsByName.put("ParisBlack", new FontEntry("ParisBlack", ".ttf", nextId()));
        fontsByName.put("Sacramento-Regular", new FontEntry("Sacramento-Regular", ".ttf", nextId()));
        fontsByName.put("Slackey", new FontEntry("Slackey", ".ttf", nextId()));
        fontsByName.put("SpecialElite", new FontEntry("SpecialElite", ".ttf", nextId()));
        fontsByName.put("WalterTurncoat", new FontEntry("WalterTurncoat", ".ttf", nextId()));
        fontsByName.put("datc5", new FontEntry("datc5", ".ttf", nextId()));
        fontsByName.put("datx2", new FontEntry("datx2", ".ttf", nextId()));
        fontsByName.put("daty7", new FontEntry("daty7", ".ttf", nextId()));
        fontsByName.put("datz5", new FontEntry("datz5", ".ttf", nextId()));
        fontsByName.put("pop08", new FontEntry("pop08", ".ttf", nextId()));
        fontsByName.put("dash7", new FontEntry("Dash7", ".ttf", nextId()));
        fontsByName.put("dask5", new FontEntry("Dask5", ".ttf", nextId()));
        fontsByName.put("dast5", new FontEntry("Dast5", ".ttf", nextId()));
        fontsByName.put("dasw5", new FontEntry("Dasw5", ".ttf", nextId()));
        fontsByName.put("dasy5", new FontEntry("Dasy5", ".ttf", nextId()));

        defaultFontNames = new ArrayList<>();

        defaultFontNames.add("Heffer");
        defaultFontNames.add("Mesquito");
        defaultFontNames.add("Playbill");

        defaultFontNames.add("roboto_regular");
        defaultFontNames.add("Roboto-Black");
        defaultFontNames.add("Roboto-BlackItalic");
        defaultFontNames.add("Roboto-Light");
        defaultFontNames.add("robotoslab-bold");
        defaultFontNames.add("robotoslablight");
        defaultFontNames.add("robotoslab-regular");
        defaultFontNames.add("Rufscript");
        defaultFontNames.add("verdana_regular");

        defaultFontNames.add("AlphaMacAOE");
        defaultFontNames.add("Frijole-Regular");
        defaultFontNames.add("georgia");
        defaultFontNames.add("impact");
        defaultFontNames.add("LoveYaLikeASister");
        defaultFontNames.add("MarckScript-Regular");
        defaultFontNames.add("Montmartre");
        defaultFontNames.add("papercute");
        defaultFontNames.add("ParisBlack");
        defaultFontNames.add("Sacramento-Regular");
        defaultFontNames.add("Slackey");
        defaultFontNames.add("SpecialElite");
        defaultFontNames.add("WalterTurncoat");

        // The 25 defaults get 2023 through 2047. Thirteen of them, AlphaMacAOE through
        // WalterTurncoat, were already put above, so put replaces their entries. For example,
        // AlphaMacAOE ends with 2035, not 2000, and ids 2000 through 2012 are left with no font.
        // The map then holds 35 names.
        for(String fontName : defaultFontNames){
            fontsByName.put(fontName, new FontEntry(fontName, ".ttf", nextId()));
        }

        // Register font files that already exist in the fonts folder
        Set<String> fileNames = fontsByName.keySet();
        cachedFiles = new ConcurrentHashMap<>();
        // For each name, the expected file is the folder path plus separator, name and extension.
        // A name is left out of the cache when its folder path is empty or when its folder or file
        // does not exist.
        for(String _fileName : fileNames){
            FontEntry fontEntry = fontsByName.get(_fileName);
            // The request passed here carries only the name and extension, with no urls and id 0.
            String _filePath = FontDownloadTask.getFontsFolderPath(new FontRequest(_fileName, fontEntry.extension, null, null, 0));
            if (_filePath == null || _filePath.isEmpty()) {
                continue;
            }

            final File fontDir = new File(_filePath);
            if (!fontDir.exists()) {
                continue;
            }

            final File fontFile = new File(_filePath + File.separator + _fileName + fontEntry.extension);
            if(fontFile.exists()) {
                cachedFiles.put(_fileName, new FontFile(fontDir.getPath(), fontFile.getName()));
            }
        }

        fontNamesById = new ConcurrentHashMap<>();
        fontIdsByName = new ConcurrentHashMap<>();

        // Built after all ids are final, so only the surviving ids map to names, and each map is
        // the inverse of the other.
        for (Map.Entry<String, FontEntry> entry : fontsByName.entrySet()) {
            String fontName = entry.getKey();
            long fontId = entry.getValue().id;

            fontNamesById.put(fontId, fontName);
            fontIdsByName.put(fontName, fontId);
        }
    }


    /**
     * Receives the events of one download, each tagged with the request id taken from the font's
     * catalog entry.
     */
    public interface FontDownloadListener {

        /**
         * Gets the progress of this task.
         *
         * @param progress the progress of this task.
         */
        void onProgress(long id, ImmutableFraction progress);

        /**
         * Gets notified when the download reports a cancellation.
         */
        void onComplete(long id);

        /**
         * Called after a successful download, once the file has been recorded in the cache.
         */
        void onSaved(long id);

        /**
         * Gets notified when this task has any error occurs.
         *
         * @param error the description of the error.
         */
        void onError(long id, TaskFailure error);
    }

    /**
     * Catalog record: name is the string placed in a request's url list, extension is appended to
     * form the file name, and id ties the font to its download events.
     */
    private class FontEntry
    {
        public long id;
        public String name;
        public String extension;

        public FontEntry(String name, String extension, long id)
        {
            this.name = name;
            this.extension = extension;
            this.id = id;
        }
    }

    /**
     * Carries one download to NetworkManager; both constructions in this class pass null for uri.
     */
    public static class FontRequest
    {
        private long id;
        private String name;
        private String extension;
        private String[] urls;
        private URI uri;

        public FontRequest(String name, String extension, String[] uris, URI uri, long requestId)
        {
            this.name = name;
            this.extension = extension;
            this.urls = uris;
            this.uri = uri;
            this.id = requestId;
        }

        public URI getUri()
        {
            return uri;
        }

        public String getExtension()
        {
            return extension;
        }

        public long getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        public String[] getUrls()
        {
            return urls;
        }
    }

    /**
     * Default listener used by download and downloadDefaultFonts. It re-reports each event to
     * NetworkManager under the same id, mapping a cancel to notifyDownloadCancelled and a save to
     * notifyDownloadRemoved.
     */
    private final FontDownloadListener listener = new FontDownloadListener()
    {
        @Override
        public void onProgress(final long id, final ImmutableFraction fraction)
        {
            networkManager.notifyDownloadProgress(id, fraction);
        }

        @Override
        public void onComplete(final long id)
        {
            networkManager.notifyDownloadCancelled(id);
        }

        @Override
        public void onSaved(final long id)
        {
            networkManager.notifyDownloadRemoved(id);
        }

        @Override
        public void onError(final long id, final TaskFailure error)
        {
            networkManager.notifyDownloadError(id, error);
        }
    };

    /**
     * Location of a font on disk: the folder path and the file name including its extension.
     */
    public static class FontFile{
        private String path;
        private String fileName;

        public FontFile(final String path, final String fileName){
            this.path = path;
            this.fileName = fileName;
        }

        public String getFileName(){
            return fileName;
        }

        public String getPath(){
            return path;
        }
    }
}
