/*
 * Acknowledgement packet whose constructor fixes the operate code to TFtpPacket.ACK and whose only
 * payload is a block number.
 */
package com.brirevel.tftp;

public class ACKPacket extends TFtpPacket
{
    /**
     * Stays 0 until setBlock is called.
     */
    private int block;

    public ACKPacket()
    {
        setOperateCode(TFtpPacket.ACK);
    }

    public int getBlock()
    {
        return this.block;
    }

    public void setBlock(int block)
    {
        this.block = block;
    }

    public String toString()
    {
        StringBuilder out = new StringBuilder();
        out.append("Ack packet:");
        out.append("[block=").append(this.block).append("]");
        return out.toString();
    }
}
