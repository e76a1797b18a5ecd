/*
 * Checks two parsers of the template server's JSON answers, run under Robolectric with a plain
 * Application so the Android JSON classes work. TemplatesResponse takes the answer text, a map of
 * already stored stickers keyed by id, and the ids asked for, and getTemplates returns one slot
 * per asked id. StatusResponse parses a status answer, and getCategoryStatus hands back, per
 * category type, a last-modified value and a tree of categories with their modes.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TemplateCategoryStatus.CategoryMode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Template store lists: the server's templates merge with the stored ones by id, and the status answer gives each frame category its mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TemplateListResponseTest {

    /**
     * Lets the JSON literals use single quotes by swapping every ' for ", so no escaping is
     * needed; a value containing an apostrophe would be turned into a quote as well.
     */
    private static String json(String s) {
        return s.replace('\'', '"');
    }

    @Test
    public void templatesMergeWithStoredOnesInTheAskedOrder() throws Exception {
        FunSticker cached = new FunSticker(new JSONObject(json("{'tid':5,'guid':'old','name':'Cached'}")));
        Map<Long, FunSticker> stored = Collections.singletonMap(5L, cached);
        String answer = json("{'status':'OK','templates':[{'tid':5,'guid':'new','name':'Fresh'},"
                + "{'tid':7,'guid':'g7','name':'Seven','promotionEndDate':'2030/01/02','promotion':{'iconURL':'http://h/i.png'}},"
                + "{'tid':9,'name':'NoGuid'}]}");

        // The result follows the asked order 7, 5, 9, 11, not the server's order 5, 7, 9. So slot
        // 0 is id 7, slot 1 is id 5, slot 2 is id 9, and slot 3 is id 11, which the server never
        // sent.
        List<FunSticker> list = new TemplatesResponse(answer, stored, Arrays.asList(7L, 5L, 9L, 11L)).getTemplates();

        assertEquals(4, list.size());
        assertEquals("Seven", list.get(0).getName());
        assertTrue(list.get(0).hasPromotion());
        // A sticker with a promotion end date must end later than one parsed with no date at all,
        // so the check needs no exact time for either.
        assertTrue(list.get(0).getPromotionEndTime() > new FunSticker(new JSONObject(json("{'guid':'x'}"))).getPromotionEndTime());
        // Id 5 is both stored and sent, and the stored object named "Cached" comes back rather
        // than the server's "Fresh".
        assertEquals("the stored entry wins", "Cached", list.get(1).getName());
        assertNull("an entry without guid is dropped", list.get(2));
        assertNull("an id the server did not send", list.get(3));
        // A sticker parsed without a "tid" reports its id as missing.
        assertTrue(new FunSticker(new JSONObject(json("{'guid':'x'}"))).isIdMissing());
    }

    @Test
    public void statusGivesFrameCategoryModesAndNoCollageStatusWhenAbsent() throws Exception {
        // Category 10 holds subcategory 11, and category 12 gives its mode as lower-case "new".
        // The templateStatus has no collage entry.
        StatusResponse status = new StatusResponse(json("{'status':'OK','ymkStatus':{},'noticeStatus':{'maxId':3,'lastModified':1},"
                + "'templateStatus':{'contentStatus':[],'frameStatus':{'lastModified':42,'categoryList':[{'parentCategoryId':1,'lastModified':2}],"
                + "'category':[{'categoryId':10,'lastModified':5,'maxTid':101,'mode':'New','showNew':true,'subCategoryList':["
                + "{'categoryId':11,'lastModified':5,'maxTid':7,'mode':'Top','showNew':false,'subCategoryList':[]}]},"
                + "{'categoryId':12,'lastModified':5,'maxTid':8,'mode':'new','showNew':false,'subCategoryList':[]}]}}}"));

        TemplateCategoryStatus frames = status.getCategoryStatus(CategoryType.FRAMES);
        assertEquals(42, frames.getLastModified());
        TemplateCategoryStatus.Category newest = frames.getCategories().get(10L);
        assertEquals(CategoryMode.New, newest.getMode());
        assertTrue(newest.isShowNew());
        assertEquals(CategoryMode.Top, newest.getSubCategories().get(11L).getMode());
        assertFalse(newest.getSubCategories().get(11L).isShowNew());
        // Lower-case "new" does not match CategoryMode.New, so category 12 falls back to Normal.
        assertEquals("modes match case-sensitively", CategoryMode.Normal, frames.getCategories().get(12L).getMode());
        // With no collage entry, getCategoryStatus returns null rather than an empty status.
        assertNull(status.getCategoryStatus(CategoryType.COLLAGES));
    }
}
