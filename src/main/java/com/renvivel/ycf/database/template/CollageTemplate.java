/*
 * Represents a downloaded collage template together with the category it is filed under, and holds
 * a fixed table that maps known template ids to category pairs. The static map is built once when
 * the class loads and is read by syncFrameAssets, a one-shot upgrade step guarded by a preference
 * flag. That step first copies the frame images of ten specific templates out of their unzipped
 * folders into the frame download directory, deleting each of those templates from the archive
 * store. It then rebuilds the template-to-category table from the template ids that remain, and
 * clears the flag only when that rebuild fully succeeds.
 */
package com.renvivel.ycf.database.template;

import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.database.more.types.CollageLayoutType;
import com.renvivel.ycf.database.more.types.CollageType;
import com.renvivel.ycf.database.more.unzipped.UnzippedFrameMetadata;
import com.renvivel.ycf.database.more.unzipped.UnzippedMetadata;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.frameComposer.FrameXmlParser;
import com.renvivel.ycf.widgetpool.frameview.FrameCtrl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.TreeMap;

public class CollageTemplate extends DownloadedTemplate {
    /**
     * Keyed by template id, and each value is the category pair that template belongs to. It is
     * filled once by buildCategoryMap in the static initializer and is only read afterwards in the
     * shown code.
     */
    public static final TreeMap<Long, CategoryPair> collageCategoryMap;
    /**
     * Set from the constructor; queryFiles fills it from the joined category row that produced
     * this template.
     */
    public CategoryPair category;

    /**
     * Pairs a category id with the id of its parent category. The fields are Long so the parent
     * can be null, as it is for every non-holiday entry in collageCategoryMap.
     */
    public static class CategoryPair {
        public static final CategoryPair EMPTY;
        public final Long categoryId;
        public final Long parentCategoryId;

        static {
            Long zero = Long.valueOf(0);
            EMPTY = new CategoryPair(zero, zero);
        }

        public CategoryPair(Long categoryId, Long parentCategoryId) {
            this.categoryId = categoryId;
            this.parentCategoryId = parentCategoryId;
        }
    }

    static {
        collageCategoryMap = buildCategoryMap();
    }

    /**
     * Passes everything except the category pair to DownloadedTemplate; the pair reference is
     * stored as given and may be null.
     */
    public CollageTemplate(long tid, long stamp, UnzippedMetadata unzippedMetadata, TemplateType templateType, CollageType collageType, CollageLayoutType collageLayoutType, CategoryPair categoryPair, String guid) {
        super(tid, stamp, unzippedMetadata, templateType, collageType, collageLayoutType, guid);
        this.category = categoryPair;
    }

