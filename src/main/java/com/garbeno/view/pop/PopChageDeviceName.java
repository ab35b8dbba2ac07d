/*
 * Builds its rename form in code and, on confirm, sends the new name down one of several channels
 * chosen by the constructor arguments. The mac picks the device in DeviceManage, and typeOrIndex
 * picks the branch or, for Zigbee, the sub-device. When isZigbee is set, the request goes instead
 * through the gateway that Zigbee_Activity currently holds. The popup closes as soon as the
 * request is sent, without waiting for any reply.
 */
package com.garbeno.view.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtera.MyApp;
import com.garbeno.bean.Device;
import com.garbeno.http.Constants;
import com.garbeno.http.HttpAgent2;
import com.garbeno.json.Json;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.Devicesetmanage;
import com.garbeno.manage.ZgwManage;
import com.garbeno.modle.ZigbeeModle;
import com.garbeno.view.edittex.ClearEditText;
import com.garbeno.zigbee.Zigbee_Activity;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * A bottom popup to rename a device: the current name, a box for the new one, OK and cancel.
 * OK with an empty box shakes the box; otherwise the new name is written where the device keeps
 * it and the popup closes:
 * - Wi-Fi plug (1041): the plug's name OID over the pipe; its report then updates the list and
 *   the cloud (AddressFragment).
 * - Gateway (769): the gateway's name OID through ZgwManage.
 * - Metering plug (2048): the local device and the cloud name, then ACTION_NAME redraws the list.
 * - A Zigbee sub-device (isZigbee, third argument = its index): its entry in the current gateway's
 *   sensor list, or actuator list for lights and plugs, then the gateway's device list is read again.
 */
public class PopChageDeviceName extends PopupWindow {

    private static final String TAG = "PopChageDeviceName";

    private final String mac;
    /**
     * A device type code, or, when isZigbee is set, the sub-device's index; that index is also its
     * key, as a string, in Zigbee_Activity.deviceMap.
     */
    private final int typeOrIndex;
    /**
     * When true, mac and the type codes are ignored, and the gateway's mac and id come from
     * Zigbee_Activity's static getters.
     */
    private final boolean isZigbee;

    public PopChageDeviceName(Context context, String mac, int typeOrIndex, String name, boolean isZigbee) {
        super(context);
        this.mac = mac;
        this.typeOrIndex = typeOrIndex;
        this.isZigbee = isZigbee;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setText(name);
        layout.addView(title);
        final ClearEditText edit = new ClearEditText(context);
        edit.setSingleLine(true);
        // The current name is used both as the title and as the hint, and the box itself starts
        // empty, so the user must type a new name.
        edit.setHint(name);
        layout.addView(edit);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses only an empty box; a name made only of spaces has a length above zero
                // and is accepted.
                if (TextUtils.isEmpty(edit.getText())) {
                    edit.setShakeAnimation();
                    return;
                }
                rename(edit.getText().toString());
                // Dismisses right after sending. A failure from the cloud call is only logged, and
                // the other branches pass a null handler, so nothing is reported back to this
                // popup.
                dismiss();
            }
        });
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the edit box take the keyboard; the background drawable set below is what
        // lets an outside touch close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    private void rename(String newName) {
        if (isZigbee) {
            String teid = Zigbee_Activity.getTEID();
            // A missing entry gives null, which counts as not an actuator, so the sensor-list OID
            // is used.
            ZigbeeModle sub = Zigbee_Activity.deviceMap.get("" + typeOrIndex);
            boolean actuator = sub != null && (sub.getDeviceType() == 1 || sub.getDeviceType() == 0x43);
            // Chooses the actuator list OID when the sub-device type is 1 or 0x43, and the sensor
            // list OID otherwise.
            ZgwManage.getInstance().sendData(ZigbeeGW.Chage_SubDevice_Name(Json.mgetSN(), teid,
                    actuator ? "2.1.1.3.1" : "2.1.1.3.4", typeOrIndex, newName), null, Zigbee_Activity.getMac());
            // Sent after the rename and to the same gateway mac, so the list read back is
            // requested only once the change has been sent.
            ZgwManage.getInstance().sendData(ZigbeeGW.MibGet_ZigbeeGW_Nameand_Include(Json.mgetSN(), teid), null,
                    Zigbee_Activity.getMac());
            return;
        }
        // Both branches below use the device, so mac must be present in DeviceManage before OK is
        // pressed.
        Device device = DeviceManage.getInstance().getDevice(mac);
        if (typeOrIndex == 1041) {
            // Devicesetmanage takes its on-line flag from SocketControl, which need not be open here.
            Devicesetmanage send = new Devicesetmanage();
            // Copies the device's own connection flag onto this sender before sending.
            send.setOnline(device.isConnect());
            // The message goes to the plug's XDevice as bytes, with no response handler, so the
            // change is seen only through the plug's later report.
            send.sendData(Json.Chage_SmartPlug_Name(Json.mgetSN(), "999", newName).getBytes(), null,
                    device.getXDevice());
        } else if (typeOrIndex == 769) {
            // Addresses the gateway by this popup's mac, whereas the Zigbee branch uses
            // Zigbee_Activity's mac.
            ZgwManage.getInstance().sendData(ZigbeeGW.Chage_ZigbeeGW_Name(Json.mgetSN(), "999", newName), null, mac);
        } else {
            // Every other type code lands here. The local name changes first, so the redraw
            // triggered below already shows it before the cloud call returns.
            device.setDevicename(newName);
            HttpAgent2.getInstance().SetDevicename(device.getXDevice().getProductId(), device.getDeviceId(), newName,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int code, Header[] headers, String body, Throwable t) {
                            Log.e(TAG, "rename failed: " + body);
                        }

                        @Override
                        public void onSuccess(int code, Header[] headers, String body) {
                        }
                    });
            // Broadcast at once rather than in onSuccess, so the list redraws with the local name
            // whatever the cloud call later answers.
            MyApp.getInstance().sendBroad(Constants.ACTION_NAME, 1);
        }
    }
}
