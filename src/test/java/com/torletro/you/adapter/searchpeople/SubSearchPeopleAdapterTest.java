package com.torletro.you.adapter.searchpeople;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.torletro.you.friends.Friend;
import com.torletro.you.friends.FriendsClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The people search's sections: the all-users one pages the server's search of the query typed, the others match the
 * names they hold.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubSearchPeopleAdapterTest {
    /**
     * A query typed while the page of the one before is still asked for (here Robolectric runs each filter on the thread
     * that starts it): its rows alone are shown, and its next page follows its own first one.
     */
    @Test
    public void queryTypedDuringPageRequestPagesAlone() throws Exception {
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        List<String> searches = new CopyOnWriteArrayList<>();
        FriendsClient server = new FriendsClient() {
            @Override
            public List<Friend> search(String query, int offset, int limit) {
                searches.add(query + "@" + offset);
                if (query.equals("an")) {
                    asked.countDown();
                    try {
                        answer.await();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                List<Friend> page = new ArrayList<>();
                for (int i = 0; i < limit; i++) {
                    page.add(new Friend(0, offset + i + (query.equals("an") ? 100 : 200), null, query + (offset + i), null, false, false));
                }
                return page;
            }
        };
        SubSearchPeopleAdapter adapter = new SubSearchPeopleAdapter(RuntimeEnvironment.getApplication(), 0, server,
                SubSearchPeopleAdapter.Type.ALL_CONTACTS, new ArrayList<SearchPeopleData>(), new ArrayList<SearchPeopleData>());

        Thread old = new Thread(() -> adapter.applyFilter("an"));
        old.start();
        asked.await();
        adapter.applyFilter("bo");
        answer.countDown();
        old.join();
        assertEquals(1 + 20, adapter.getCount());
        assertEquals("bo19", adapter.getItem(20).displayName);

        ((SubSearchPeopleAdapter.ContactSearchFilter) adapter.getFilter()).refreshSearch();
        assertEquals(Arrays.asList("an@0", "bo@0", "bo@20"), searches);
    }

    /** A user stored without a name yet (as from a member list alone) leaves the named users that match the query shown. */
    @Test
    public void queryMatchesNamedUsersBesideUserWithoutName() {
        List<SearchPeopleData> following = new ArrayList<>(SearchPeopleData.fromFriends(Arrays.asList(
                new Friend(0, 3, null, null, null, false, true), new Friend(0, 2, null, "Ann", null, false, true))));
        SubSearchPeopleAdapter adapter = new SubSearchPeopleAdapter(RuntimeEnvironment.getApplication(), 0, new FriendsClient(),
                SubSearchPeopleAdapter.Type.FOLLOWING, following, new ArrayList<SearchPeopleData>());

        adapter.applyFilter("an");
        assertEquals(1 + 1, adapter.getCount());
        assertEquals("Ann", adapter.getItem(1).displayName);
    }
}
