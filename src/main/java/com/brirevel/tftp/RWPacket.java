/*
 * Request packet with a file name and mode. It sets no operate code itself, so callers set RRQ or
 * WRQ through setOperateCode.
 */
package com.brirevel.tftp;

public class RWPacket extends TFtpPacket
{
    private String fileName;
    private String mode;

    public String getFileName()
    {
        return this.fileName;
    }

    public String getMode()
    {
        return this.mode;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setMode(String mode)
    {
        this.mode = mode;
    }

    public String toString()
    {
        StringBuilder out = new StringBuilder();
        // Only code 1 (RRQ) prints as a read packet. Any other code, including the default 0,
        // prints as a write packet.
        out.append(getOperateCode() == 1 ? "read packet:" : "write packet:");

        out.append("[fileName:=").append(this.fileName).append("]").append("[mode=").append(this.mode).append("]");

        return out.toString();
    }
}
