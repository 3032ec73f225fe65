/*
 * Checks that the APN content provider handles calls by who makes them. For a whitelisted caller
 * it passes queries, inserts, updates and deletes on to the telephony provider with only the
 * authority changed. For a refused caller it answers itself and passes nothing on. A small
 * provider registered under the "telephony" authority records each URI it receives in a static
 * list, and setUp empties that list before each test.
 */
package com.miui.vsimcore.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.miui.vsimcore.Caller;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApnProviderTest {
    /**
     * Carries a path, a query and a fragment so the test can see all three survive the rewrite;
     * only the authority differs from TELEPHONY.
     */
    private static final Uri APN = Uri.parse("content://vsimcore.apn/carriers/preferapn?subId=1#top");
    private static final Uri TELEPHONY = Uri.parse("content://telephony/carriers/preferapn?subId=1#top");
    /**
     * Static because Robolectric builds the Telephony provider itself and the test holds no
     * reference to that instance.
     */
    private static final List<Uri> reached = new ArrayList<>();
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** Stands where the host's telephony provider would, noting what reaches it. */
    public static class Telephony extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            reached.add(uri);
            return new MatrixCursor(new String[] {"apn"});
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            reached.add(uri);
            // Returning the received URI lets the test see the forwarded URI through insert's own
            // result.
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            reached.add(uri);
            // 2 and 3 differ from each other and from -1, so the asserts can tell which call's
            // count came back.
            return 2;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            reached.add(uri);
            return 3;
        }
    }

    @Before
    public void setUp() {
        reached.clear();
        // Registering under "telephony" is what lets the rewritten URIs resolve to this recorder.
        Robolectric.setupContentProvider(Telephony.class, "telephony");
    }

    @Test
    public void whitelistedCallsReachTheTelephonyProvider() {
        Caller.whitelisted("com.miui.virtualsim");
        ContentValues values = new ContentValues();
        values.put("apn", "cmnet");

        // The cursor is closed at once; only the query's arrival in reached matters.
        resolver.query(APN, null, null, null, null).close();
        assertEquals(TELEPHONY, resolver.insert(APN, values));
        assertEquals(3, resolver.update(APN, values, null, null));
        assertEquals(2, resolver.delete(APN, null, null));
        // Four entries in call order, one per operation, each carrying the rewritten URI.
        assertEquals(List.of(TELEPHONY, TELEPHONY, TELEPHONY, TELEPHONY), reached);
    }

    @Test
    public void refusedCallersReachNothing() {
        // Installs an unlisted package under uid 10300 as the current caller.
        Caller.install("com.example.other", 10300);

        assertNull(resolver.query(APN, null, null, null, null));
        assertNull(resolver.insert(APN, new ContentValues()));
        // A refused update or delete returns -1 and a refused query or insert returns null, while
        // reached stays empty.
        assertEquals(-1, resolver.update(APN, new ContentValues(), null, null));
        assertEquals(-1, resolver.delete(APN, null, null));
        assertEquals(0, reached.size());
    }
}