    /**
     * Builds the id-to-category lookup, where each key is a template id and the value names the
     * category it is filed under. The love, life moments, stylish and classic groups carry a null
     * parent. Every holiday entry carries holidaysCategory as its parent and one of the holiday
     * subcategory ids as its category; for example, key 1400173 maps to (7420036, 7420031). A
     * repeated key would silently keep only the last put.
     */
    private static final TreeMap<Long, CategoryPair> buildCategoryMap() {
        TreeMap<Long, CategoryPair> treeMap = new TreeMap<>();
        Long loveCategory = Long.valueOf(7420032);
        treeMap.put(Long.valueOf(1400102), new CategoryPair(loveCategory, null));
        treeMap.put(Long.valueOf(1800314), new CategoryPair(loveCategory, null));
        treeMap.put(Long.valueOf(1800315), new CategoryPair(loveCategory, null));
        treeMap.put(Long.valueOf(1800316), new CategoryPair(loveCategory, null));
        treeMap.put(Long.valueOf(1800317), new CategoryPair(loveCategory, null));
        treeMap.put(Long.valueOf(1800318), new CategoryPair(loveCategory, null));
        treeMap.put(Long.valueOf(1400094), new CategoryPair(loveCategory, null));
        treeMap.put(Long.valueOf(3202332), new CategoryPair(loveCategory, null));
        treeMap.put(Long.valueOf(3202339), new CategoryPair(loveCategory, null));
        treeMap.put(Long.valueOf(3202340), new CategoryPair(loveCategory, null));
        treeMap.put(Long.valueOf(3202341), new CategoryPair(loveCategory, null));
        Long lifeMomentsCategory = Long.valueOf(7420033);
        treeMap.put(Long.valueOf(3202117), new CategoryPair(lifeMomentsCategory, null));
        treeMap.put(Long.valueOf(3202118), new CategoryPair(lifeMomentsCategory, null));
        treeMap.put(Long.valueOf(3202119), new CategoryPair(lifeMomentsCategory, null));
        treeMap.put(Long.valueOf(3202120), new CategoryPair(lifeMomentsCategory, null));
        treeMap.put(Long.valueOf(3200724), new CategoryPair(lifeMomentsCategory, null));
        treeMap.put(Long.valueOf(3200725), new CategoryPair(lifeMomentsCategory, null));
        treeMap.put(Long.valueOf(3200726), new CategoryPair(lifeMomentsCategory, null));
        treeMap.put(Long.valueOf(3200727), new CategoryPair(lifeMomentsCategory, null));
        treeMap.put(Long.valueOf(200002), new CategoryPair(lifeMomentsCategory, null));
        treeMap.put(Long.valueOf(200003), new CategoryPair(lifeMomentsCategory, null));
        treeMap.put(Long.valueOf(200004), new CategoryPair(lifeMomentsCategory, null));
        Long stylishCategory = Long.valueOf(7420034);
        treeMap.put(Long.valueOf(200005), new CategoryPair(stylishCategory, null));
        treeMap.put(Long.valueOf(1400023), new CategoryPair(stylishCategory, null));
        treeMap.put(Long.valueOf(1400145), new CategoryPair(stylishCategory, null));
        treeMap.put(Long.valueOf(1400146), new CategoryPair(stylishCategory, null));
        treeMap.put(Long.valueOf(1400147), new CategoryPair(stylishCategory, null));
        treeMap.put(Long.valueOf(1400148), new CategoryPair(stylishCategory, null));
        treeMap.put(Long.valueOf(3200437), new CategoryPair(stylishCategory, null));
        treeMap.put(Long.valueOf(3200438), new CategoryPair(stylishCategory, null));
        treeMap.put(Long.valueOf(3200439), new CategoryPair(stylishCategory, null));
        treeMap.put(Long.valueOf(3200440), new CategoryPair(stylishCategory, null));
        treeMap.put(Long.valueOf(1400095), new CategoryPair(stylishCategory, null));
        Long classicCategory = Long.valueOf(7420035);
        treeMap.put(Long.valueOf(1400100), new CategoryPair(classicCategory, null));
        treeMap.put(Long.valueOf(1400025), new CategoryPair(classicCategory, null));
        treeMap.put(Long.valueOf(1400026), new CategoryPair(classicCategory, null));
        treeMap.put(Long.valueOf(1400027), new CategoryPair(classicCategory, null));
        treeMap.put(Long.valueOf(1400028), new CategoryPair(classicCategory, null));
        Long holidaysCategory = Long.valueOf(7420031);
        Long firstHolidaySubcategory = Long.valueOf(7420036);
        treeMap.put(Long.valueOf(1400173), new CategoryPair(firstHolidaySubcategory, holidaysCategory));
        treeMap.put(Long.valueOf(1400174), new CategoryPair(firstHolidaySubcategory, holidaysCategory));
        treeMap.put(Long.valueOf(1400175), new CategoryPair(firstHolidaySubcategory, holidaysCategory));
        treeMap.put(Long.valueOf(1400183), new CategoryPair(firstHolidaySubcategory, holidaysCategory));
        treeMap.put(Long.valueOf(1400184), new CategoryPair(firstHolidaySubcategory, holidaysCategory));
        treeMap.put(Long.valueOf(1400185), new CategoryPair(firstHolidaySubcategory, holidaysCategory));
        Long secondHolidaySubcategory = Long.valueOf(7420037);
        treeMap.put(Long.valueOf(3202233), new CategoryPair(secondHolidaySubcategory, holidaysCategory));
        treeMap.put(Long.valueOf(3202234), new CategoryPair(secondHolidaySubcategory, holidaysCategory));
        treeMap.put(Long.valueOf(3202235), new CategoryPair(secondHolidaySubcategory, holidaysCategory));
        treeMap.put(Long.valueOf(3202236), new CategoryPair(secondHolidaySubcategory, holidaysCategory));
        Long thirdHolidaySubcategory = Long.valueOf(7420038);
        treeMap.put(Long.valueOf(3201846), new CategoryPair(thirdHolidaySubcategory, holidaysCategory));
        treeMap.put(Long.valueOf(3201847), new CategoryPair(thirdHolidaySubcategory, holidaysCategory));
        treeMap.put(Long.valueOf(3201848), new CategoryPair(thirdHolidaySubcategory, holidaysCategory));
        treeMap.put(Long.valueOf(3201849), new CategoryPair(thirdHolidaySubcategory, holidaysCategory));
        Long fourthHolidaySubcategory = Long.valueOf(7420039);
        treeMap.put(Long.valueOf(3201850), new CategoryPair(fourthHolidaySubcategory, holidaysCategory));
        treeMap.put(Long.valueOf(3201851), new CategoryPair(fourthHolidaySubcategory, holidaysCategory));
        treeMap.put(Long.valueOf(3201852), new CategoryPair(fourthHolidaySubcategory, holidaysCategory));
        Long fifthHolidaySubcategory = Long.valueOf(7420040);
        treeMap.put(Long.valueOf(3201013), new CategoryPair(fifthHolidaySubcategory, holidaysCategory));
        treeMap.put(Long.valueOf(3201015), new CategoryPair(fifthHolidaySubcategory, holidaysCategory));
        // This entry uses category 7420041 directly, still under the holidays parent, while the
        // entries around it share fifthHolidaySubcategory.
        treeMap.put(Long.valueOf(3200814), new CategoryPair(Long.valueOf(7420041), holidaysCategory));
        treeMap.put(Long.valueOf(3200821), new CategoryPair(fifthHolidaySubcategory, holidaysCategory));
        treeMap.put(Long.valueOf(3200822), new CategoryPair(fifthHolidaySubcategory, holidaysCategory));
        treeMap.put(Long.valueOf(3200823), new CategoryPair(fifthHolidaySubcategory, holidaysCategory));
        Long sixthHolidaySubcategory = Long.valueOf(7420042);
        treeMap.put(Long.valueOf(3200596), new CategoryPair(sixthHolidaySubcategory, holidaysCategory));
        treeMap.put(Long.valueOf(3200597), new CategoryPair(sixthHolidaySubcategory, holidaysCategory));
        treeMap.put(Long.valueOf(3200598), new CategoryPair(sixthHolidaySubcategory, holidaysCategory));
        treeMap.put(Long.valueOf(3200599), new CategoryPair(sixthHolidaySubcategory, holidaysCategory));
        treeMap.put(Long.valueOf(3200600), new CategoryPair(sixthHolidaySubcategory, holidaysCategory));
        return treeMap;
    }

