/*
 * Single-method callback contract; implementers supply Mycallback() for callers to invoke.
 */
package com.garbeno.back;

public interface MyCallInterface {
	void Mycallback();
}
