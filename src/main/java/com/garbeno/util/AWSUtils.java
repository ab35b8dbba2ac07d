/*
 * Builds a JSON registration payload for a parent device and its Zigbee sub-devices, and sends it
 * through HttpAgent2. setSubAws assembles an object with a "g" entry describing the parent device
 * and a "d" entry keyed by MAC address, with one entry per sub-device plus one for the parent.
 * upDataSubAws passes that string to SetSubDevice together with the parent's PID and ID. The
 * static constants fix the version and descriptor values written into every payload.
 */
package com.garbeno.util;

import com.google.gson.Gson;
import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.bean.AWSDbean;
import com.garbeno.bean.AWSGbean;
import com.garbeno.bean.Device;
import com.garbeno.http.HttpAgent2;
import com.garbeno.modle.ZigbeeModle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Aws参数
 */
public class AWSUtils {

    private static final int AWSG_VERSION = 1;
    private static final String AWS_G = "g";
    private static final String AWS_D = "d";
    private static final String AWS_JSON = "json";
    private static final String AWSD_VERSION = "1.0";
    private static final String AWS_MAC = "mac";

    /*
     * 上传子设备（新增的时候）
     */
    public static void upDataSubAws(ArrayList<ZigbeeModle> zigbeeModleList, Device device){
        // The request is asynchronous, so the method returns at once. A failure only logs the
        // response text and success is ignored, so callers get no signal either way.
        HttpAgent2.getInstance().SetSubDevice(Utils.getPID(device.getDevicetype()),device.getDeviceId(), setSubAws(zigbeeModleList,device), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                JLog.e("上传子设备失败：" + s);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {

            }
        });
    }



    /**
     * Returns the payload as a JSON string. Each bean is serialized with Gson and parsed again
     * into a JSONObject so that it nests as a JSON object inside the org.json tree. A
     * JSONException is swallowed and the empty initial value is returned.
     */
    public static String setSubAws(ArrayList<ZigbeeModle> zigbeeModleList, Device device) {
        String SubDev = "";
        try {
            Gson gson = new Gson();
            JSONObject gdo = new JSONObject();
            AWSGbean awsGbean = new AWSGbean();
            awsGbean.setV("" + device.getVersion());
            awsGbean.setM(device.getMacAddress());
            awsGbean.setN(device.getDevicename());
            AWSGbean.CBean cBean = new AWSGbean.CBean();
            AWSGbean.CBean.AvsBean avsBean = new AWSGbean.CBean.AvsBean();
            avsBean.setD(AWS_MAC);
            avsBean.setP(AWS_JSON);
            avsBean.setV(AWSG_VERSION);
            cBean.setAvs(avsBean);
            awsGbean.setC(cBean);
            String s1 = gson.toJson(awsGbean);
            JSONObject g = new JSONObject(s1);
            gdo.put(AWS_G, g);
            int isize = zigbeeModleList.size();
            JSONObject dao = new JSONObject();
            // Sub-device entries are keyed by Zigbee MAC, so two entries with the same MAC leave
            // only the last one. An empty list yields a "d" object holding just the parent entry.
            for (int i = 0; i < isize; i++) {
                AWSDbean dbean = new AWSDbean();
                AWSDbean.ExBean exBean = new AWSDbean.ExBean();
                AWSDbean.CBean cBean1 = new AWSDbean.CBean();
                List<Integer> avs = new ArrayList<>();
                //aws参数
                if (zigbeeModleList.get(i).getDeviceType() == 1) {
                    // Sub-devices of type 1 get five avs values; every other type gets only the
                    // first two.
                    avs.add(0);
                    avs.add(1);
                    avs.add(16);
                    avs.add(17);
                    avs.add(18);
                } else {
                    avs.add(0);
                    avs.add(1);
                }
                cBean1.setAvs(avs);
                exBean.setType(zigbeeModleList.get(i).getDeviceType());
                dbean.setC(cBean1);
                dbean.setEx(exBean);
                dbean.setM(zigbeeModleList.get(i).getZigbeeMac());
                dbean.setN(zigbeeModleList.get(i).getName());
                dbean.setV(AWSD_VERSION);
                String id = gson.toJson(dbean);
                JSONObject id1 = new JSONObject(id);
                dao.put(zigbeeModleList.get(i).getZigbeeMac(), id1);
            }
            //新增主节点aws
            AWSDbean dbean = new AWSDbean();
            // The parent device is added to the same map last, keyed by its own MAC and with its
            // device type in the ex bean, so it replaces any sub-device entry that shares that
            // MAC.
            AWSDbean.ExBean exBean = new AWSDbean.ExBean();
            AWSDbean.CBean cBean1 = new AWSDbean.CBean();
            List<Integer> avs = new ArrayList<>();
            //aws参数
            avs.add(0);
            avs.add(1);
            cBean1.setAvs(avs);
            exBean.setType(device.getDevicetype());
            dbean.setC(cBean1);
            dbean.setEx(exBean);
            dbean.setM(device.getMacAddress());
            // Only the parent entry's name gets the "Security " prefix; for example, a device
            // named Hub is stored as "Security Hub".
            dbean.setN("Security " + device.getDevicename());
            dbean.setV(AWSD_VERSION);
            String id = gson.toJson(dbean);
            JSONObject id1 = new JSONObject(id);
            dao.put(device.getMacAddress(), id1);
            gdo.put(AWS_D, dao);
            SubDev = gdo.toString();
        } catch (JSONException e1) {
        }
        return SubDev;
    }
}
