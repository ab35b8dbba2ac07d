package com.garbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calterel.R;
import com.evtera.AppRunner;
import com.evtera.Run;
import com.garbeno.fragment.FrdFragment;
import com.garbeno.http.Constants;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.util.SharedPreferencesLink;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.xlink.wifi.sdk.StubDevice;
import io.xlink.wifi.sdk.StubDevices;
import standin.CloudServer;

/** F: the scenes tab, creating scenes and linkages, and linkages that run by themselves. */
@RunWith(AppRunner.class)
public class ScenesJobsTest {
    static final String USER = "scenes@example.com", GW = "ACCF23000001";

    @Before
    public void setUp() throws Exception {
        Run.standIns();
        DeviceManage.getInstance().clearAllDevice();
        FrdFragment.frdMap.clear();
        CloudServer.addUser(USER, "secret1", "Ann");
        Run.device(USER, GW, Constants.Zigbee_PRODUCTID, 11, 769, "Gateway", new JSONObject()
                .put("2.1.1.3.253", "Gateway")
                .put("2.1.1.3.4", new JSONArray("[{deviceType:17,name:'Door',zigbeeMac:'Z1',index:3},"
                        + "{deviceType:19,name:'Hall',zigbeeMac:'Z2',index:4}]"))
                .put("2.1.1.3.1", new JSONArray("[{deviceType:67,name:'ZPlug',zigbeeMac:'Z3',index:5}]"))
                .put("2.1.1.3.3.250", new JSONArray("[{sceneID:1,name:'Evening',timeEnable:1,countTime:0,"
                        + "time:{type:2,wkflag:159,month:1,day:1,hour:19,min:30},load:['5.65281']}]")));
    }

    /** F1: the gateway's scene and the phone's linkage are listed; run, disable, delete both. */
    @Test
    public void scenesTab() throws Exception {
        SharedPreferencesLink.keepShared(RuntimeEnvironment.getApplication(), GW + 7, ZigbeeGW.setLinkage("Door alarm",
                true, 7, 0, 0, 1, GW, 17, "Door", 3, new JSONArray(), new JSONArray().put(GW + "_769_1_65281")));
        MainActivity main = Run.login(USER, "secret1").get();
        main.findViewById(R.id.id_tab_mall).performClick();
        Run.until(() -> main.findViewById(R.id.main_list) != null);
        final ListView list = (ListView) main.findViewById(R.id.main_list);
        Run.until(() -> list.getAdapter().getCount() == 2);
        assertTrue(text(row(list, 0)).contains("Evening"));
        assertTrue(text(row(list, 1)).contains("Door alarm"));

        StubDevice gateway = StubDevices.get(GW);
        row(list, 0).findViewById(R.id.primary_button).performClick();
        Run.until(() -> "2".equals(String.valueOf(gateway.get("2.1.1.3.3.250.1"))));

        row(list, 1).findViewById(R.id.isenables).performClick();
        assertFalse(new JSONObject(SharedPreferencesLink.queryValue(main, GW + 7, "")).getBoolean("isenable"));

        row(list, 0).performLongClick();
        ok();
        Run.until(() -> list.getAdapter().getCount() == 1);
        assertEquals(0, gateway.getValues().getJSONArray("2.1.1.3.3.250").length());

        row(list, 0).performLongClick();
        ok();
        Run.until(() -> list.getAdapter().getCount() == 0);
        assertEquals("", SharedPreferencesLink.queryValue(main, GW + 7, ""));
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row) {
        return ((TextView) row.findViewById(R.id.sencenname)).getText().toString();
    }

    /** The OK button of the confirmation dialog shown last. */
    static void ok() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Run.click(dialog.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.ok));
    }
}
