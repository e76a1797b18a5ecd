/*
 * Keeps the app-wide registry of photo frames and turns a frame id into layout data, bitmaps and
 * download requests. At first use the constructor registers the built-in asset frames from the
 * parallel static arrays, and loadDownloadedFrames later adds frames from the archive store; each
 * frame gets a sequential integer id. frameIds holds display order, with a placeholder at position
 * 0, and frameIndexById maps each id back to its position. The first applyFrame call fetches a URL
 * for every frame key, marks the controller loaded, then retries itself and hands the frame to
 * FrameLoader. FrameInfo and LocalFrameInfo build the border, thumbnail and preview paths from a
 * directory plus the parsed FrameData.
 */
package com.renvivel.ycf.widgetpool.frameview;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.CollageLayoutType;
import com.renvivel.ycf.database.more.types.CollageType;
import com.renvivel.ycf.database.more.types.OrderType;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.database.more.unzipped.UnzippedFrameMetadata;
import com.renvivel.ycf.database.template.ArchiveFileStore;
import com.renvivel.ycf.database.template.CollageTemplate;
import com.renvivel.ycf.database.template.CollageTemplate.CategoryPair;
import com.renvivel.ycf.database.template.DownloadedTemplate;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.database.template.TemplateDao;
import com.renvivel.ycf.database.template.TemplateFileCategoryDao;
import com.renvivel.ycf.kernelctrl.frameComposer.FrameCapInset;
import com.renvivel.ycf.kernelctrl.frameComposer.FrameData;
import com.renvivel.ycf.kernelctrl.frameComposer.FrameXmlParser;
import com.renvivel.ycf.kernelctrl.networkmanager.DownloadFolderHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.download.DownloadTemplateTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetDownloadItemsResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetDownloadItemsTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.widgetpool.panel.framepanel.FrameLoader;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint({"UseSparseArrays"})
public class FrameCtrl
  {
    public static final String ASSETS_PREFIX = "assets:" + File.separator + File.separator;
    public static final String ASSET_FRAME_DIR = ASSETS_PREFIX + "frame" + File.separator;
    public static final String ASSET_LAYOUT_DIR = "assets://frame" + File.separator + "layout" + File.separator;
    public static final String THUMB_DIR = "thumb" + File.separator;
    public static final String BORDER_DIR = "border" + File.separator;
    // Root for frame files outside the APK; built-in frames listed in builtInKeys look for their
    // own subfolder here, named after the frame key.
    public static final String downloadFrameDir = DownloadFolderHelper.getDownloadPath() + "/frame/";
    // Folder under downloadFrameDir that holds the frames' thumbnail images (the layouts'
    // thumbImage), where CollageTemplate moves the thumbnails of older downloaded frames.
    public static final String frameSubDir = THUMB_DIR;
    private final AssetManager assets = Globals.getInstance().getAssets();
    // Used both to count downloaded frame templates and to fetch one by position, so counts and
    // offsets in loadDownloadedFrames refer to the same ordering.
    public final TemplateFilter downloadOrderType = new TemplateFilter(OrderType.Download, CategoryType.FRAMES);
    // Selects which path getFrameBitmap decodes: getBorderPath for border, getThumbPath for thumb.
    public static enum FrameSourceType
      {
        border, thumb
      }
    // This array and frameGuids, borderFileNames, frameSourceTypes, frameKeys and layoutXmlNames
    // are read with the same index i in loadAssetFrames, so entry i of each describes one built-in
    // frame; all six hold 15 entries and must stay aligned and at least defaultFrameCount long.
    public static final String[] thumbFileNames =
      {
        "frame26.png",
        "frame24.png",
        "frame21.png",
        "frame22.png",
        "frame27.png",
        "frame31.png",
        "frame32.png",
        "frame33.png",
        "frame34.png",
        "frame35.png",
        "frame36.png",
        "frame37.png",
        "frame38.png",
        "frame05.png",
        "frame04.png"
      };
    // Read only for a built-in key whose downloaded layout file is missing, as the first argument
    // of the FrameData built in its place.
    public static final String[] frameGuids =
      {
        "0afec728-916b-4099-af14-7a25a9f89f60",
        "c23c408e-0d26-47d9-8c57-b6303a973e21",
        "f3289711-190b-4e6f-8138-e80fbc00d7af",
        "49b01171-2af7-4b64-bb99-706b7dea014b",
        "e84f2bbe-6af6-4063-898d-f7e8c75e4544",
        "24dfbb7b-b9f0-4fd2-b3dd-c47a350a25b8",
        "24ea8c22-1ca9-4e23-bbac-68e2beea0203",
        "42660f61-27b6-4e31-acc9-d8642d948163",
        "87cd8419-7940-4d2e-9689-839de6776a63",
        "7d2d80ec-445f-4147-a205-2da668f3938f",
        "d8c72473-52a3-40e1-8939-973bd1ac1212",
        "4f496a35-2883-4444-8e5e-2f238c4b6612",
        "51d17d26-9897-4834-82c3-aeca81a0a803",
        "918667f3-73cf-4ee9-b05d-90877da7c272",
        "c2fe74d7-b403-477a-9ea0-a97d5b7ea04c"
      };
    public static final String[] borderFileNames =
      {
        "frame26.png",
        "frame24.png",
        "frame21.png",
        "frame22.png",
        "frame27.png",
        "frame31_android.png",
        "frame32_android.png",
        "frame33_android.png",
        "frame34_android.png",
        "frame35_android.png",
        "frame36_android.png",
        "frame37_android.png",
        "frame38_android.png",
        "frame05.png",
        "frame04.png"
      };
    public static final CategoryPair[] frameSourceTypes = {
        CategoryPair.EMPTY,
        CategoryPair.EMPTY,
        CategoryPair.EMPTY,
        CategoryPair.EMPTY,
        CategoryPair.EMPTY,
        CategoryPair.EMPTY,
        CategoryPair.EMPTY,
        CategoryPair.EMPTY,
        CategoryPair.EMPTY,
        CategoryPair.EMPTY,
        CategoryPair.EMPTY,
        CategoryPair.EMPTY,
        CategoryPair.EMPTY,
        CategoryPair.EMPTY,
        CategoryPair.EMPTY
    };
    // Keys used by idByKey and keyById and sent to GetDownloadItemsTask; fetchAndApply looks up
    // one URL per key in the response.
    public static final String frameKeys[] =
      {
        "frame26",
        "frame24",
        "frame21",
        "frame22",
        "frame27",
        "frame_31_an",
        "frame_32_an",
        "frame_33_an",
        "frame_34_an",
        "frame_35_an",
        "frame36_android",
        "frame37_android",
        "frame_38_an",
        "frame05",
        "frame04"
    };
    // Frames whose border and layout come from a per-key folder under downloadFrameDir instead of
    // the asset layout; all six also appear in frameKeys.
    public static final List<String> builtInKeys = ImmutableList.<String>builder().add("frame_31_an", "frame_32_an", "frame_33_an", "frame_34_an", "frame_35_an", "frame_38_an").build();
    public static final String[] layoutXmlNames =
      {
        "frame26.xml",
        "frame24.xml",
        "frame21.xml",
        "frame22.xml",
        "frame27.xml",
        "frame31.xml",
        "frame32.xml",
        "frame33.xml",
        "frame34.xml",
        "frame35.xml",
        "frame36.xml",
        "frame37.xml",
        "frame38.xml",
        "frame05.xml",
        "frame04.xml"
      };
    // These three values fill the thumbnail, download URL and checksum fields of the metadata that
    // generateTestContent saves.
    private static final String THUMBNAIL_URL = "THUMBNAIL_URL";
    private static final String DOWNLOAD_URL = "DOWNLOAD_URL";
    private static final String DOWNLOAD_CHECKSUM = "DOWNLOAD_CHECKSUM";
    // Fixed at 15 by the thumbFileNames length, so loadAssetFrames registers 15 frames.
    private static int defaultFrameCount = thumbFileNames.length;
    // Becomes true only in the fetch result handler; until then applyFrame goes through the fetch
    // first and cancelFrameDownload does nothing.
    private boolean loaded;
    // Static and only written by loadDownloadedFrames and removeFrame, so it is still 0 when the
    // constructor uses it as a capacity hint.
    private static int frameCount;
    private final Map<String, Integer> idByKey;
    private final Map<Integer, String> keyById;
    private final Map<Integer, Rect> rectById;
    // Ids are never reused: every asset frame and every download slot read, even one skipped as
    // null, consumes the next value.
    private Integer nextId = 0;
    private final ArchiveFileStore frameDb;
    private final TemplateDao frameMetaDb;
    private final TemplateFileCategoryDao frameDbHelper;
    private final List<Integer> frameIds;
    private final Map<Integer, Integer> frameIndexById;
    private final Map<Integer, FrameInfo> assetFrames;
    private final Map<Integer, FrameInfo> downloadedFrames;
    // Post-increment: returns the current counter, so the first asset frame gets 0 and the next 1.
    private Integer nextId()
      {
        Integer ret = nextId;
        nextId = nextId + 1;
        return ret;
      }
   // The holder class is only initialised on this first call, and JVM class initialisation ensures
   // the constructor runs once.
   public static FrameCtrl getInstance()
      {
        return InstanceHolder.INSTANCE;
      }
    private static class InstanceHolder
      {
        private static final FrameCtrl INSTANCE = new FrameCtrl();
      }
    // Returns only the file name, not a path: for a folder containing an_layout.xml the result is
    // "an_layout.xml", otherwise "layout.xml" even when that file is also absent.
    public static String getLayoutFileName(String dir) {
        return new File(dir, "an_layout.xml").exists() ? "an_layout.xml" : "layout.xml";
    }

    // Order matters: frame assets are synced before the stores are read, and the placeholder is
    // added before loadAssetFrames so asset frames take positions 1 to 15.
    private FrameCtrl()
      {
        CollageTemplate.syncFrameAssets();
        frameDb = ArchiveDatabaseManager.getArchiveFileStore();
        frameMetaDb = ArchiveDatabaseManager.getArchiveTaskStore();
        frameDbHelper = ArchiveDatabaseManager.getArchiveMetaStore();
        assetFrames = new HashMap<Integer, FrameInfo>(defaultFrameCount);
        downloadedFrames = new HashMap<Integer, FrameInfo>(frameCount);
        frameIds = new ArrayList<Integer>(frameCount + defaultFrameCount + 1);
        frameIndexById = new HashMap<Integer, Integer>(frameCount + defaultFrameCount);
        idByKey = new HashMap<String, Integer>(defaultFrameCount);
        keyById = new HashMap<Integer, String>();
        rectById = new HashMap<Integer, Rect>();
        // Runs once, putting the value 0 at position 0; loadDownloadedFrames inserts at position 1
        // and re-indexes from 1, so this slot is never indexed.
        for (int i = 0; i < 1; i++)
          {
            frameIds.add(0);
          }
        loadAssetFrames();
        if (NetworkManager.isConsultationOrTestMode())
          {
            generateTestContent();
          }
      }
    // Registers every file in a fixed external-storage folder as a downloaded frame, giving each a
    // new tid that counts up from the last stored one.
    private void generateTestContent()
      {
        List<Long> guidsInStore = new ArrayList<Long>(frameDb.getAllTids());

        Long id = 0L;
        if (guidsInStore.size() > 0)
          {
            // Takes the last element of the returned list, not necessarily the largest; with tids
            // [5, 9] the files get 10, 11 and so on.
            id = guidsInStore.get(guidsInStore.size() - 1);
          }
        String testContentFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/samplevendor/ypf/frame/";
        File folder = new File(testContentFolder);
        if (!folder.exists())
          {
            return;
          }
        // listFiles returns null when the folder cannot be listed, in which case nothing is saved.
        File[] listOfFiles = folder.listFiles();
        if (listOfFiles == null)
          {
            return;
          }
        for (File file : listOfFiles)
          {
            JSONObject jResponse = new JSONObject();
            try
              {
                id++;
                jResponse.put("tid", id);
                jResponse.put("guid", "testGUID");
                jResponse.put("type", CategoryType.FRAMES.name());
                jResponse.put("name", file.getName());
                jResponse.put("collagetype", CollageType.NONE);
                jResponse.put("collagelayout", CollageLayoutType.NONE);
                jResponse.put("thumbnail", THUMBNAIL_URL);
                jResponse.put("downloadurl", DOWNLOAD_URL);
                jResponse.put("downloadchecksum", DOWNLOAD_CHECKSUM);
                FunSticker downloadedFrame = new FunSticker(jResponse);
                DownloadTemplateTask.saveTemplate(downloadedFrame, file);
              }
            catch (Exception e)
              {
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("[FrameCtrl] generateTestContent()", "occur an error: " + e.toString())));
              }
          }
      }

    // Registers the 15 built-in frames in array order, each with guid -1 - i (index 4 gives -5)
    // and a position equal to the list size before it is appended.
    private void loadAssetFrames()
      {

        for (int i = 0; i < defaultFrameCount; i++)
          {
            Integer id = nextId();
            String thumbFileName = THUMB_DIR + thumbFileNames[i];
            String borderFileName = BORDER_DIR + borderFileNames[i];
            String filename = layoutXmlNames[i];
            String layoutFile = ASSET_LAYOUT_DIR + filename;
            // Parses the asset layout for every index, then overwrites its border (format) and
            // thumbnail (path) names with the array entries.
            FrameData frameData = new FrameXmlParser(Globals.getInstance()).parseFrame(layoutFile);
            frameData.format = borderFileName;
            frameData.path = thumbFileName;
            if (i < 2)
              {
                assetFrames.put(id, new FrameInfo(frameData, ASSET_FRAME_DIR, filename, false, -1L - i, id, frameSourceTypes[i]));
              }
            else if (builtInKeys.contains(frameKeys[i]))
              {
                // Here the asset-parsed data is not used; the layout comes from the key's download
                // folder, or from a FrameData built from frameGuids[i] if that folder has no
                // layout file.
                String frameFolder = downloadFrameDir + frameKeys[i] + File.separator;
                String xmlFileName = getLayoutFileName(frameFolder);
                FrameData downloadFrameData = null;
                if (new File(frameFolder + xmlFileName).isFile())
                  {
                    downloadFrameData = new FrameXmlParser(Globals.getInstance()).parseFrame(frameFolder + xmlFileName);
                  }
                else
                  {
                    downloadFrameData = new FrameData(frameGuids[i], 1.0, "thumbnail.png", "frame.png");
                  }
                // Only the thumbnail name is kept from the arrays; LocalFrameInfo reads thumbnails
                // from ASSET_FRAME_DIR while border and inset files come from frameFolder.
                downloadFrameData.path = thumbFileName;
                assetFrames.put(id, new LocalFrameInfo(downloadFrameData, frameFolder, ASSET_FRAME_DIR, filename, false, -1L - i, id, frameSourceTypes[i]));
              }
            else
              {
                // Remaining frames keep the asset layout data but read borders from
                // downloadFrameDir, e.g. downloadFrameDir + "border/frame05.png", and thumbnails
                // from assets.
                assetFrames.put(id, new LocalFrameInfo(frameData, downloadFrameDir, ASSET_FRAME_DIR, filename, false, -1L - i, id, frameSourceTypes[i]));
              }
            frameIndexById.put(id, frameIds.size());
            frameIds.add(id);
            idByKey.put(frameKeys[i], id);
            keyById.put(id, frameKeys[i]);
          }
      }

    // Requests download items for all frame keys at once; the result arrives asynchronously on the
    // given callback.
    private void fetchFrameList(GetDownloadItemsTask.DownloadItemsCallback callback)
      {
        final NetworkManager networkManager = NetworkManager.getInstance();
        networkManager.enqueueTask(new GetDownloadItemsTask(frameKeys, callback));
      }

    // Runs the fetch and, on success, calls applyFrame again now that loaded is true; errors go
    // straight to the caller's callback.
    private void fetchAndApply(final Integer id, final NetworkManager.UrlDownloadCallback callback)
      {
        fetchFrameList(new GetDownloadItemsTask.DownloadItemsCallback()
        {


          @Override
          public void onResult(GetDownloadItemsResponse result)
            {
              for (int i = 0; i < frameKeys.length; i++)
                {
                  Integer id = idByKey.get(frameKeys[i]);
                  // Every key has an id because loadAssetFrames registered each one; on a plain
                  // FrameInfo setFolderName does nothing, so only LocalFrameInfo keeps the URL.
                  assetFrames.get(id).setFolderName(result.getUrlByName(frameKeys[i]));
                }
              loaded = true;
              // The loop variable is out of scope here, so this is the id passed to fetchAndApply.
              applyFrame(id, callback);
            }

          @Override
          public void onError(TaskFailure taskFailure)
            {
              callback.onError(taskFailure);
            }


          // A cancelled fetch leaves loaded false and never notifies the caller's callback.
          @Override
          public void onCancel(Void param)
            {
            }
        });


      }

    // The key is whatever int the caller passes; getFrameRect reads with the same key.
    public void setFrameRect(int index, Rect rect)
      {
        rectById.put(index, rect);
      }

    // Reads download-order positions count-1 down to 0 and inserts each at position 1, so the
    // frame at offset 0 ends up first. With 3 stored templates and none loaded: offsets 2, 1, 0
    // are read and the list becomes [placeholder, t0, t1, t2, asset frames].
    public void loadDownloadedFrames()
      {
        int templateCount = frameDb.countTemplates(downloadOrderType);
        frameCount = templateCount;
        // Only templates beyond those already loaded are read; a second call with no new templates
        // reads nothing but still re-indexes.
        int count = templateCount - downloadedFrames.size();
        int offset = count - 1;
        // Clearing removes the asset frames' entries too; the loop after the inserts puts every
        // position back.
        frameIndexById.clear();
        int i = 1;
        for (; i <= count; i++)
          {
            Integer id = nextId();
            // The offset is decremented even when the entry is skipped, so later reads stay on the
            // right position.
            DownloadedTemplate frame = frameDb.findTemplateAt(downloadOrderType, offset--);
            if (frame == null)
              {
                continue;
              }
            UnzippedFrameMetadata unzippedContent = (UnzippedFrameMetadata) frame.getUnzippedMetadata();
            if (unzippedContent == null)
              {
                continue;
              }
            String folderName = unzippedContent.getFile().getAbsolutePath() + File.separator;
            String layoutFileName = getLayoutFileName(folderName);
            File layoutXmlFile = unzippedContent.findFile(UnzippedFrameMetadata.FileType.LAYOUT_XML);
            // A layout file found by the unzipped metadata overrides the an_layout/layout default
            // name.
            if (layoutXmlFile != null)
              {
                layoutFileName = layoutXmlFile.getName();
              }
            long guid = frame.getTid();

            CategoryPair cp = frameDbHelper.findCategoryPair(guid);
            // This FrameInfo constructor parses folderName + layoutFileName; folderName already
            // ends with a separator.
            downloadedFrames.put(id, new FrameInfo(folderName, layoutFileName, isFrameFavorited(frame.getTid()), guid, id, cp));
            // Overwritten by the re-index loop below, because each insert at position 1 shifts
            // every earlier insert.
            frameIndexById.put(id, i);
            frameIds.add(1, id);
          }
        // Re-index every frame after the placeholder, since each insertion shifts the others
        for (i = 1; i < frameIds.size(); i++)
          {
            Integer id = frameIds.get(i);
            frameIndexById.put(id, i);
          }
      }

    // Before the first fetch completes there is nothing to release; afterwards the border name and
    // folder name (the fetched URL for local frames, empty otherwise) identify the load to
    // release.
    public void cancelFrameDownload(Integer id)
      {
        if (!loaded)
          {
            return;
          }
        FrameInfo frameInfo = getFrameInfo(id);
        FrameLoader.releaseFrame(frameInfo.getComposer().format, frameInfo.getFolderName());
      }


    public Bitmap getFrameBitmap(FrameInfo frameInfo, FrameSourceType IEffectDirType)
      {
        if (frameInfo == null)
          {
            return null;
          }
        String path = null;
        if (IEffectDirType == FrameSourceType.border)
          {
            path = frameInfo.getBorderPath();
          }
        else if (IEffectDirType == FrameSourceType.thumb)
          {
            path = frameInfo.getThumbPath();
          }
        // Asset paths are opened as streams and closed in finally; file paths go to decodeFile,
        // which returns null when the file cannot be decoded. An IOException is printed and null
        // is returned.
        Bitmap bm = null;
        try
          {
            if (path.indexOf(ASSETS_PREFIX) == 0)
              {
                InputStream in = assets.open(path.substring(ASSETS_PREFIX.length()));
                try
                  {
                    bm = BitmapFactory.decodeStream(in);
                  }
                finally
                  {
                    in.close();
                  }
              }
            else
              {
                bm = BitmapFactory.decodeFile(path);
              }
          }
        catch (IOException e)
          {
            e.printStackTrace();
          }
        return bm;
      }

    // Decodes the preview image at directory + composer.type; a null or empty path gives null.
    public Bitmap getPreviewBitmap(FrameInfo frameInfo)
      {
        if (frameInfo == null)
          {
            return null;
          }

        String path = frameInfo.getFramePath();
        if (TextUtils.isEmpty(path))
          {
            return null;
          }
        Bitmap bm = null;
        File file = new File(path);
        try
          {
            if (path.indexOf("assets://") == 0)
              {
                InputStream in = assets.open(path.substring(ASSETS_PREFIX.length()));
                try
                  {
                    bm = BitmapFactory.decodeStream(in);
                  }
                finally
                  {
                    in.close();
                  }
              }
            else if (file.exists() && file.isFile())
              {
                bm = BitmapFactory.decodeFile(file.getAbsolutePath());
              }
          }
        catch (IOException e)
          {
          }
        return bm;
      }

    // Takes a position in frameIds, not an id; asset frames and the placeholder are left
    // untouched.
    public void removeFrame(int position)
      {
        Integer frameId = frameIds.get(position);
        if (!downloadedFrames.containsKey(frameId))
          {
            return;
          }
        FrameInfo frame = downloadedFrames.get(frameId);
        // frame.id holds the store guid passed to the FrameInfo constructor, not the registry id.
        frameDb.deleteTemplate(frame.id);
        downloadedFrames.remove(frameId);
        frameIds.remove(position);
        // Shifts every later position down by one: removing position 2 moves the frame at 3 to 2.
        // The removed id's own entry stays in the map.
        for (Integer key : frameIndexById.keySet())
          {
            if (frameIndexById.get(key) > position)
              {
                frameIndexById.put(key, frameIndexById.get(key) - 1);
              }
          }
        frameCount--;
      }

    // The first call only starts the fetch, which calls back here once loaded is true, so loading
    // always happens after the folder names are set.
    public void applyFrame(Integer id, final NetworkManager.UrlDownloadCallback callback)
      {
        if (!loaded)
          {
            fetchAndApply(id, callback);
            return;
          }
        final FrameInfo frameInfo = getFrameInfo(id);
        // Only asset frames have keys, so a downloaded frame passes a null key to FrameLoader.
        String frameKey = keyById.get(id);
        NetworkManager.UrlDownloadCallback downloadCallback = new NetworkManager.UrlDownloadCallback()
        {

          @Override
          public void onResult(String result)
            {
              // After a successful load the layout is parsed again from the frame's directory; the
              // old thumbnail name is copied over so thumbnails keep their path. If parsing fails
              // the old composer stays.
              FrameXmlParser parser = new FrameXmlParser(Globals.getInstance());
              FrameData frameData = parser.parseFrame(frameInfo.getDirectory() + File.separator + getLayoutFileName(frameInfo.getDirectory()));
              if (frameData != null)
                {
                  frameData.path = frameInfo.getComposer().path;
                  frameInfo.setComposer(frameData);
                }
              callback.onResult(result);
            }

          @Override
          public void onError(TaskFailure taskFailure)
            {
              callback.onError(taskFailure);
            }


          @Override
          public void onCancel(Void param)
            {
              callback.onCancel(param);
            }


          @Override
          public void onProgress(ImmutableFraction progress)
            {
              callback.onProgress(progress);
            }

        };

        FrameLoader.loadFrame(frameInfo.getComposer().format, frameInfo.getFolderName(), frameKey, downloadCallback);

      }

    // Asset frames are checked first; an id in neither map returns null.
    public FrameInfo getFrameInfo(Integer id)
      {
        if (assetFrames.containsKey(id))
          {
            return assetFrames.get(id);
          }
        else
          {
            return downloadedFrames.get(id);
          }
      }

    // A read-only view, so later inserts and removals show through; position 0 is the placeholder.
    public List<Integer> getFrameIds()
      {
        return Collections.unmodifiableList(frameIds);
      }

    public Rect getFrameRect(int id)
      {
        return rectById.get(id);
      }

    public boolean hasDownloadedFrames()
      {
        return downloadedFrames.size() > 0;
      }

    public boolean isDownloadedFrame(Integer id)
      {
        return downloadedFrames.containsKey(id) ? true : false;
      }

    // Takes a position: true only for asset frames whose border path starts with the asset prefix,
    // such as the first two, whose directory is ASSET_FRAME_DIR.
    public boolean isBorderFrame(int index)
      {
        if (!isAssetFrame(index))
          {
            return false;
          }
        Integer id = frameIds.get(index);
        return getFrameInfo(id).getBorderPath().indexOf(ASSETS_PREFIX) == 0;
      }

    public boolean isAssetFrame(int index)
      {
        Integer id = frameIds.get(index);
        return assetFrames.containsKey(id) ? true : false;
      }

    // The favourite state is kept as the record's "new" flag; a guid with no record counts as not
    // favourited.
    public boolean isFrameFavorited(long guid)
      {
        FunSticker favoriteTemplate = frameMetaDb.getById(guid);
        return favoriteTemplate == null ? false : favoriteTemplate.isNew();
      }

    // Selection is only tracked for downloaded frames; other ids are ignored.
    public void setFrameSelected(Integer id, boolean isSelected)
      {
        if (!isDownloadedFrame(id))
          {
            return;
          }

        downloadedFrames.get(id).setSelected(isSelected);
      }

    // Writes only when the record exists and the flag actually changes.
    public void setFrameFavorited(long guid, boolean isFavorited)
      {
        final FunSticker group = frameMetaDb.getById(guid);
        if (group != null && group.isNew() != isFavorited)
          {
            frameMetaDb.setNewFlag(group, isFavorited);
          }
      }

    // Frame whose thumbnails come from directoryPath (the asset folder) while borders, layout and
    // the inset file come from the directory given to super, and which keeps the folder name set
    // after the fetch.
    public static class LocalFrameInfo extends FrameInfo
      {

        private String folderName;
        private String directoryPath;

        LocalFrameInfo(FrameData composer, String fileDir, String directoryPath, String fileName, boolean isSelected, long guid, int id, CategoryPair cp)
          {
            super(composer, fileDir, fileName, isSelected, guid, id, cp);
            this.directoryPath = directoryPath;
            // Starts empty until fetchAndApply stores the URL returned for the frame's key.
            this.folderName = "";
          }

        @Override
        public String getFolderName()
          {
            return folderName;
          }

        @Override
        public String getThumbPath()
          {
            return directoryPath + composer.path;
          }

        @Override
        public void setFolderName(String folderName)
          {
            this.folderName = folderName;
          }
      }

    public static class FrameInfo
      {

        /**
         * Holds the registry id passed as the constructor's id argument, while the id field holds
         * the guid.
         */
        private int index;
        /**
         * Parsed layout data; format names the border file, path the thumbnail, type the preview
         * image, ratio the scale and title the cached value from getCachedPath.
         */
        protected FrameData composer;
        private final String directory;
        private final String fileName;
        private boolean selected;
        private final long id;
        /**
         * Loaded only when the frame directory contains frame.xml; when present it decides the
         * rectangle returned by getRect.
         */
        FrameCapInset frameInset;
        public final CollageTemplate.CategoryPair sourceType;

        FrameInfo(FrameData frameConfig, String fileDir, String fileName, boolean isSelected, long guid, int id, CollageTemplate.CategoryPair sourceType)
          {
            this.composer = frameConfig;
            this.directory = fileDir;
            this.fileName = fileName;
            this.selected = isSelected;
            this.id = guid;
            this.index = id;
            this.sourceType = sourceType;
            String insetFileName = "frame.xml";
            if (new File(fileDir, insetFileName).exists())
              {
                this.frameInset = FrameCapInset.load(fileDir, insetFileName);
              }
          }

        /**
         * Parses fileDir + fileName itself; with a null or empty file name composer stays null,
         * which getRect and getFramePath handle but getBorderPath and getThumbPath do not.
         */
        FrameInfo(String fileDir, String fileName, boolean isSelected, long guid, int id, CollageTemplate.CategoryPair sourceType)
          {
            this.directory = fileDir;
            this.fileName = fileName;
            if (fileName != null && !fileName.isEmpty())
              {
                this.composer = new FrameXmlParser(Globals.getInstance()).parseFrame(fileDir + fileName);
              }
            this.selected = isSelected;
            this.id = guid;
            this.index = id;
            this.sourceType = sourceType;
            String insetFileName = "frame.xml";
            if (new File(fileDir, insetFileName).exists())
              {
                this.frameInset = FrameCapInset.load(fileDir, insetFileName);
              }
          }

        public String getBorderPath()
          {
            return directory + composer.format;
          }

        /**
         * The composer's rectangle only gates the result: when it is non-null and an inset exists,
         * the inset's rectangle for the same width and height is returned instead.
         */
        public Rect getRect(int width, int height)
          {
            Rect rect = null;
            if (composer != null)
              {
                rect = composer.computeRect(width, height);
              }
            if (rect != null && frameInset != null)
              {
                rect = frameInset.computeRect(width, height);
              }
            return rect;
          }

        public String getDirectory()
          {
            return directory;
          }

        /**
         * Reads the frame guid from the layout file on first call and keeps it in composer.title;
         * if the read gives null it is read again on each call.
         */
        public String getCachedPath()
          {
            if (composer.title != null)
              {
                return composer.title;
              }
            final FrameXmlParser parser = new FrameXmlParser(Globals.getInstance());
            composer.title = parser.readFrameGuid(directory + fileName);
            return composer.title;
          }

        /**
         * Two frames are equal when their getCachedPath values match, which may read both layout
         * files.
         */
        @Override
        public boolean equals(Object frameInfo)
          {
            if (this == frameInfo)
              {
                return true;
              }
            if (frameInfo instanceof FrameInfo)
              {
                FrameInfo otherFrameInfo = (FrameInfo) frameInfo;
                if (getCachedPath().equals(otherFrameInfo.getCachedPath()))
                  {
                    return true;
                  }
              }
            return false;
          }

        public int getIndex()
          {
            return index;
          }

        public FrameData getComposer()
          {
            return composer;
          }

        public String getThumbPath()
          {
            return directory + composer.path;
          }

        public long getId()
          {
            return id;
          }

        public double getScale()
          {
            return composer.ratio;
          }

        public String getFramePath()
          {
            if (composer == null)
              {
                return null;
              }
            return directory + composer.type;
          }

        public boolean isSelected()
          {
            return selected;
          }

        public String getFolderName()
          {
            return "";
          }

        public void setFolderName(String folderName)
          {
          }

        public void setSelected(boolean isSelected)
          {
            selected = isSelected;
          }

        public void setComposer(FrameData frameData)
          {
            this.composer = frameData;
          }
      }
    // Accepts any scale at or below 10.0, so zero and negative values also pass.
    public boolean isValidScale(double scale)
    {
      return scale <= 10.0;
    }
  }