    /**
     * Does nothing unless the upgrade flag is set. The flag is cleared only at the very end, after
     * both database steps succeed, so any earlier failure leaves the flag on and the whole step
     * runs again on the next call.
     */
    public static void syncFrameAssets() {
        if (!PreferenceHelper.isUpgradeFileCategory()) {
            return;
        }

        // frameIds[i] is copied to frameFileNames[i], so the two arrays are paired by index and
        // must stay in the same order. For example, template 3203083 at index 5 becomes
        // frame26.png.
        long[] frameIds = {3203091L, 3203090L, 3203089L, 3203088L, 3203087L, 3203083L, 3203086L, 3203085L, 3203082L, 3203084L};
        String[] frameFileNames = {"frame21.png", "frame22.png", "frame23.png", "frame24.png", "frame25.png", "frame26.png", "frame27.png", "frame28.png", "frame29.png", "frame30.png"};
        
        ArchiveFileStore store = ArchiveDatabaseManager.getArchiveFileStore();
        
        for (int i = 0; i < frameIds.length; i++) {
            long tid = frameIds[i];
            DownloadedTemplate download = null;
            try {
                // A template absent from the store is skipped; the finally block then sees
                // download still null and deletes nothing.
                download = store.findTemplate(tid);
                
                if (download == null) continue;
                
                // If the stored metadata is not frame metadata, the cast throws and the catch
                // below swallows it, but the template is still deleted in finally.
                UnzippedFrameMetadata metadata = (UnzippedFrameMetadata) download.getUnzippedMetadata();
                if (metadata == null) continue;
                
                // The trailing separator lets the layout file name and the parsed image path be
                // appended directly.
                String metaPath = metadata.getFile().getAbsolutePath() + File.separator;
                // Default layout file name derived from the folder; it is replaced below when the
                // metadata itself reports a layout XML file.
                String layoutFileKey = FrameCtrl.getLayoutFileName(metaPath);
                
                File layoutFile = metadata.findFile(UnzippedFrameMetadata.FileType.LAYOUT_XML);
                if (layoutFile != null) {
                    layoutFileKey = layoutFile.getName();
                }
                
                // The frame layout XML names the image relative to the template folder, so the
                // parsed path is joined onto metaPath to form the source image path.
                String srcPath = metaPath + new FrameXmlParser(Globals.getInstance()).parseFrame(metaPath + layoutFileKey).path;
                
                // A missing source image skips the copy, but the template is still deleted in
                // finally.
                if (new File(srcPath).exists()) {
                    String targetDir = FrameCtrl.downloadFrameDir + FrameCtrl.frameSubDir;
                    File targetDirFile = new File(targetDir);
                    // A failure to create the directory shows up as an exception when the output
                    // stream is opened, and the catch below swallows it.
                    if (!targetDirFile.exists()) {
                        targetDirFile.mkdirs();
                    }
                    String targetPath = targetDir + frameFileNames[i];

                    // FileOutputStream truncates an existing file, so a rerun overwrites the
                    // earlier copy. Try-with-resources closes both channels and both streams even
                    // when the transfer throws.
                    try (FileInputStream in = new FileInputStream(srcPath);
                         FileOutputStream out = new FileOutputStream(targetPath);
                         FileChannel srcChannel = in.getChannel();
                         FileChannel dstChannel = out.getChannel()) {
                        dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
                    }
                }
            } catch (Exception ex) {
                // ignore
            } finally {
                // Runs whether the copy succeeded, was skipped or threw, so every template that
                // was found is removed from the store.
                if (download != null) {
                    store.deleteTemplate(tid);
                }
            }
        }
        
        // Rebuilds the tid-to-categories table from the templates still in the store, keeping only
        // ids present in collageCategoryMap. Each list normally holds one pair; a tid yielded
        // twice by getAllTids would get the same pair added twice.
        TreeMap<Long, ArrayList<CollageTemplate.CategoryPair>> map = new TreeMap<>();
        for (Long localId : store.getAllTids()) {
            if (collageCategoryMap.containsKey(localId)) {
                if (!map.containsKey(localId)) {
                    map.put(localId, new ArrayList<>());
                }
                map.get(localId).add(collageCategoryMap.get(localId));
            }
        }
        
        // The && short-circuits, so the insert is skipped when the delete fails, and the upgrade
        // flag is cleared only when both return true. A failed insert therefore leaves the flag
        // set, and the whole step repeats on the next call.
        if (ArchiveDatabaseManager.getArchiveMetaStore().deleteAll() &&
            ArchiveDatabaseManager.getArchiveMetaStore().insertCategoryPairs(map)) {
            PreferenceHelper.clearUpgradeFileCategory();
        }
    }
}
