// Stand-in for the xlink SDK's EventNotify (io.xlink.wifi.sdk.bean): a notification the cloud
// pushes to the app (share invites, alarms).
package io.xlink.wifi.sdk.bean;

public class EventNotify {
    /** Two length bytes, then the UTF-8 JSON of the notification. */
    public byte[] notifyData;
    /** Device id of the sender. */
    public int formId;
    public int messageId;
    public int messageType;
    public int notyfyFlags;
}
