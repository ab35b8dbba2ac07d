/*
 * Controls a smart plug's USB output: it shows the switch state, sends on and off commands, and
 * opens the delayed-off and timed-plan screens. Commands go out as JSON strings through the
 * hosting SocketControl activity's sendData, so the fragment must be attached to that activity.
 * Replies arrive as broadcasts at mBroadcastReceiver, which is registered in onAttach and removed
 * in onDetach. Changestate applies each reply: it stores the switch state in SocketControl.device,
 * closes the sending dialog and redraws the switch.
 */
package com.garbeno.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.PlugCustomTime;
import com.garbeno.SocketControl;
import com.garbeno.USBPlugTimerTiming;
import com.garbeno.http.Constants;
import com.garbeno.json.Json;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.evtera.MyApp;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class USBSowerSupplyFragment extends Fragment implements View.OnClickListener {

    private ImageButton img_btn_conteol_on;
    private ImageButton img_btn_conteol_off;
    private LinearLayout openoroff;
    private TextView text_socket;
    private TextView showpvn;
    private LinearLayout add_delay,add_period;
    /**
     * true means the USB output is shown as on; onClick sends the opposite of this value.
     */
    private boolean isopen;
    private View view;
    /**
     * Raw bytes of the last pipe reply, kept after both parsers have run.
     */
    byte[] pipeData;
    private final static String TAG = "USBSowerSupplyFragment";
    private CustomProgressDialog progressDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
           view = inflater.inflate(R.layout.usbsowersupplyfragment, container, false);
        isopen = true;
        initView();
        initEvent();
        // Asks the device for its readings as soon as the view exists; the reply comes back
        // through mBroadcastReceiver and is read by getPVC.
        String pvd = Json.MibGet_SmartPlug_PVC();
        byte[] pvds = pvd.getBytes();
        ((SocketControl) getActivity()).sendData(pvds, null);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both pipe actions carry a reply in the data extra, and BROADCAST_DEVICE_CHANGED carries
        // a status code; BROADCAST_DEVICE_SYNC is accepted but does nothing.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
        myIntentFilter.addAction(Constants.BROADCAST_DEVICE_CHANGED);
        myIntentFilter.addAction(Constants.BROADCAST_DEVICE_SYNC);
        myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
        // Registered on the activity rather than the fragment, so onDetach must unregister it from
        // the same activity, or the activity keeps delivering to a detached fragment.
        activity.registerReceiver(mBroadcastReceiver, myIntentFilter);

    }

    @Override
    public void onDetach() {
        // getActivity is still set here because super.onDetach runs only afterwards.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDetach();
    }

    /**
     * str is applied only when the dialog is created; if one already exists, its old text stays.
     */
    private void startProgressDialog(String str) {

        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(getActivity());
            progressDialog.setMessage(str);
        }

        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Starts from the switch state cached in SocketControl.isUsbSwitch, showing the on button when
     * it is true and the off button otherwise.
     */
    private void initEvent() {
        if (SocketControl.isUsbSwitch()) {
            img_btn_conteol_off.setVisibility(View.GONE);
            img_btn_conteol_on.setVisibility(View.VISIBLE);
            text_socket.setText(getResources().getString(R.string.Smart_usb_has_been_opened));
            isopen=SocketControl.isUsbSwitch();
        } else {
            img_btn_conteol_off.setVisibility(View.VISIBLE);
            img_btn_conteol_on.setVisibility(View.GONE);
            text_socket.setText(getResources().getString(R.string.Smart_usb_has_been_closed));
            isopen=SocketControl.isUsbSwitch();
        }
        // The on button shows its pressed image on ACTION_DOWN, sends the off command (false) on
        // ACTION_UP, and then waits for the reply under the sending dialog.
        img_btn_conteol_on.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    img_btn_conteol_on.setImageResource(R.drawable.plug_ic_usb_on_n);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        String s = Json.SmartPlugUSBONOFF(123, "999", false);
                        byte[] b = s.getBytes();
                        ((SocketControl) getActivity()).sendData(b, null);
                    isopen=false;
                    startProgressDialog(getResources().getString(R.string.sending));
                }
                // Returning false leaves the touch unconsumed, so any other handling of it still
                // runs.
                return false;
            }
        });
        // Mirrors the on button: it sends true and marks both isopen and the cached SocketControl
        // switch as on before any reply comes back.
        img_btn_conteol_off.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    img_btn_conteol_off.setImageResource(R.drawable.plug_ic_usb_off_n);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        String s = Json.SmartPlugUSBONOFF(123, "999", true);
                        byte[] b = s.getBytes();
                        ((SocketControl) getActivity()).sendData(b, null);
                    isopen=true;
                    SocketControl.setUsbSwitch(true);
                    startProgressDialog(getResources().getString(R.string.sending));
                }
                return false;
            }
        });
    }


    private void initView() {
        img_btn_conteol_on = (ImageButton) view.findViewById(R.id.img_btn_conteol_on);
        img_btn_conteol_off = (ImageButton) view.findViewById(R.id.img_btn_conteol_off);
        add_delay = (LinearLayout) view.findViewById(R.id.add_delay);
        add_period = (LinearLayout) view.findViewById(R.id.add_period);
        openoroff = (LinearLayout) view.findViewById(R.id.open_plug);
        text_socket = (TextView) view.findViewById(R.id.text_socket);
        showpvn = (TextView) view.findViewById(R.id.showpvn);
        add_delay.setOnClickListener(this);
        add_period.setOnClickListener(this);
        openoroff.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击这块区域中间的开关
            case R.id.open_plug:
                // Updates the views and SocketControl.device before the device answers; a later
                // reply in Changestate overwrites both with the state the device reports.
                if (isopen) {
                    text_socket.setText(getResources().getString(R.string.Smart_usb_has_been_closed));
                    img_btn_conteol_off.setVisibility(View.VISIBLE);
                    img_btn_conteol_on.setVisibility(View.GONE);
                    isopen = false;
                        // The touch handlers pass 123 as the first argument, while this call
                        // passes Json.mgetSN().
                        String s = Json.SmartPlugUSBONOFF(Json.mgetSN(), "999", false);
                        byte[] b = s.getBytes();
                        ((SocketControl) getActivity()).sendData(b, null);
                    SocketControl.device.setUsb_switch(isopen);
                } else {
                    text_socket.setText(getResources().getString(R.string.Smart_usb_has_been_opened));
                    img_btn_conteol_off.setVisibility(View.GONE);
                    img_btn_conteol_on.setVisibility(View.VISIBLE);
                    isopen = true;
                        String s = Json.SmartPlugUSBONOFF(Json.mgetSN(), "999", true);
                        byte[] b = s.getBytes();
                        ((SocketControl) getActivity()).sendData(b, null);
                    SocketControl.device.setUsb_switch(isopen);
                }
                // The dialog stays up until Changestate dismisses it on the next reply.
                startProgressDialog(getResources().getString(R.string.sending));
                break;
            // 添加延时关闭
            case R.id.add_delay:
                Bundle bundle=new Bundle();
                // PlugCustomTime gets "USBPower" under the key plug-power, while the timer screen
                // below gets the same value under plug-usbpower.
                bundle.putSerializable("plug-power","USBPower");
                Intent intent=new Intent();
                intent.setClass(v.getContext(), PlugCustomTime.class);
                intent.putExtras(bundle);
                v.getContext().startActivity(intent);
                break;
            // 添加定时计划
            case R.id.add_period:
                Bundle bundle1=new Bundle();
                bundle1.putSerializable("plug-usbpower","USBPower");
                Intent intper=new Intent();
                intper.putExtras(bundle1);
                intper.setClass(v.getContext(), USBPlugTimerTiming.class);
                v.getContext().startActivity(intper);
                break;
            default:
                break;
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override public void onReceive(Context context,Intent intent)
        {
            final String action = intent.getAction();
            // Handed to Changestate as mac, which does not use it.
            String serializable=intent.getStringExtra("device-mac");
            // BROADCAST_RECVPIPE and BROADCAST_RECVPIPE_SYNC are handled the same way: decode as
            // UTF-8, apply the switch state, then read the power fields.
            if (action.equals(Constants.BROADCAST_RECVPIPE))
            {
                byte[] data = intent.getByteArrayExtra("data");
                String res = null;

                try {
                    res = new String(data,"UTF-8");
                    Log.i(TAG,"收到SYNC数据：" + res);
                    try {
                        // A reply that is not a JSON object with PL and the boolean key throws
                        // here and is dropped, so the dialog and views stay as they were; getPVC
                        // still runs.
                        Changestate(res, serializable);
                    } catch (JSONException e) {
                    }

                    getPVC(res);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                pipeData = data;
            }
            else if (action.equals(Constants.BROADCAST_RECVPIPE_SYNC))
            {
                byte[] data = intent.getByteArrayExtra("data");
                String res = null;

                try {
                    res = new String(data,"UTF-8");
                    Log.i(TAG,"收到SYNC数据：" + res);
                    try {
                        Changestate(res, serializable);
                    } catch (JSONException e) {
                    }
                    getPVC(res);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                pipeData = data;
            }
            else if (action.equals(Constants.BROADCAST_DEVICE_CHANGED))
            {
                // -1 is also the default when the extra is missing, so a missing status logs as
                // reconnecting; codes other than -1, -2 and -3 are ignored.
                int status = intent.getIntExtra("status",-1);
                if (status == -1){
                    Log.i(TAG,"正在重连设备...");
                } else if (status == -3) {
                    Log.i(TAG,"连接设备成功");
                } else if (status == -2) {
                    Log.i(TAG,"连接设备失败");
                }
            }
            else if (action.equals(Constants.BROADCAST_DEVICE_SYNC))
            {
            }
            else if (action.equals(Constants.BROADCAST_EXIT))
            {

            }
        }
    };


    /**
     * Applies a reply to the model and the screen: writes the boolean at PL key 2.1.1.4.5 to
     * SocketControl.device, closes the dialog, shows the matching button, then broadcasts
     * Constants.ACTION_NAME with 1 through MyApp. If PL or that key is missing, it throws
     * JSONException before changing anything.
     */
    protected void Changestate(String res, String mac) throws JSONException {
        JSONObject jsonObject=new JSONObject(res);
        JSONObject PLjson=jsonObject.getJSONObject("PL");
        SocketControl.device.setUsb_switch(PLjson.getBoolean("2.1.1.4.5"));
        stopProgressDialog();
        if (PLjson.getBoolean("2.1.1.4.5")) { // 打开
            // The view updates are wrapped so that a failure there, such as getResources on a
            // detached fragment, does not stop the broadcast below.
            try {
                img_btn_conteol_off.setVisibility(View.GONE);
                img_btn_conteol_on.setVisibility(View.VISIBLE);
                text_socket.setText(getResources().getString(R.string.Smart_usb_has_been_opened));
            }
            catch (Exception e)
            { }
        } else {

            try {
                img_btn_conteol_off.setVisibility(View.VISIBLE);
                img_btn_conteol_on.setVisibility(View.GONE);
                text_socket.setText(getResources().getString(R.string.Smart_usb_has_been_closed));
            }
            catch (Exception e)
            { }

        }
        MyApp.getInstance().sendBroad(Constants.ACTION_NAME, 1);
    }

    /*******************解析返回的功率字符串*********************/
    public void getPVC(String res) {


        try {
            // Parses the reply again on its own, so it runs whether or not Changestate succeeded;
            // a missing PL object or field ends it in the empty catch.
            JSONObject jsonObject = new JSONObject(res);
            JSONObject PLjson=jsonObject.getJSONObject("PL");
            PLjson.getString("2.1.1.4.2");
            PLjson.getString("2.1.1.4.3");
            PLjson.getString("2.1.1.4.4");
            PLjson.getString("2.1.1.4.7");

        } catch (JSONException e) {
        }
    }
}
