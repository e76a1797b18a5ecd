/*
 * Keeps one process-wide table of 42 overlay images keyed by file name and records which of them
 * are available as files. The private constructor, run once through InstanceHolder, fills entries,
 * registers keys whose overlay path already exists on disk, and then builds the id/name lookup
 * maps. requestDownload looks a key up in entries and starts a download through NetworkManager.
 * The callback in download adds the key to files on success and reports progress, cancellation,
 * errors and completion to the manager under the entry's id.
 */
package com.renvivel.ycf.kernelctrl.overlay;

import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.download.OverlayDownloadTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class OverlayCache {

    /**
     * Only allocateId touches this counter, and only the constructor calls that, so the 42 entries
     * get 1000 through 1041 in the order they are put.
     */
    private static int nextId = 1000;
    /**
     * Synchronized so that concurrent callers never share an id. The post-increment returns the
     * current value, so the first call yields 1000 and leaves 1001.
     */
    private static synchronized int allocateId() {
        return OverlayCache.nextId++;
    }

    /**
     * name is the download name placed in the request's names array, for example
     * 01_grunge_t_multiply for key 01_grunge_multiply.jpg. extension goes into each
     * OverlayRequest.
     */
    private class OverlayEntry {
        public String name;
        public String extension;
        public long id;

        public OverlayEntry(String name, String extension, long id) {
            this.name = name;
            this.extension = extension;
            this.id = id;
        }
    }

    /**
     * The JVM initializes this nested class, and so builds the single OverlayCache, once, on the
     * first getInstance call.
     */
    private static class InstanceHolder {
        private static final OverlayCache instance = new OverlayCache();
    }

    public static OverlayCache getInstance() {
        return InstanceHolder.instance;
    }

    public static class OverlayFile {
        public OverlayFile(String path, String name) {
        }
    }

    /**
     * When built by requestDownload, name is the entries key, names holds only the entry's
     * download name, uri is null, and id matches the entry's id.
     */
    public static class OverlayRequest {
        private String name;
        private String extension;
        private String[] names;
        private URI uri;
        private long id;

        public OverlayRequest(String name, String extension, String[] names, URI uri, long id) {
            this.name = name;
            this.extension = extension;
            this.names = names;
            this.uri = uri;
            this.id = id;
        }

        public URI getUri() {
            return uri;
        }

        public String getExtension() {
            return extension;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String[] getNames() {
            return names;
        }
    }

    /**
     * Returns once downloadFontItem returns, and an IOException from it propagates to
     * requestDownload. Every callback reports to the manager under request.getId(), which
     * requestDownload sets equal to id.
     */
    private void download(final NetworkManager manager, long id, final OverlayRequest request) throws IOException {
        manager.downloadFontItem(id, request, new NetworkManager.FileDownloadCallback() {

            @Override
            public void onCancel(Void param) {
                manager.notifyDownloadCancelled(request.getId());
            }

            @Override
            public void onResult(OverlayRequest result) {
                // A null result is reported as a TaskFailure wrapping a "file not exists"
                // exception instead of being registered.
                if (result != null) {
                    String path = OverlayDownloadTask.getOverlayDirectory(result);
                    String name = result.getName();

                    // Keyed by the request name, which is the entries key, so hasFile and getFile
                    // find the file under the name passed to requestDownload. An existing file
                    // entry is left as it is.
                    if (!files.containsKey(result.getName())) {
                        files.put(result.getName(), new OverlayFile(path, name));
                    }

                    // Completion is signalled only after the file has been registered.
                    manager.notifyDownloadRemoved(request.getId());
                } else {
                    TaskFailure failure = new TaskFailure(null, new Exception("file not exists"));
                    manager.notifyDownloadError(request.getId(), failure);
                }
            }

            @Override
            public void onError(TaskFailure result) {
                manager.notifyDownloadError(request.getId(), result);
            }

            @Override
            public void onProgress(ImmutableFraction progress) {
                manager.notifyDownloadProgress(request.getId(), progress);
            }
        });
    }

    /**
     * Returns true once the download has been handed to the manager, not when it finishes, because
     * the outcome arrives later through the callback. Returns false for a null or unknown name, or
     * for an IOException while starting.
     */
    public boolean requestDownload(NetworkManager manager, String name) {
        if (entries == null)
            return false;

        // This check must come first because ConcurrentHashMap.get throws NullPointerException on
        // a null key.
        if (name == null)
            return false;

        OverlayEntry entry = entries.get(name);
        if (entry == null)    {
            return false;
        }

        String downloadName = entry.name;
        long id = entry.id;

        String extension = entry.extension;
        // The request name is the key (05_grunge_overlay.jpg) while names carries the download
        // name (05_grunge_t_overlay).
        String[] names = { downloadName };

        try
        {
            download(manager, id, new OverlayRequest(name, extension, names, null, id));
            return true;
        }
        catch (IOException ex)
        {
            return false;
        }
    }

    /**
     * Returns null for a key with no registered file. A null name throws NullPointerException,
     * here and in hasFile and getIdByName, because ConcurrentHashMap rejects null keys.
     */
    public OverlayFile getFile(String name)
    {
        if (files.containsKey(name))
        {
            return files.get(name);
        }

        return null;
    }

    /**
     * True only if the constructor found the overlay on disk or a download for this key completed
     * with a non-null result.
     */
    public boolean hasFile(String name)
    {
        if (files.containsKey(name))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns -1 for an unknown key, which cannot clash with a real id since ids start at 1000.
     */
    public long getIdByName(String name){

        if(idsByName.containsKey(name))
        {
            return idsByName.get(name);
        }

        return -1;
    }

    /**
     * Returns the entries key with its extension, not the download name, or null for an unknown
     * id.
     */
    public String getNameById(long id){

        if(namesById.containsKey(id))
        {
            return namesById.get(id);
        }

        return null;
    }

    /**
     * Java runs this initializer before the constructor body even though the declaration sits
     * below the methods, so the constructor can fill entries at once. The other three maps are
     * created inside the constructor.
     */
    private ConcurrentHashMap<String, OverlayEntry> entries = new ConcurrentHashMap<String, OverlayEntry>();
    private ConcurrentHashMap<String, OverlayFile> files;
    private ConcurrentHashMap<Long, String> namesById;
    private ConcurrentHashMap<String, Long> idsByName;

    /**
     * entries must be complete before the disk scan and the id maps, because both iterate over it.
     */
    private OverlayCache() {
        entries.put("01_grunge_multiply.jpg", new OverlayEntry("01_grunge_t_multiply", ".jpg", allocateId()));
        entries.put("04_grunge_multiply.jpg", new OverlayEntry("04_grunge_t_multiply", ".jpg", allocateId()));
        entries.put("05_grunge_overlay.jpg", new OverlayEntry("05_grunge_t_overlay", ".jpg", allocateId()));
        entries.put("06_grunge_overlay.jpg", new OverlayEntry("06_grunge_t_overlay", ".jpg", allocateId()));
        entries.put("07_grunge_overlay.jpg", new OverlayEntry("07_grunge_t_overlay", ".jpg", allocateId()));
        entries.put("08_grunge_overlay.jpg", new OverlayEntry("08_grunge_t_overlay", ".jpg", allocateId()));
        entries.put("10_grunge_multiply.jpg", new OverlayEntry("10_grunge_t_multiply", ".jpg", allocateId()));
        entries.put("11_grunge_hardlight.jpg", new OverlayEntry("11_grunge_t_hardlight", ".jpg", allocateId()));
        entries.put("12_grunge_multiply.jpg", new OverlayEntry("12_grunge_t_multiply", ".jpg", allocateId()));
        entries.put("13_grunge_multiply.jpg", new OverlayEntry("13_grunge_t_multiply", ".jpg", allocateId()));
        entries.put("01_scratch_screen.jpg", new OverlayEntry("01_scratch_t_screen", ".jpg", allocateId()));
        entries.put("02_scratch_screen.jpg", new OverlayEntry("02_scratch_t_screen", ".jpg", allocateId()));
        entries.put("03_scratch_screen.jpg", new OverlayEntry("03_scratch_t_screen", ".jpg", allocateId()));
        entries.put("04_scratch_screen.jpg", new OverlayEntry("04_scratch_t_screen", ".jpg", allocateId()));
        entries.put("05_scratch_screen.jpg", new OverlayEntry("05_scratch_t_screen", ".jpg", allocateId()));
        entries.put("06_scratch_screen.jpg", new OverlayEntry("06_scratch_t_screen", ".jpg", allocateId()));
        entries.put("07_scratch_screen.jpg", new OverlayEntry("07_scratch_t_screen", ".jpg", allocateId()));
        entries.put("08_scratch_screen.jpg", new OverlayEntry("08_scratch_t_screen", ".jpg", allocateId()));
        entries.put("09_scratch_screen.jpg", new OverlayEntry("09_scratch_t_screen", ".jpg", allocateId()));
        entries.put("10_scratch_screen.jpg", new OverlayEntry("10_scratch_t_screen", ".jpg", allocateId()));
        entries.put("01_lensflare_screen.jpg", new OverlayEntry("01_lensflare_t_screen", ".jpg", allocateId()));
        entries.put("02_lensflare_screen.jpg", new OverlayEntry("02_lensflare_t_screen", ".jpg", allocateId()));
        entries.put("03_lensflare_screen.jpg", new OverlayEntry("03_lensflare_t_screen", ".jpg", allocateId()));
        entries.put("04_lensflare_screen.jpg", new OverlayEntry("04_lensflare_t_screen", ".jpg", allocateId()));
        entries.put("05_lensflare_screen.jpg", new OverlayEntry("05_lensflare_t_screen", ".jpg", allocateId()));
        entries.put("06_lensflare_screen.jpg", new OverlayEntry("06_lensflare_t_screen", ".jpg", allocateId()));
        entries.put("07_lensflare_screen.jpg", new OverlayEntry("07_lensflare_t_screen", ".jpg", allocateId()));
        entries.put("08_lensflare_screen.jpg", new OverlayEntry("08_lensflare_t_screen", ".jpg", allocateId()));
        entries.put("09_lensflare_screen.jpg", new OverlayEntry("09_lensflare_t_screen", ".jpg", allocateId()));
        entries.put("10_lensflare_screen.jpg", new OverlayEntry("10_lensflare_t_screen", ".jpg", allocateId()));
        entries.put("11_lensflare_screen.jpg", new OverlayEntry("11_lensflare_t_screen", ".jpg", allocateId()));
        entries.put("12_lensflare_screen.jpg", new OverlayEntry("12_lensflare_t_screen", ".jpg", allocateId()));
        entries.put("01_lightleak_screen.jpg", new OverlayEntry("01_lightleak_t_screen", ".jpg", allocateId()));
        entries.put("02_lightleak_screen.jpg", new OverlayEntry("02_lightleak_t_screen", ".jpg", allocateId()));
        entries.put("03_lightleak_screen.jpg", new OverlayEntry("03_lightleak_t_screen", ".jpg", allocateId()));
        entries.put("04_lightleak_screen.jpg", new OverlayEntry("04_lightleak_t_screen", ".jpg", allocateId()));
        entries.put("05_lightleak_screen.jpg", new OverlayEntry("05_lightleak_t_screen", ".jpg", allocateId()));
        entries.put("06_lightleak_screen.jpg", new OverlayEntry("06_lightleak_t_screen", ".jpg", allocateId()));
        entries.put("07_lightleak_screen.jpg", new OverlayEntry("07_lightleak_t_screen", ".jpg", allocateId()));
        entries.put("08_lightleak_screen.jpg", new OverlayEntry("08_lightleak_t_screen", ".jpg", allocateId()));
        entries.put("09_lightleak_screen.jpg", new OverlayEntry("09_lightleak_t_screen", ".jpg", allocateId()));
        entries.put("10_lightleak_screen.jpg", new OverlayEntry("10_lightleak_t_screen", ".jpg", allocateId()));
        Set<String> keys = entries.keySet();
        files = new ConcurrentHashMap<String, OverlayFile>();

        // Register overlays that are already present on disk.
        for (String name : keys)
        {
            OverlayEntry entry = entries.get(name);
            // Uses the key as the request name, as the download callback's result does, so both
            // look up the path the same way for a given key.
            String path = OverlayDownloadTask.getOverlayDirectory(new OverlayRequest(name, entry.extension, null, null, 0));

            {
                File fileP = new File(path);

                if (fileP.exists())
                {
                    File fileC = new File(path);

                    if (fileC.exists())
                    {
                        files.put(name, new OverlayFile(fileP.getPath(), fileC.getName()));
                    }
                }
            }
        }

        // Every id is distinct, so the two maps are exact inverses. For example,
        // 01_grunge_multiply.jpg maps to 1000, and 1000 maps back to it.
        namesById = new ConcurrentHashMap<Long, String>();
        idsByName = new ConcurrentHashMap<String, Long>();
        for (Map.Entry<String, OverlayEntry> entry : entries.entrySet()) {
            String key = entry.getKey();
            long value = entry.getValue().id;
            namesById.put(value, key);
            idsByName.put(key, value);
        }
    }
}
