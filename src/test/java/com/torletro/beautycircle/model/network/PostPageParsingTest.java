/*
 * Parses one page body with both ListResult and GroupResult and checks the same fields on each. A
 * page-level dyTxts list maps text ids to values, and each post's tags look their ids up in it. A
 * body with no results list parses as an empty page of size 0.
 */
package com.torletro.beautycircle.model.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torletro.beautycircle.model.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page of posts as the feed reads it: the page's dynamic texts reach each post's tags; a bad body gives an empty page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostPageParsingTest {
    /**
     * The page says 9 in total but carries two posts. Post 1's tags name the ids price and promo,
     * and only price is defined on the page.
     */
    private static final String PAGE = "{\"totalSize\":9,\"seq\":\"s3\",\"dyTxts\":[{\"id\":\"price\",\"value\":\"$5\"}],\"results\":["
            + "{\"postId\":1,\"tags\":{\"dyTxts\":[\"price\",\"promo\"]}},{\"postId\":2}]}";

    @Test
    public void pageDynamicTextsReachEveryPostsTags() {
        // GroupResult is checked as a ListResult, so both parsers must fill the shared fields the
        // same way.
        for (ListResult<Post> page : new ListResult[]{new ListResult<>(Post.class, PAGE), new GroupResult<>(Post.class, PAGE)}) {
            assertEquals(Integer.valueOf(9), page.totalSize);
            assertEquals("s3", page.seq);
            assertEquals(2, page.results.size());
            // Tag 0 is price, which the page maps to $5.
            assertEquals("$5", page.results.get(0).tags.getTagText(0));
            // Tag 1 is promo, which is not in the page's list, so it has no text.
            assertNull(page.results.get(0).tags.getTagText(1));
            // Post 2 has no tags object, so its tags stay null.
            assertNull(page.results.get(1).tags);
        }
        // With no groupId in the body, GroupResult falls back to NOT_DEFINED.
        assertEquals("NOT_DEFINED", new GroupResult<>(Post.class, PAGE).groupId);
    }

    @Test
    public void bodyWithoutResultsIsAnEmptyPage() {
        // One body is a JSON object with a size but no results, and the other is not JSON at all.
        for (String body : new String[]{"{\"totalSize\":4,\"groupId\":\"g\"}", "busy"}) {
            ListResult<Post> list = new ListResult<>(Post.class, body);
            GroupResult<Post> group = new GroupResult<>(Post.class, body);
            // The body's total of 4 is not taken when the results are missing.
            assertEquals(Integer.valueOf(0), list.totalSize);
            assertEquals(Integer.valueOf(0), group.totalSize);
            assertTrue(list.results.isEmpty() && group.results.isEmpty());
        }
    }
}
