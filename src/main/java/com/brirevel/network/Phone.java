/*
 * Holds one account's login data, four server endpoints, heartbeat settings and keys. It builds
 * login, logout and heartbeat command bytes by handing its fields to a fresh TDO on each call.
 * selectAll loads every row of the phone table through SceneHelper, giving each row its own Sevice
 * object for each endpoint, and returns them as a list.
 */
package com.brirevel.network;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class Phone {
	
	private int proVersion;
	private String account;
	private String email;
	private String password;
	private long uid;
	private Sevice gatewaySevice;
	private Sevice standbyGatewaySevice;
	private Sevice sevice;
	private Sevice webSevice;
	private double heartRound;
	private long timeout;
	private String globalKey;
	private String communicationKey;
	private String usingKey;
	
	/**
	 * Passes this Phone to TDO so that the command can draw on its stored fields.
	 */
	public byte[] getLogin_CMD2_0(long sessionId, Activity activity,int login_type) {
		byte[] bt = null;
		bt = new TDO().getLogin_CMD2_0(sessionId, activity, this , login_type);
		return bt;
	}
	
	/**
	 * Uses the stored uid together with the given session id and phone MAC.
	 */
	public byte[] getLogout_CMD2_0(long sessionId, byte[] phoneMac) {
		byte[] bt = null;
		bt = new TDO().getLogout_CMD_2_0(sessionId, this.uid, phoneMac);
		return bt;
	}
	
	/**
	 * Uses only the session id and phone MAC; no stored field is read.
	 */
	public byte[] getHeart_CMD2_0(long sessionId, byte[] phoneMac) {
		byte[] bt = null;
		bt = new TDO().getHeart_CMD_2_0(sessionId, phoneMac);
		return bt;
	}
	
	/**
	 * Returns an empty list when the table has no rows. Columns are looked up by name through
	 * getColumnIndex, so the order of the projection does not matter.
	 */
	public static ArrayList<Phone> selectAll(Activity context) {
		Sevice gatewaySevice = new Sevice();
		Sevice standbyGatewaySevice = new Sevice();
		Sevice sevice = new Sevice();
		Sevice webSevice = new Sevice();
		ArrayList<Phone> phones = new ArrayList<Phone>();
		SceneHelper sceneHelper = new SceneHelper(context);
		SQLiteDatabase db = sceneHelper.getWritableDatabase();
		Cursor cursor = db.query("phone", new String[]{"_id","proVersion", "account", "email", "password", "uid", 
				"gatewaySevice_ip", "gatewaySevice_port", "gatewaySevice_communicationType", 
				"standbyGatewaySevice_ip", "standbyGatewaySevice_port", "standbyGatewaySevice_communicationType",
				"sevice_ip", "sevice_port", "standbyGatewaySevice_port", "sevice_communicationType",
				"webSevice_ip", "webSevice_port","heartRound","timeout", 
				"globalKey", "communicationKey","usingKey"}, null, null, null, null, null);
		if (null != cursor && cursor.getCount() > 0) {
			// The cursor starts before the first row, so moveToNext visits every row, starting
			// with the first.
			while (cursor.moveToNext()) {
				
				Phone phone = new Phone();
				// Fresh Sevice objects on each pass keep each Phone's endpoints separate. Reusing
				// one instance would leave every Phone pointing at the last row's values.
				gatewaySevice = new Sevice();
				standbyGatewaySevice = new Sevice();
				sevice = new Sevice();
				webSevice = new Sevice();
				
				phone.setProVersion(cursor.getInt(cursor.getColumnIndex("proVersion")));
				phone.setAccount(cursor.getString(cursor.getColumnIndex("account")));
				phone.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				phone.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				phone.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
				
				
				gatewaySevice.setIp(cursor.getString(cursor.getColumnIndex("gatewaySevice_ip")));
				gatewaySevice.setPort(cursor.getInt(cursor.getColumnIndex("gatewaySevice_port")));
				gatewaySevice.setCommunicationType(cursor.getInt(cursor.getColumnIndex("gatewaySevice_communicationType")));
				phone.setGatewaySevice(gatewaySevice);
				
				
				standbyGatewaySevice.setIp(cursor.getString(cursor.getColumnIndex("standbyGatewaySevice_ip")));
				standbyGatewaySevice.setPort(cursor.getInt(cursor.getColumnIndex("standbyGatewaySevice_port")));
				standbyGatewaySevice.setCommunicationType(cursor.getInt(cursor.getColumnIndex("standbyGatewaySevice_communicationType")));
				phone.setStandbyGatewaySevice(standbyGatewaySevice);
				
				
				sevice.setIp(cursor.getString(cursor.getColumnIndex("sevice_ip")));
				sevice.setPort(cursor.getInt(cursor.getColumnIndex("sevice_port")));
				sevice.setCommunicationType(cursor.getInt(cursor.getColumnIndex("sevice_communicationType")));
				phone.setSevice(sevice);
				
				
				// webSevice gets no communicationType, so it keeps the int default of 0.
				webSevice.setIp(cursor.getString(cursor.getColumnIndex("webSevice_ip")));
				webSevice.setPort(cursor.getInt(cursor.getColumnIndex("webSevice_port")));
				phone.setWebSevice(webSevice);
				
				
				// heartRound is read as a double and timeout as a long.
				phone.setHeartRound(cursor.getDouble(cursor.getColumnIndex("heartRound")));
				phone.setTimeout(cursor.getLong(cursor.getColumnIndex("timeout")));
				
				phone.setGlobalKey(cursor.getString(cursor.getColumnIndex("globalKey")));
				phone.setCommunicationKey(cursor.getString(cursor.getColumnIndex("communicationKey")));
				phone.setUsingKey(cursor.getString(cursor.getColumnIndex("usingKey")));
				phones.add(phone);
			}
		}
		db.close();
		cursor.close();
		return phones;
	}

	public int getProVersion() {
		return proVersion;
	}
	public void setProVersion(int proVersion) {
		this.proVersion = proVersion;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public Sevice getGatewaySevice() {
		return gatewaySevice;
	}
	public void setGatewaySevice(Sevice gatewaySevice) {
		this.gatewaySevice = gatewaySevice;
	}
	public Sevice getStandbyGatewaySevice() {
		return standbyGatewaySevice;
	}
	public void setStandbyGatewaySevice(Sevice standbyGatewaySevice) {
		this.standbyGatewaySevice = standbyGatewaySevice;
	}
	public Sevice getSevice() {
		return sevice;
	}
	public void setSevice(Sevice sevice) {
		this.sevice = sevice;
	}
	public Sevice getWebSevice() {
		return webSevice;
	}
	public void setWebSevice(Sevice webSevice) {
		this.webSevice = webSevice;
	}
	public String getGlobalKey() {
		return globalKey;
	}
	public void setGlobalKey(String globalKey) {
		this.globalKey = globalKey;
	}
	public String getCommunicationKey() {
		return communicationKey;
	}
	public void setCommunicationKey(String communicationKey) {
		this.communicationKey = communicationKey;
	}
	public String getUsingKey() {
		return usingKey;
	}
	public void setUsingKey(String usingKey) {
		this.usingKey = usingKey;
	}
	public double getHeartRound() {
		return heartRound;
	}
	public void setHeartRound(double heartRound) {
		this.heartRound = heartRound;
	}
	
	public long getTimeout() {
		return timeout;
	}
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}
	/**
	 * Includes every field and prints each Sevice through its own toString.
	 */
	@Override
	public String toString() {
		return "Phone [proVersion=" + proVersion + ", account=" + account
				+ ", email=" + email + ", password=" + password + ", uid="
				+ uid + ", gatewaySevice=" + gatewaySevice
				+ ", standbyGatewaySevice=" + standbyGatewaySevice
				+ ", sevice=" + sevice + ", webSevice=" + webSevice
				+ ", heartRound=" + heartRound + ", timeout=" + timeout
				+ ", globalKey=" + globalKey + ", communicationKey="
				+ communicationKey + ", usingKey=" + usingKey + "]";
	}
	/**
	 * Endpoint value holder: an ip string, a port and an int communicationType, all filled through
	 * setters after construction.
	 */
	public static class Sevice {
		
		private String ip;
		private int port;
		private int communicationType;
		public String getIp() {
			return ip;
		}
		public void setIp(String ip) {
			this.ip = ip;
		}
		public int getPort() {
			return port;
		}
		public void setPort(int port) {
			this.port = port;
		}
		public int getCommunicationType() {
			return communicationType;
		}
		public void setCommunicationType(int communicationType) {
			this.communicationType = communicationType;
		}
		@Override
		public String toString() {
			return "Sevice [ip=" + ip + ", port=" + port + ", communicationType="
					+ communicationType + "]";
		}
		
	}
}
