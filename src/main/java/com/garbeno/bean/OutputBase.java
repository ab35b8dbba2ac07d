package com.garbeno.bean;

/**
 * A gateway sub-device offered as a scene action (output), with the same fields as a condition
 * (InputBase).
 */
public class OutputBase extends InputBase {
}
