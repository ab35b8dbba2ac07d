package com.garbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calterel.R;
import com.evtera.AppRunner;
import com.evtera.Run;
import com.garbeno.http.Constants;
import com.garbeno.manage.DeviceManage;
import com.garbeno.modle.MessageModle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import medusa.theone.waterdroplistview.view.WaterDropListView;
import standin.CloudServer;

/** The alerts tab, its paging and refresh, and deleting selected alerts here and in the cloud. */
@RunWith(AppRunner.class)
public class AlertsJobsTest {
    /**
     * One account and one gateway MAC, shared by set-up and every alarm the tests file.
     */
    static final String USER = "alerts@example.com", GW = "ACCF23000011";

    @After
    public void tearDown() {
        // These tests log in through Run.login, so Run.close ends each test.
        Run.close();
    }

    @Before
    public void setUp() throws Exception {
        Run.standIns();
        DeviceManage.getInstance().clearAllDevice();
        DataSupport.deleteAll(MessageModle.class);
        CloudServer.addUser(USER, "secret1", "Ann");
        // The gateway is registered with id 21, the same device id the alarm helper files messages
        // under.
        Run.device(USER, GW, Constants.Zigbee_PRODUCTID, 21, 769, "Gateway", null);
    }

    /**
     * The pushed alarms MainActivity stored, newest first, ten a page; load more; pull to refresh lists
     * every alarm the cloud has (pushed or not) with the new one.
     */
    @Test
    public void alertsTab() throws Exception {
        // Twelve pushed alarms and one that is not pushed. The store must hold all 13, while the
        // list first shows only pushed alarms, ten to a page.
        for (int minute = 1; minute <= 12; minute++) alarm(minute, true);
        alarm(13, false);
        ActivityController<MainActivity> app = Run.login(USER, "secret1");
        MainActivity main = app.get();
        Run.online(main, GW, "Gateway");
        Run.until(() -> DataSupport.findAll(MessageModle.class).size() == 13);
        WaterDropListView list = tab(main);
        assertEquals(10, rows(list).getCount());
        // Newest first: row 0 is minute 12 and row 9 is minute 3, so minutes 1 and 2 wait for the
        // next page. Minute 13 is absent because it was not pushed.
        assertEquals("Door    " + main.getString(R.string.Doors_or_windows_open) + "|2026-12-10 08:12:00", text(list, 0));
        assertEquals("Door    " + main.getString(R.string.Doors_or_windows_open) + "|2026-12-10 08:03:00", text(list, 9));

        // The outer adapter is used here because the load-more footer is its last item.
        ListAdapter all = list.getAdapter();
        Run.click(all.getView(all.getCount() - 1, null, list), "Load more");
        // Load more adds the two remaining pushed alarms, with the oldest, 08:01, last at index
        // 11.
        Run.until(() -> rows(list).getCount() == 12);
        assertTrue(text(list, 11).endsWith("08:01:00"));

        alarm(14, true);
        // A down, a move 400 pixels lower and an up form the pull-to-refresh gesture. The list
        // then holds all 14 cloud alarms, pushed or not, with 08:14 first.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 400, 0));
        Run.until(() -> rows(list).getCount() == 14);
        assertTrue(text(list, 0).endsWith("08:14:00"));

        // the user leaves the app and comes back: new alarms are still fetched and kept
        app.pause().stop().restart().start().resume();
        // The only alarm filed after the activity cycle is minute 15. The store must gain a row
        // whose getMm is "15".
        alarm(15, true);
        Run.until(() -> DataSupport.findAll(MessageModle.class).stream().anyMatch(m -> "15".equals(m.getMm())));
    }

    /** After a pull to refresh, only the checked alerts are deleted, here and in the cloud; checking twice unchecks. */
    @Test
    public void selectAndDelete() throws Exception {
        // Three pushed alarms and one that is not. The list shows three until a pull to refresh
        // brings in all four, newest first from 08:04 down to 08:01.
        for (int minute = 1; minute <= 3; minute++) alarm(minute, true);
        alarm(4, false);
        MainActivity main = Run.login(USER, "secret1").get();
        Run.online(main, GW, "Gateway");
        Run.until(() -> DataSupport.findAll(MessageModle.class).size() == 4);
        WaterDropListView list = tab(main);
        assertEquals(3, rows(list).getCount());
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 400, 0));
        Run.until(() -> rows(list).getCount() == 4);

        main.findViewById(R.id.tx_edit).performClick();
        Run.until(() -> true);
        // After tx_edit, each row shows its delete checkbox.
        assertEquals(View.VISIBLE, rows(list).getView(0, null, list).findViewById(R.id.chk_delete).getVisibility());
        // Position 2 is clicked twice and ends up unchecked, leaving positions 1 and 3. With the
        // header at position 0, these are the 08:04 and 08:02 rows, which is why 08:03 comes first
        // afterwards.
        for (int position : new int[] {1, 2, 2, 3}) list.performItemClick(null, position, 0);
        // The delete image is triggered by an ACTION_UP touch and opens a confirmation dialog
        // whose OK is clicked next.
        main.findViewById(R.id.imagalldelete).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Run.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.ok));
        // The cloud, the list and the local store must all drop to two alarms.
        Run.until(() -> CloudServer.messageCount(USER) == 2);
        Run.until(() -> rows(list).getCount() == 2);
        assertTrue(text(list, 0).endsWith("08:03:00"));
        assertEquals(2, DataSupport.findAll(MessageModle.class).size());
    }

    /** A door alarm of the gateway at 08:mm, as the cloud keeps it (pushed or not). */
    static void alarm(int minute, boolean pushed) throws Exception {
        // The alarm time goes into body_loc_args; for example, minute 5 formats as 08:05:00 in the
        // time string. The 2 ms sleep spaces out the successive additions in time.
        JSONObject notification = new JSONObject().put("title", "Door").put("body_loc_key", "ALRMING_17")
                .put("body_loc_args", new JSONArray().put(String.format("2026-12-10 08:%02d:00", minute)));
        CloudServer.addMessage(USER, 21, new JSONObject().put("notification", notification).put("zigbeeMac", "Z1").toString(), pushed);
        Thread.sleep(2);
    }

    static WaterDropListView tab(MainActivity main) throws Exception {
        main.findViewById(R.id.id_tab_alserts).performClick();
        // The list view is not there right after the click, so the test waits for it.
        Run.until(() -> main.findViewById(R.id.list_alarm) != null);
        return (WaterDropListView) main.findViewById(R.id.list_alarm);
    }

    static ListAdapter rows(WaterDropListView list) {
        // The list wraps its adapter to add header and footer rows. The wrapped adapter counts
        // only alarms, for example 10 on the first page.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** A row's alarm text and time. */
    static String text(WaterDropListView list, int position) {
        // A fresh row view is built for the position, and its device_name and tv_time texts are
        // joined with "|".
        View row = rows(list).getView(position, null, list);
        return ((TextView) row.findViewById(R.id.device_name)).getText() + "|" + ((TextView) row.findViewById(R.id.tv_time)).getText();
    }
}
