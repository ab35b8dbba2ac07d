/*
 * Holder with setters only. The two lists are stored as given, not copied, so later changes to
 * them show here. ArrayList and String are serializable, so the whole object can go into a Bundle.
 */
package com.brirevel.network;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A scene from a restored backup: its id and name, and the MACs and states of its devices. It goes
 * into the Bundle of the restore result, hence Serializable.
 */
public class SceneData implements Serializable {
	/**
	 * Keeping this at 1 keeps stored forms readable only while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private ArrayList<String> devsMac;
	private ArrayList<String> devsStatus;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDevsMac(ArrayList<String> devsMac) {
		this.devsMac = devsMac;
	}

	public void setDevsStatus(ArrayList<String> devsStatus) {
		this.devsStatus = devsStatus;
	}
}
