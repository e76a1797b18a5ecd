/*
 * Reads and writes the localized names of template categories in the TemplateCategory table, one
 * row per category id and language code. A single lazily created instance holds the readable and
 * writable archive databases, fetched once at construction. seedCategories expands the built-in
 * tables below into one LocalizedCategory per id and language and writes them once, guarded by a
 * preference flag. insertCategoriesForLang writes names for a single language, and loadCategory
 * looks up one name by id and language.
 */
package com.renvivel.ycf.database.template;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.common.base.Joiner;
import com.renvivel.ycf.ArchiveDatabaseManager;
import com.renvivel.ycf.DatabaseConstants;
import com.renvivel.ycf.database.catalog.item.CollageCategory;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.pf.common.utility.Log;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class TemplateCategoryDao {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static TemplateCategoryDao instance = null;
    /**
     * Row i of categoryNames holds the names for categoryIds[i]. The first two ids are the same
     * ones TemplateFileCategoryDao excludes from its queries.
     */
    private static long[] categoryIds = {7420029L,7420030L,7420031L,7420032L,7420033L,7420034L,7420035L};
    /**
     * Column j of every categoryNames row is the name for languageCodes[j]; the codes are stored
     * verbatim in the Lang column.
     */
    private static String[] languageCodes = new String[]{"ENU","CHS","CHT","JPN","KOR","DEU","ESP","FRA","ITA","NLD","RUS","IND","MSL","PTB","THA","TRK"};
    /**
     * Each row lists its names in the order of languageCodes. A row shorter than languageCodes
     * simply yields fewer languages in seedCategories.
     */
    private static String[][] categoryNames = {{"New","\u6700\u65B0\u7D20\u6750","\u6700\u65B0\u7D20\u6750","\u65B0\u898F","\uCD5C\uC2E0","Neu","Nuevo","Nouveau","Nuovo","Nieuw","\u041D\u043E\u0432\u044B\u0439","Baru","Baru","Novo","\u0E43\u0E2B\u0E21\u0E48","Yeni"},{"Top","\u6700\u70ED\u7D20\u6750","\u6700\u71B1\u7D20\u6750","\u4EBA\u6C17","\uCD5C\uACE0","Top","Principal","Top","Pi\u00F9 popolare","Boven","\u0421\u0432\u0435\u0440\u0445\u0443","Atas","Atas","Melhores","\u0E22\u0E2D\u0E14\u0E19\u0E34\u0E22\u0E21","\u00DCst"},{"Holidays","\u8282\u65E5","\u7BC0\u65E5","\u30DB\u30EA\u30C7\u30FC","\uD640\uB9AC\uB370\uC774","Feiertage","Vacaciones","Vacances","Vacanze","Feestdagen","\u041F\u0440\u0430\u0437\u0434\u043D\u0438\u043A\u0438","Hari Libur","Percutian","Feriados","\u0E27\u0E31\u0E19\u0E2B\u0E22\u0E38\u0E14","Tatiller"},{"Love","\u7231","\u611B","\u30E9\u30D6","\uC0AC\uB791","Love","Amor","Amour","Love","Liefde","\u041B\u044E\u0431\u043E\u0432\u044C","Cinta","Sayang","Amor","\u0E04\u0E27\u0E32\u0E21\u0E23\u0E31\u0E01","Sevgi"},{"Life Moments","\u751F\u6D3B","\u751F\u6D3B","\u751F\u6D3B","\uC0B6\uC758 \uC21C\uAC04","Lebensmomente","Momentos vitales","Instants de la vie","Ricordi particolari","Levensmomenten","\u041C\u043E\u043C\u0435\u043D\u0442\u044B \u0438\u0437 \u0436\u0438\u0437\u043D\u0438","Saat Indah","Detik-Detik Kehidupan","Momentos da vida","\u0E0A\u0E48\u0E27\u0E07\u0E40\u0E27\u0E25\u0E32\u0E0A\u0E35\u0E27\u0E34\u0E15","Ya\u015Famdan Dakikalar"},{"Stylish","\u65F6\u9AE6","\u6642\u9AE6","\u30B9\u30BF\u30A4\u30EA\u30C3\u30B7\u30E5","\uC2A4\uD0C0\uC77C\uB9AC\uC2DC","Stilvoll","Con estilo","\u00C9l\u00E9gant","Elegante","Stijlvol","\u0421\u0442\u0438\u043B\u044C\u043D\u044B\u0439","Penuh Gaya","Bergaya","Estiloso","\u0E2A\u0E27\u0E22\u0E21\u0E35\u0E2A\u0E44\u0E15\u0E25\u0E4C","Son Moda"},{"Classic","\u7ECF\u5178","\u7D93\u5178","\u30AF\u30E9\u30B7\u30C3\u30AF","\uD074\uB798\uC2DD","Klassisch","Cl\u00E1sico","Classique","Classico","Klassiek","\u041A\u043B\u0430\u0441\u0441\u0438\u043A\u0430","Klasik","Klasik","Cl\u00E1ssico","\u0E04\u0E25\u0E32\u0E2A\u0E2A\u0E34\u0E01","Klasik"}};

    private final SQLiteDatabase readDatabase;
    private final SQLiteDatabase writeDatabase;

    private TemplateCategoryDao() {
        this.readDatabase = ArchiveDatabaseManager.getReadableArchiveDb();
        this.writeDatabase = ArchiveDatabaseManager.getWritableArchiveDb();
    }

    /**
     * Lazy singleton: the databases are fetched only once, when the first call constructs the
     * instance.
     */
    public static TemplateCategoryDao getInstance() {
        if (instance == null) {
            instance = new TemplateCategoryDao();
        }
        return instance;
    }

    /**
     * Looks up the stored name for one category in one language; for example, categoryId 7420032
     * with lang "ENU" binds the arguments "ENU" and "7420032". Returns null when no row matches,
     * when the Name column is missing, or when the query throws. The cursor is closed on every
     * path.
     */
    public LocalizedCategory loadCategory(final long categoryId, final String lang) {
        Cursor cursor = null;
        try {
            String[] resultColumns = new String[0];
            String selection = "Lang=? AND Id=?";
            String[] selectionArgs = new String[]{lang, String.valueOf(categoryId)};
            String groupBy = null;
            String having = null;
            String limit = DatabaseConstants.ONE_STRING;
            cursor = this.readDatabase.query("TemplateCategory", resultColumns, selection, selectionArgs, groupBy, having, null, limit);
            if (cursor == null) {
                Log.i("BC_LOG", "Failed to query: cursor is null");
                return null;
            } else if (!cursor.moveToFirst()) {
                Log.i("BC_LOG", "Failure of cursor.moveToFirst().");
                return null;
            } else {
                int nameIndex = cursor.getColumnIndex("Name");
                if (nameIndex < 0) {
                    Log.i("BC_LOG", "cursor.getColumnIndex() returned negative number");
                    return null;
                } else {
                    return new LocalizedCategory(categoryId, lang, cursor.getString(nameIndex));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes the built-in names once. It returns immediately if the flag says they were already
     * inserted; otherwise it builds one entry per id and language and inserts them in a single
     * batch. The flag is set whatever insertCategories returns.
     */
    public void seedCategories() {
        if (PreferenceHelper.isDefaultTemplateCategoryInserted()) {
            return;
        }
        LinkedList<LocalizedCategory> categoryPairList = new LinkedList<>();

        int i = 0;
        while(i < categoryIds.length) {// 7
            int j = 0;
            // Bounding j by both lengths stops a row shorter than languageCodes from indexing past
            // its end; extra names in a longer row are ignored.
            while(j < languageCodes.length && j < categoryNames[i].length) { // 16
                LocalizedCategory localizedCategory = new LocalizedCategory(categoryIds[i],languageCodes[j],categoryNames[i][j]);
                categoryPairList.add(localizedCategory);
                j++;
            }
            i++;
        }
        insertCategories(categoryPairList);
        PreferenceHelper.markDefaultTemplateCategoryInserted();
    }

    /**
     * Writes all categories in one transaction, reusing one compiled statement and rebinding it
     * for each row. The first row that throws ends the transaction without marking it successful,
     * so every row written so far is rolled back and false is returned; bindString rejecting a
     * null lang or name is one such failure. INSERT OR REPLACE overwrites a row that clashes with
     * an existing key instead of failing.
     */
    public boolean insertCategories(List<LocalizedCategory> categories) {
        SQLiteStatement statement = writeDatabase.compileStatement("INSERT OR REPLACE INTO TemplateCategory (Id,Lang,Name) VALUES (?,?,?);");
        writeDatabase.beginTransaction();
        for (LocalizedCategory category : categories) {
            try {
                statement.bindLong(1, category.getCategoryId());
                statement.bindString(2, category.getLang());
                statement.bindString(3, category.getName());
                statement.execute();
            } catch (Exception ex) {
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("insertOrReplace", "Failed to insertOrReplace: ", "categoryId=" + category.getCategoryId(), "lang=" + category.getLang(), "name=" + category.getName(), ex)));
                writeDatabase.endTransaction();
                statement.close();
                return false;
            }
        }
        // Marking success before endTransaction is what commits the batch; without it,
        // endTransaction rolls back.
        writeDatabase.setTransactionSuccessful();
        writeDatabase.endTransaction();
        statement.close();
        return true;
    }

    /**
     * Same batch write as insertCategories, except every row gets the same lang and takes its id
     * and name from the CollageCategory items. Any failure rolls back the whole list and returns
     * false, while an empty list commits nothing and returns true.
     */
    public boolean insertCategoriesForLang(List<CollageCategory> categories, String lang) {
        SQLiteStatement statement = writeDatabase.compileStatement("INSERT OR REPLACE INTO TemplateCategory (Id,Lang,Name) VALUES (?,?,?);");
        writeDatabase.beginTransaction();
        for (CollageCategory category : categories) {
            try {
                statement.bindLong(1, category.getCategoryId());
                statement.bindString(2, lang);
                statement.bindString(3, category.getName());
                statement.execute();
            } catch (Exception ex) {
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("insertOrReplace", "Failed to insertOrReplace: ", "categoryId=" + category.getCategoryId(), "lang=" + lang, "name=" + category.getName(), ex)));
                writeDatabase.endTransaction();
                statement.close();
                return false;
            }
        }
        writeDatabase.setTransactionSuccessful();
        writeDatabase.endTransaction();
        statement.close();
        return true;
    }
}
