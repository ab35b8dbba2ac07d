/*
 * Data packet carrying a block number and a byte payload, with the operate code fixed to
 * TFtpPacket.DATA by the constructor.
 */
package com.brirevel.tftp;

public class DATAPacket extends TFtpPacket
{
    private int block;
    /**
     * Holds the array reference passed to setData. It may be null, which toString() reports as
     * size 0.
     */
    private byte[] data;

    public DATAPacket()
    {
        setOperateCode(TFtpPacket.DATA);
    }

    public int getBlock()
    {
        return this.block;
    }

    public byte[] getData()
    {
        return this.data;
    }

    public void setBlock(int block)
    {
        this.block = block;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    public String toString()
    {
        StringBuilder out = new StringBuilder();
        out.append("Data packet:");
        out.append("[block=").append(this.block).append("]");
        out.append("[data size=").append(this.data == null ? 0 : this.data.length).append("]");
        return out.toString();
    }
}
