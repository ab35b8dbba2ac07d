/*
 * Value holder for a scene: a name, a pic string, an id, a device MAC and a status string. It has
 * an empty constructor and a name/pic/id constructor. Its hash is derived from the name alone.
 */
package com.brirevel.network;

public class Scene {
	private String devicemac;
	private String status1;
	private String name;
	private String pic;
	private int id;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * Leaves every string null and id at 0.
	 */
	public Scene(){
		
	}
	public Scene(String name,String pic,int id){
		this.name=name;
		this.pic=pic;
		this.id=id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getDevicemac() {
		return devicemac;
	}
	public void setDevicemac(String devicemac) {
		this.devicemac = devicemac;
	}
	public String getstatus1() {
		return status1;
	}
	public void setStatus1(String devicestatus) {
		this.status1 = devicestatus;
	}
	@Override
	public int hashCode() {
		// Only name feeds the hash, so a null name gives 31 * 1 + 0 = 31. Any two Scenes that
		// compare equal share one name and so one hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}
	// Only the identical instance is treated as equal.
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} 
		if (obj == null) {
			return false;
		} 
		if (getClass() != obj.getClass()) {
			return false;
		} 
		Scene other = (Scene) obj;
		// Compares pic by reference, not by content.
		if (pic != other.pic){
			
			return false;
		}
		if (name == null) {
			if (other.name != null){
				
				return false;
			}
		}
		else if ( ! name.equals(other.name)) {
		
		    return false;
		}
		
		if ((devicemac == null? other.devicemac == null: !devicemac.equals(other.devicemac))) {
			if (devicemac == null) {
				if (other.devicemac != null){
				return false;
			}
		}
			else{
		     return false;
			}
		}
		if ((status1 == null? other.status1 == null: !status1.equals(other.status1))) {
			if (status1 == null) {
				if (other.status1 != null);
			 }
		}
			else{
		     return false;
			}
		return false;
	}

}
