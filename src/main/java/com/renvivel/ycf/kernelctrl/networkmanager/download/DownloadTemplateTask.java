/*
 * Downloads a template archive into a cache file, unpacks it into a per-template directory, reads
 * its metadata according to the template's category and stores a record of it in the archive
 * database. The constructor gives DownloadUriTask a listener that does the work once the file
 * arrives: it unzips, drops the zip when there is no download folder, registers the template, runs
 * a TemplateIdsTask for its id, then notifies the manager and the optional callback. Cancel, error
 * and progress events are passed to both the manager and the callback. saveTemplate runs the same
 * unzip-and-register steps for a zip already on disk, with no notifications. While unzipping,
 * collage entries set the template's collage type and layout, which registerTemplate reads
 * afterwards, so extraction must come before registration.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.download;

import com.google.common.base.Joiner;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.CollageLayoutType;
import com.renvivel.ycf.database.more.types.CollageType;
import com.renvivel.ycf.database.more.unzipped.UnzippedBubbleMetadata;
import com.renvivel.ycf.database.more.unzipped.UnzippedCollageClassicMetadata;
import com.renvivel.ycf.database.more.unzipped.UnzippedCollageModernMetadata;
import com.renvivel.ycf.database.more.unzipped.UnzippedEffectMetadata;
import com.renvivel.ycf.database.more.unzipped.UnzippedFrameMetadata;
import com.renvivel.ycf.database.more.unzipped.UnzippedImageChefMetadata;
import com.renvivel.ycf.database.more.unzipped.UnzippedMetadata;
import com.renvivel.ycf.database.template.DownloadedTemplate;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.database.template.TemplateType;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageTemplateParser;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TemplateIdsTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.Versioned;
import com.renvivel.ycf.textbubble.utility.TypefaceUtils;
import com.renvivel.ycf.utility.FileUtils2;
import com.pf.common.utility.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DownloadTemplateTask extends DownloadUriTask implements Versioned
{
    /**
     * The template being downloaded, kept so getVersion can report its id.
     */
    final FunSticker templateInfo;

    /**
     * Throws IOException before any download starts if the cache file cannot be created.
     */
    public DownloadTemplateTask(final NetworkManager manager, final FunSticker template, final NetworkManager.TemplateDownloadCallback callback) throws IOException
    {
        super(
                template.getDownloadUri(),
                createCacheFile(template),
                new Listener()
                {
                    @Override
                    public void onResult(final File file)
                    {
                        // Runs inside the download's result callback, on the same thread as the
                        // download; null means the zip could not be opened or extraction threw.
                        final File dir = unzipTemplate(template, file);
                        // The zip is kept only when a download folder exists; otherwise it is
                        // deleted here whether extraction succeeded or not.
                        if (!NetworkManager.hasDownloadFolder())
                        {
                            file.delete();
                        }

                        if (dir == null)
                        {
                            final TaskFailure taskFailure = new TaskFailure(null, new Exception("unzip failed"));
                            onError(taskFailure);
                        }
                        else
                        {
                            // On a registration failure an error is reported and nothing else
                            // happens, so the manager never gets notifyDownloadRemoved and the
                            // TemplateIdsTask is not run.
                            if (!registerTemplate(dir, template))
                            {
                                onError(new TaskFailure(null, new Exception("parseMetadata() failed")));
                                return;
                            }
                            final long templateId = template.getId();
                            final ArrayList<Long> templateIds = new ArrayList<>(1);
                            templateIds.add(templateId);

                            // Run synchronously, with a one-element list holding only this
                            // template's id.
                            final TemplateIdsTask idsTask = new TemplateIdsTask(templateIds);
                            idsTask.run();

                            // The manager is told the download is removed only after a successful
                            // registration, and the callback then receives a null result.
                            manager.notifyDownloadRemoved(templateId);
                            if (callback != null)
                            {
                                callback.onResult(null);
                            }
                        }
                    }

                    @Override
                    public void onCancel(final Void cancelToken)
                    {
                        // Cancellation arrives from DownloadUriTask.notifyFinished, which always
                        // passes a null token.
                        manager.notifyDownloadCancelled(template.getId());
                        if (callback != null)
                        {
                            callback.onCancel(cancelToken);
                        }
                    }

                    @Override
                    public void onError(final TaskFailure taskFailure)
                    {
                        manager.notifyDownloadError(template.getId(), taskFailure);
                        if (callback != null)
                        {
                            callback.onError(taskFailure);
                        }
                    }

                    @Override
                    public void onProgress(final ImmutableFraction progress)
                    {
                        manager.notifyDownloadProgress(template.getId(), progress);
                        if (callback != null)
                        {
                            callback.onProgress(progress);
                        }
                    }
                });

        templateInfo = template;
    }

    /**
     * Cache path is primary folder/download/template/<id>_<name>/<last URI path segment>; for
     * example, id 42, name "Sky" and URI path /a/b/sky.zip give
     * .../download/template/42_Sky/sky.zip. Parent directories are created first, and an existing
     * file is kept because createNewFile then just returns false.
     */
    private static File createCacheFile(final FunSticker template) throws IOException
    {

        final String fileName = new File(template.getDownloadUri().getPath()).getName();
        StringBuilder strBuilder = buildTemplateDirBuilder(template);
        strBuilder.append(Globals.fileSeparator);
        strBuilder.append(fileName);
        File file = new File(strBuilder.toString());
        file.getParentFile().mkdirs();
        try
        {
            file.createNewFile();
            Log.d("DownloadTemplateTask", Joiner.on("").useForNull("null").join(Arrays.asList("Cache file created: ", file.getAbsolutePath())));
        }
        catch (IOException e)
        {
            Log.e("DownloadTemplateTask", Joiner.on("").useForNull("null").join(Arrays.asList("Failed to create cache file: ", file.getAbsolutePath())));
            throw e;
        }

        return file;
    }

    /**
     * Returns the builder rather than a string so createCacheFile can append the file name to it;
     * it is rooted at the primary download folder.
     */
    private final static StringBuilder buildTemplateDirBuilder(final FunSticker template)
    {
        return new StringBuilder()
                .append(NetworkManager.getPrimaryDownloadFolder())
                .append(Globals.fileSeparator)
                .append("download")
                .append(Globals.fileSeparator)
                .append("template")
                .append(Globals.fileSeparator)
                .append(template.getId())
                .append("_")
                .append(template.getName());
    }

    /**
     * Same layout as buildTemplateDirBuilder but rooted at the secondary download folder;
     * extraction goes here while the cache zip goes under the primary folder.
     */
    private final static String getTemplateDirPath(final FunSticker template)
    {
        final String secondaryPath = NetworkManager.getSecondaryDownloadFolder();
        return secondaryPath + Globals.fileSeparator
                + "download" + Globals.fileSeparator
                + "template" + Globals.fileSeparator
                +template.getId() + "_" + template.getName();
    }

    /**
     * Effects, image chefs and bubble text are built straight from the directory path with 0 as
     * the second argument. Frames and collages read a JSON file from the directory, and the
     * collage file name follows collageType, which unzipTemplate sets from the entries it found.
     * Returns null for any other category, an empty file or any exception.
     */
    private static UnzippedMetadata parseMetadata(final File free, final CategoryType type, final CollageType collageType)
    {
        String filePath = free.getAbsolutePath();
        if (type == CategoryType.EFFECTS)
        {
            return new UnzippedEffectMetadata(filePath, 0);
        }
        else if (type == CategoryType.IMAGECHEFS)
        {
            return new UnzippedImageChefMetadata(filePath, 0);
        }
        else if (type == CategoryType.BUBBLETEXT)
        {
            return new UnzippedBubbleMetadata(filePath, 0);
        }
        else
        {
            String fileName;
            if (type == CategoryType.FRAMES)
            {
                fileName = "frame.json";
            }
            else if (type == CategoryType.COLLAGES)
            {
                if (collageType == CollageType.CLASSIC || collageType == CollageType.MODERN)
                {
                    fileName = collageType == CollageType.CLASSIC ? "collage_classic.json" : "collage_modern.json";
                }
                else
                {
                    String msg = "CollageType is not expected: ";
                    Log.e("DownloadTemplateTask", Joiner.on("").useForNull("null").join(Arrays.asList(msg, collageType.name())));
                    return null;
                }
            }
            else
            {
                String msg = "CategoryType is not expected: ";
                Log.e("DownloadTemplateTask", Joiner.on("").useForNull("null").join(Arrays.asList(msg, type.name())));
                return null;
            }

            BufferedReader br = null;

            try
            {
                br = new BufferedReader(new FileReader(new File(free, fileName)));
                // Only the first line is parsed, so the JSON object must sit on a single line; an
                // empty file yields null.
                String line = br.readLine();
                if (line == null)
                {
                    Log.e("DownloadTemplateTask", "readLine() failed");
                    return null;
                }

                // A top-level value that is not an object makes this cast throw, which the catch
                // below turns into null.
                JSONObject json = (JSONObject) new JSONTokener(line).nextValue();
                if (type == CategoryType.FRAMES)
                {
                    return UnzippedFrameMetadata.parse(free, json);
                }
                else
                {
                    return collageType == CollageType.CLASSIC ? UnzippedCollageClassicMetadata.parse(free, json) : UnzippedCollageModernMetadata.parse(free, json);
                }
            }
            catch (Exception e)
            {
                // Any failure here, such as a missing JSON file or malformed JSON, is logged and
                // falls through to return null.
                Log.e("DownloadTemplateTask", Joiner.on("").useForNull("null").join(Arrays.asList("exception: ", e)));
            }
            finally
            {
                if (br != null)
                {
                    try
                    {
                        br.close();
                    }
                    catch (IOException closeException)
                    {
                        Log.e("DownloadTemplateTask", Joiner.on("").useForNull("null").join(Arrays.asList("br.close() exception: ", closeException)));
                    }
                }

            }

            return null;
        }
    }

    /**
     * Same steps as the download listener, but the result of registration is ignored, the zip is
     * never deleted and no one is notified.
     */
    public static void saveTemplate(final FunSticker template, final File zipFile)
    {
        final File dirPath = unzipTemplate(template, zipFile);
        if (dirPath != null)
        {
            registerTemplate(dirPath, template);
        }
    }

    /**
     * The download time is the current time in milliseconds, and the stored version pairs the
     * category with the version read from the metadata. Returns false only when the metadata
     * cannot be parsed; otherwise the record is inserted and true is returned.
     */
    private static boolean registerTemplate(final File dir, final FunSticker template)
    {
        final CategoryType type = template.getType();
        final CollageType collageType = template.getCollageType();
        final CollageLayoutType layoutType = template.getCollageLayout();

        final long templateId = template.getId();
        final long downloadTime = (new Date().getTime());
        UnzippedMetadata metadata = parseMetadata(dir, type, collageType);
        if (metadata == null)
        {
            Log.e("DownloadTemplateTask", "parseMetadata() failed");
            return false;
        }
        TemplateType version = new TemplateType(type, metadata.getVersion());

        DownloadedTemplate templateRecord = new DownloadedTemplate(templateId, downloadTime, metadata, version, collageType, layoutType, template.getName());
        ArchiveDatabaseManager.getArchiveFileStore().insertTemplate(templateRecord);
        return true;
    }

    /**
     * For example, id 42 gives "Task_Template_42".
     */
    public static String buildTaskKey(long id)
    {
        return "Task_Template_" + Long.toString(id);
    }

    /**
     * Creates the target directory and its no-media marker before reading anything. Returns that
     * directory on success, or null if the zip cannot be opened or anything is thrown during
     * extraction, in which case files already written stay on disk.
     */
    private static File unzipTemplate(final FunSticker template, final File saveFile)
    {
        String dstTargetDir = getTemplateDirPath(template);
        final File templateDir = new File(dstTargetDir);
        templateDir.mkdirs();
        FileUtils2.createNoMediaFile(templateDir);
        FileInputStream fin;
        try
        {
            fin = new FileInputStream(saveFile);
        }
        catch (FileNotFoundException e1)
        {
            Log.e("DownloadTemplateTask", Joiner.on("").useForNull("null").join(Arrays.asList("Exception: ", e1)));
            return null;
        }

        BufferedInputStream bin = new BufferedInputStream(fin);
        ZipInputStream zin = new ZipInputStream(bin);

        try
        {
            ZipEntry ze = null;
            // One 1 MiB buffer is reused for every entry.
            byte[] buffer = new byte[1024 * 1024];
            String foundBaseFolder = null;

            while ((ze = zin.getNextEntry()) != null)
            {
                String fileName = ze.getName();
                // The archive's top-level folder is stripped so its content lands directly in the template directory
                if (fileName.endsWith("/") && null == foundBaseFolder)
                {
                    templateDir.mkdirs();
                    foundBaseFolder = fileName;
                    continue;
                } else if (null == foundBaseFolder) {
                    final int index = fileName.lastIndexOf("/");
                    if (index != -1) {
                        foundBaseFolder = fileName.substring(0, index + 1);
                    }
                }

                if (foundBaseFolder != null)
                {
                    // Only entries under the chosen prefix are shortened; with prefix "pack/img/",
                    // a later "pack/b.png" keeps its full path.
                    if (fileName.startsWith(foundBaseFolder)) {
                        Log.v("DownloadTemplateTask", Joiner.on("").useForNull("null").join(Arrays.asList("filename 1: ", fileName)));
                        fileName = fileName.substring(foundBaseFolder.length());
                    } else {
                        Log.v("DownloadTemplateTask", Joiner.on("").useForNull("null").join(Arrays.asList("filename 2: ", fileName)));
                    }

                } else {
                    Log.v("DownloadTemplateTask", Joiner.on("").useForNull("null").join(Arrays.asList("filename 3: ", fileName)));
                }

                File dstFile = new File(templateDir, fileName);
                Log.d("DownloadTemplateTask", Joiner.on("").useForNull("null").join(Arrays.asList("Extracting file: ", dstFile.getAbsolutePath())));

                // Reject entries that would be written outside the template directory
                String templateCanonicalPath = dstFile.getCanonicalPath();
                String templateDirCanonicalPath = templateDir.getCanonicalPath();
                // An exact match is allowed because an entry equal to the prefix is stripped to an
                // empty name and resolves to the directory itself. An entry such as "../x"
                // resolves outside the directory, so the exception aborts the whole extraction and
                // the method returns null.
                if (!templateCanonicalPath.equals(templateDirCanonicalPath)
                        && !templateCanonicalPath.startsWith(templateDirCanonicalPath + File.separator)) {
                    throw new Throwable("zip file contains unsafe unzipping patterns, dstFile canonicalPath=" + templateCanonicalPath);
                }
                // Directory entries only create folders; the equality case above ends up here.
                if (ze.isDirectory())
                {
                    dstFile.mkdirs();
                    continue;
                }

                if (!dstFile.getParentFile().exists())
                {
                    dstFile.getParentFile().mkdirs();
                }

                // Each output stream is closed in the finally block before the next entry is read,
                // while the zip stream stays open for the whole loop.
                FileOutputStream fout = new FileOutputStream(dstFile);
                BufferedOutputStream bout = new BufferedOutputStream(fout);
                try
                {
                    int read = -1;
                    while ((read = zin.read(buffer)) != -1)
                    {
                        bout.write(buffer, 0, read);
                    }
                    bout.flush();
                }
                finally
                {
                    bout.close();
                    fout.close();
                }
                zin.closeEntry();

                // Only collage templates look at entry names, and the matches set state on the
                // template object that registerTemplate later reads.
                if (template.getType() == CategoryType.COLLAGES)
                {
                    switch (dstFile.getName())
                    {
                        case "collage_modern.json":
                            template.setCollageType(CollageType.MODERN);
                            break;

                        case "collage_classic.json":
                            template.setCollageType(CollageType.CLASSIC);
                            break;

                        case "layout.xml":
                            CollageTemplateParser parser = new CollageTemplateParser(Globals.getInstance());
                            // The parser gets the entry's folder with a trailing slash plus the
                            // bare file name.
                            CollageTemplateParser.Collage collage = parser.parseCollage(dstFile.getParentFile() + "/", dstFile.getName());
                            if (collage != null)
                            {
                                // Height greater than width gives portrait; equal sides give
                                // landscape.
                                CollageLayoutType layoutType = collage.getHeight() > collage.getWidth() ? CollageLayoutType.PORTRAIT :
                                        CollageLayoutType.LANDSCAPE;
                                template.setCollageLayout(layoutType);
                                for (CollageTemplateParser.Collage.Text text : collage.texts)
                                {
                                    TypefaceUtils.getTypefaceWithStyle(text.fontFamily.value, text.fontStyle.getStyleFlags(), null);
                                }
                            }
                            break;
                    }
                }
            }
        }
        catch (final Throwable e)
        {
            Log.e("DownloadTemplateTask", Joiner.on("").useForNull("null").join(Arrays.asList("Exception: ", e)));
            return null;
        }
        finally
        {
            try
            {
                zin.close();
                bin.close();
                fin.close();
            }
            catch (IOException e)
            {
                Log.e("DownloadTemplateTask", "Failed to close file");
            }
        }
        return templateDir;
    }

    @Override
    public long getVersion()
    {
        // The Versioned version is the template id.
        return templateInfo.getId();
    }
}
