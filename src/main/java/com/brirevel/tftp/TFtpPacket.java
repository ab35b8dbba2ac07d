/*
 * Base for the packet classes, holding one operate code from the constants below. It starts at
 * UNKNOWN (0) until a subclass constructor or caller sets it.
 */
package com.brirevel.tftp;

public abstract class TFtpPacket
{
    public static final int UNKNOWN = 0;
    public static final int RRQ = 1;
    public static final int WRQ = 2;
    public static final int DATA = 3;
    public static final int ACK = 4;
    public static final int ERROR = 5;

    private int operateCode = 0;

    public int getOperateCode()
    {
        return this.operateCode;
    }

    public void setOperateCode(int operateCode)
    {
        this.operateCode = operateCode;
    }
}
