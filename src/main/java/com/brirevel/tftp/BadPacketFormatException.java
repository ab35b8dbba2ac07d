/*
 * Checked exception for packet format errors, with an optional message.
 */
package com.brirevel.tftp;

public class BadPacketFormatException extends Exception
{
    public BadPacketFormatException()
    {
    }

    public BadPacketFormatException(String msg)
    {
        super(msg);
    }
}
