/*
 * Models one row of the device table as a plain object with public fields. The nested dev class
 * names the thirteen columns, fixes each column's position and bundles them into the projection
 * those positions assume, so any cursor the constructors read must list its columns in that order.
 * Most constructors move the cursor to its first row and fill the fields from it, putting argument
 * values in place of some stored fields. One reads whatever row the cursor is already on, and two
 * build a device from arguments alone. When a cursor has no rows, the moveToFirst constructors
 * leave every field at its Java default.
 */
package com.brirevel.network;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public final class DeviceList {
	  /**
	   * Holds the column contract for the device table: the content URI, the column name
	   * constants, the fixed indices and the query projection. _ID comes from BaseColumns.
	   */
	  public static class dev implements BaseColumns {
		  public static final Uri CONTENT_DEVICE_URI =Uri.parse("content://com.brirevel.network/device");
		/*        _id      mac                name     err   pic    ip    status  type   lishi zaixian quanxian lock  on_off */
			    public static final String MAC = "mac";
			    public static final String NAME = "name";
			    public static final String ERR = "err";
			    public static final String PIC = "pic";
			    public static final String IP = "ip";
			    public static final String STATUS = "status";
			    public static final String TYPE = "type";
			    public static final String LISHI = "lishi";
			    public static final String ZAIXIAN = "zaixian";
			    public static final String QUANXIAN = "quanxian";
			    public static final String LOCK = "lock";
			    public static final String ON_OFF = "on_off";
			    /**
			     * SQL sorts mac ascending by default, so rows sort by mac and then by name, both
			     * ascending.
			     */
			    public static final String DEFAULT_SORT_ORDER = "mac, name ASC";
			    
			    /**
			     * Each index equals the column's position in DEVICE_QUERY_COLUMNS, for example _ID
			     * at 0, MAC at 1 and ON_OFF at 12. Adding or reordering a column means changing
			     * this list and the array together, or every constructor reads the wrong fields.
			     */
			    public static final int DEVICE_ID_INDEX = 0;
			    public static final int DEVICE_MAC_INDEX = 1;
			    public static final int DEVICE_NAME_INDEX = 2;
			    public static final int DEVICE_ERR_INDEX = 3;
			    public static final int DEVICE_PIC_INDEX = 4;
			    public static final int DEVICE_IP_INDEX = 5;
			    public static final int DEVICE_STATUS_INDEX = 6;
			    public static final int DEVICE_TYPE_INDEX = 7;
			    public static final int DEVICE_LISHI_INDEX = 8;
			    public static final int DEVICE_ZAIXIAN_INDEX = 9;
			    public static final int DEVICE_QUANXIAN_INDEX = 10;
			    public static final int DEVICE_LOCK_INDEX = 11;
			    public static final int DEVICE_ON_OFF_INDEX = 12;
			    
			    /**
			     * The DEVICE_*_INDEX constants depend on this projection's order. It is
			     * package-private, so a query from another package must list the same columns in
			     * the same order.
			     */
			    static final String[] DEVICE_QUERY_COLUMNS = {
			    	_ID,
			    	MAC,
			    	NAME,
			    	ERR,
			    	PIC,
			    	IP,
			    	STATUS,
			    	TYPE,			    	
			    	LISHI,
			    	ZAIXIAN,
			    	QUANXIAN,
			    	LOCK,
			    	ON_OFF,
			        };
	   	   }
	  /**
	   * id stays 0 when the device is built from arguments rather than a cursor.
	   */
	  public int id;
    	
		public String 	mac;
		public String 	name;
		public String 	err;
		public String 	pic;
		public String 	ip;
		public int 	status;
		/**
		 * Read with getShort to match this field's short type.
		 */
		public short 	type;
		/**
		 * lishi, zaixian and quanxian are stored as integers, while lock and on_off are stored as
		 * strings.
		 */
		public int 	lishi;
		public int 	zaixian;
		public int 	quanxian;
		public String 	lock;
		public String 	on_off;
				
	    /**
	     * Reads all thirteen columns from the first row. An empty cursor leaves every field at 0
	     * or null.
	     */
	    public DeviceList(Cursor c, int cx, int cy) {
		      if (c.moveToFirst()) {
	    	       id = c.getInt(dev.DEVICE_ID_INDEX);
	    	       mac = c.getString(dev.DEVICE_MAC_INDEX);
	    	       name = c.getString(dev.DEVICE_NAME_INDEX);
	    	       err = c.getString(dev.DEVICE_ERR_INDEX);
	    	       pic = c.getString(dev.DEVICE_PIC_INDEX);
	    	       ip = c.getString(dev.DEVICE_IP_INDEX );
	    	       status = c.getInt(dev.DEVICE_STATUS_INDEX );
	    	       type = c.getShort(dev.DEVICE_TYPE_INDEX);
	    	       lishi = c.getInt(dev.DEVICE_LISHI_INDEX);
	    	       zaixian = c.getInt(dev.DEVICE_ZAIXIAN_INDEX);
	    	       quanxian = c.getInt(dev.DEVICE_QUANXIAN_INDEX);
	    	       lock = c.getString(dev.DEVICE_LOCK_INDEX);
	    	       on_off = c.getString(dev.DEVICE_ON_OFF_INDEX);
	    	   }
	    }
	    /**
	     * Does not move the cursor, so the caller must already have it on a valid row, for example
	     * inside a moveToNext loop. An unpositioned cursor makes the first read throw.
	     */
	    public DeviceList(Cursor c){
	    	   id = c.getInt(dev.DEVICE_ID_INDEX);
    	       mac = c.getString(dev.DEVICE_MAC_INDEX);
    	       name = c.getString(dev.DEVICE_NAME_INDEX);
    	       err = c.getString(dev.DEVICE_ERR_INDEX);
    	       pic = c.getString(dev.DEVICE_PIC_INDEX);
    	       ip = c.getString(dev.DEVICE_IP_INDEX );
    	       status = c.getInt(dev.DEVICE_STATUS_INDEX );
    	       type = c.getShort(dev.DEVICE_TYPE_INDEX);
    	       lishi = c.getInt(dev.DEVICE_LISHI_INDEX);
    	       zaixian = c.getInt(dev.DEVICE_ZAIXIAN_INDEX);
    	       quanxian = c.getInt(dev.DEVICE_QUANXIAN_INDEX);
    	       lock = c.getString(dev.DEVICE_LOCK_INDEX);
    	       on_off = c.getString(dev.DEVICE_ON_OFF_INDEX);
	    }
	    
	    /**
	     * Like the first-row constructor, but pic comes from cpic instead of the stored column.
	     */
	    public DeviceList(Cursor c, String cpic, int cflag) {
		      if (c.moveToFirst()) {
	    	       id = c.getInt(dev.DEVICE_ID_INDEX);
	    	       mac = c.getString(dev.DEVICE_MAC_INDEX);
	    	       name = c.getString(dev.DEVICE_NAME_INDEX);
	    	       err = c.getString(dev.DEVICE_ERR_INDEX);
	    	       pic = cpic;
	    	       ip = c.getString(dev.DEVICE_IP_INDEX );
	    	       status = c.getInt(dev.DEVICE_STATUS_INDEX );
	    	       type = c.getShort(dev.DEVICE_TYPE_INDEX);
	    	       lishi = c.getInt(dev.DEVICE_LISHI_INDEX);
	    	       zaixian = c.getInt(dev.DEVICE_ZAIXIAN_INDEX);
	    	       quanxian = c.getInt(dev.DEVICE_QUANXIAN_INDEX);
	    	       lock = c.getString(dev.DEVICE_LOCK_INDEX);
	    	       on_off = c.getString(dev.DEVICE_ON_OFF_INDEX);
	    	   }else if (c.getCount() > 0){
		    	       id = c.getInt(dev.DEVICE_ID_INDEX);
		    	       mac = c.getString(dev.DEVICE_MAC_INDEX);
		    	       name = c.getString(dev.DEVICE_NAME_INDEX);
		    	       err = c.getString(dev.DEVICE_ERR_INDEX);
		    	       pic = cpic;
		    	       ip = c.getString(dev.DEVICE_IP_INDEX );
		    	       status = c.getInt(dev.DEVICE_STATUS_INDEX );
		    	       type = c.getShort(dev.DEVICE_TYPE_INDEX);
		    	       lishi = c.getInt(dev.DEVICE_LISHI_INDEX);
		    	       zaixian = c.getInt(dev.DEVICE_ZAIXIAN_INDEX);
		    	       quanxian = c.getInt(dev.DEVICE_QUANXIAN_INDEX);
		    	       lock = c.getString(dev.DEVICE_LOCK_INDEX);
		    	       on_off = c.getString(dev.DEVICE_ON_OFF_INDEX);
		    	   }
	    }
	    /**
	     * Fills the fields from the first row but takes name from cname, so the object carries the
	     * given name alongside the stored fields.
	     */
	    public DeviceList(Cursor c, String cname) {
	        if (c.moveToFirst()) {
    	       id = c.getInt(dev.DEVICE_ID_INDEX);
    	       mac = c.getString(dev.DEVICE_MAC_INDEX);
    	       name = cname;
    	       err = c.getString(dev.DEVICE_ERR_INDEX);
    	       pic = c.getString(dev.DEVICE_PIC_INDEX);
    	       ip = c.getString(dev.DEVICE_IP_INDEX );
    	       status = c.getInt(dev.DEVICE_STATUS_INDEX );
    	       type = c.getShort(dev.DEVICE_TYPE_INDEX);
    	       lishi = c.getInt(dev.DEVICE_LISHI_INDEX);
    	       zaixian = c.getInt(dev.DEVICE_ZAIXIAN_INDEX);
    	       quanxian = c.getInt(dev.DEVICE_QUANXIAN_INDEX);
    	       lock = c.getString(dev.DEVICE_LOCK_INDEX);
    	       on_off = c.getString(dev.DEVICE_ON_OFF_INDEX);
    	   }else if (c.getCount() > 0){
	    	       id = c.getInt(dev.DEVICE_ID_INDEX);
	    	       mac = c.getString(dev.DEVICE_MAC_INDEX);
	    	       name = cname;
	    	       err = c.getString(dev.DEVICE_ERR_INDEX);
	    	       pic = c.getString(dev.DEVICE_PIC_INDEX);
	    	       ip = c.getString(dev.DEVICE_IP_INDEX );
	    	       status = c.getInt(dev.DEVICE_STATUS_INDEX );
	    	       type = c.getShort(dev.DEVICE_TYPE_INDEX);
	    	       lishi = c.getInt(dev.DEVICE_LISHI_INDEX);
	    	       zaixian = c.getInt(dev.DEVICE_ZAIXIAN_INDEX);
	    	       quanxian = c.getInt(dev.DEVICE_QUANXIAN_INDEX);
	    	       lock = c.getString(dev.DEVICE_LOCK_INDEX);
	    	       on_off = c.getString(dev.DEVICE_ON_OFF_INDEX);
    	   }
       }
	    /**
	     * Takes lishi, zaixian, quanxian, lock and on_off from the arguments and forces status to
	     * 0. id, mac, name, err, pic, ip and type come from the first row. With an empty cursor
	     * none of the arguments are applied, and every field stays at its default.
	     */
	    public DeviceList(Cursor c,  int clishi, int czaixian, int cquanxian, String clock, String con_off) {
	        if (c.moveToFirst()) {
    	       id = c.getInt(dev.DEVICE_ID_INDEX);
    	       mac = c.getString(dev.DEVICE_MAC_INDEX);
    	       name = c.getString(dev.DEVICE_NAME_INDEX);
    	       err = c.getString(dev.DEVICE_ERR_INDEX);
    	       pic = c.getString(dev.DEVICE_PIC_INDEX);
    	       ip = c.getString(dev.DEVICE_IP_INDEX );
    	       status = 0;
    	       type = c.getShort(dev.DEVICE_TYPE_INDEX);
    	       lishi = clishi;
    	       zaixian = czaixian;
    	       quanxian = cquanxian;
    	       lock = clock;
    	       on_off = con_off;
    	   }
       }
	    /**
	     * Same as the previous constructor, except that status comes from cstatus instead of being
	     * forced to 0.
	     */
	    public DeviceList(Cursor c,  int clishi, int czaixian, int cquanxian, String clock, String con_off, int cstatus) {
	        if (c.moveToFirst()) {
    	       id = c.getInt(dev.DEVICE_ID_INDEX);
    	       mac = c.getString(dev.DEVICE_MAC_INDEX);
    	       name = c.getString(dev.DEVICE_NAME_INDEX);
    	       err = c.getString(dev.DEVICE_ERR_INDEX);
    	       pic = c.getString(dev.DEVICE_PIC_INDEX);
    	       ip = c.getString(dev.DEVICE_IP_INDEX );
    	       status = cstatus;
    	       type = c.getShort(dev.DEVICE_TYPE_INDEX);
    	       lishi = clishi;
    	       zaixian = czaixian;
    	       quanxian = cquanxian;
    	       lock = clock;
    	       on_off = con_off;
    	   }
       }
	    /**
	     * Takes lock, on_off and status from the arguments and reads the other ten fields from the
	     * first row. An empty cursor leaves all fields at their defaults.
	     */
	    public DeviceList(Cursor c,  String clock, String con_off, int cstatus) {
	        if (c.moveToFirst()) {
    	       id = c.getInt(dev.DEVICE_ID_INDEX);
    	       mac = c.getString(dev.DEVICE_MAC_INDEX);
    	       name = c.getString(dev.DEVICE_NAME_INDEX);
    	       err = c.getString(dev.DEVICE_ERR_INDEX);
    	       pic = c.getString(dev.DEVICE_PIC_INDEX);
    	       ip = c.getString(dev.DEVICE_IP_INDEX );
    	       status = cstatus;
    	       type = c.getShort(dev.DEVICE_TYPE_INDEX);
    	       lishi = c.getInt(dev.DEVICE_LISHI_INDEX);
    	       zaixian = c.getInt(dev.DEVICE_ZAIXIAN_INDEX);
    	       quanxian = c.getInt(dev.DEVICE_QUANXIAN_INDEX);
    	       lock = clock;
    	       on_off = con_off;
    	   }
       }
	    /**
	     * Only status comes from the argument. The other twelve fields are read from the first
	     * row.
	     */
	    public DeviceList(Cursor c, int cstatus) {
	        if (c.moveToFirst()) {
    	       id = c.getInt(dev.DEVICE_ID_INDEX);
    	       mac = c.getString(dev.DEVICE_MAC_INDEX);
    	       name = c.getString(dev.DEVICE_NAME_INDEX);
    	       err = c.getString(dev.DEVICE_ERR_INDEX);
    	       pic = c.getString(dev.DEVICE_PIC_INDEX);
    	       ip = c.getString(dev.DEVICE_IP_INDEX );
    	       status = cstatus;
    	       type = c.getShort(dev.DEVICE_TYPE_INDEX);
    	       lishi = c.getInt(dev.DEVICE_LISHI_INDEX);
    	       zaixian = c.getInt(dev.DEVICE_ZAIXIAN_INDEX);
    	       quanxian = c.getInt(dev.DEVICE_QUANXIAN_INDEX);
    	       lock = c.getString(dev.DEVICE_LOCK_INDEX);
    	       on_off = c.getString(dev.DEVICE_ON_OFF_INDEX);
    	   }
       }
	    /**
	     * Keeps id, mac, name and pic from the first row and takes every other field from the
	     * arguments, with status forced to 0.
	     */
	    public DeviceList(Cursor c,  String ip_addr, String cerr, short ctype,int clishi, int czaixian, int cquanxian, String clock, String con_off) {
	        if (c.moveToFirst()) {
    	       id = c.getInt(dev.DEVICE_ID_INDEX);
    	       mac = c.getString(dev.DEVICE_MAC_INDEX);
    	       name = c.getString(dev.DEVICE_NAME_INDEX);
    	       err = cerr;
    	       pic = c.getString(dev.DEVICE_PIC_INDEX);
    	       ip = ip_addr;
    	       status = 0;
    	       type = ctype;
    	       lishi = clishi;
    	       zaixian = czaixian;
    	       quanxian = cquanxian;
    	       lock = clock;
    	       on_off = con_off;  	       
    	   }
       }
	    /**
	     * Like the previous constructor, but lishi, zaixian and quanxian keep their stored values.
	     */
	    public DeviceList(Cursor c,  String ip_addr, String cerr, short ctype, String clock, String con_off) {
	        if (c.moveToFirst()) {
    	       id = c.getInt(dev.DEVICE_ID_INDEX);
    	       mac = c.getString(dev.DEVICE_MAC_INDEX);
    	       name = c.getString(dev.DEVICE_NAME_INDEX);
    	       err = cerr;
    	       pic = c.getString(dev.DEVICE_PIC_INDEX);
    	       ip = ip_addr;
    	       status = 0;
    	       type = ctype;
    	       lishi = c.getInt(dev.DEVICE_LISHI_INDEX);
    	       zaixian = c.getInt(dev.DEVICE_ZAIXIAN_INDEX);
    	       quanxian = c.getInt(dev.DEVICE_QUANXIAN_INDEX);
    	       lock = clock;
    	       on_off = con_off;  	       
    	   }
       } 
	    /**
	     * Like the previous constructor, but on_off also keeps its stored value. Only ip, err,
	     * type and lock come from the arguments, and status is set to 0.
	     */
	    public DeviceList(Cursor c,  String ip_addr, String cerr, short ctype, String clock) {
	        if (c.moveToFirst()) {
    	       id = c.getInt(dev.DEVICE_ID_INDEX);
    	       mac = c.getString(dev.DEVICE_MAC_INDEX);
    	       name = c.getString(dev.DEVICE_NAME_INDEX);
    	       err = cerr;
    	       pic = c.getString(dev.DEVICE_PIC_INDEX);
    	       ip = ip_addr;
    	       status = 0;
    	       type = ctype;
    	       lishi = c.getInt(dev.DEVICE_LISHI_INDEX);
    	       zaixian = c.getInt(dev.DEVICE_ZAIXIAN_INDEX);
    	       quanxian = c.getInt(dev.DEVICE_QUANXIAN_INDEX);
    	       lock = clock;
    	       on_off = c.getString(dev.DEVICE_ON_OFF_INDEX);  	       
    	   }
       } 
	    /**
	     * Builds a device without a cursor. id stays 0, name is fixed to "Switch", pic to "0" and
	     * status to 0, and every other field comes from the arguments.
	     */
	    public DeviceList(String cmac, String cip, String cerr, short ctype, int clishi, int czaixian, int cquanxian, String clock, String con_off) {
		       
	    	mac = cmac;
	        name = "Switch";
		    err = cerr;
		    pic = "0";
		    ip = cip;
		    status = 0;
		    type = ctype;
		    lishi = clishi;
		    zaixian = czaixian;
		    quanxian = cquanxian;
		    lock = clock;
		    on_off = con_off;  	       
	  
         }
	    /**
	     * Same as the previous constructor, except that the name comes from cname.
	     */
	    public DeviceList(String cmac, String cname,String cip, String cerr, short ctype, int clishi, int czaixian, int cquanxian, String clock, String con_off) {
		       
	    	mac = cmac;
	        name = cname;
		    err = cerr;
		    pic = "0";
		    ip = cip;
		    status = 0;
		    type = ctype;
		    lishi = clishi;
		    zaixian = czaixian;
		    quanxian = cquanxian;
		    lock = clock;
		    on_off = con_off;  	       
	  
      } 
	    /**
	     * Reads the first row but takes status from cstatus and err from cerr. An empty cursor
	     * leaves both unapplied.
	     */
	    public DeviceList( Cursor c, int cstatus, String cerr) {
		       if (c.moveToFirst()) {
    	       id = c.getInt(dev.DEVICE_ID_INDEX);
    	       mac = c.getString(dev.DEVICE_MAC_INDEX);
    	       name = c.getString(dev.DEVICE_NAME_INDEX);
    	       err = cerr;
    	       pic = c.getString(dev.DEVICE_PIC_INDEX);
    	       ip = c.getString(dev.DEVICE_IP_INDEX);
    	       status = cstatus;
    	       type = c.getShort(dev.DEVICE_TYPE_INDEX);
    	       lishi = c.getInt(dev.DEVICE_LISHI_INDEX);
    	       zaixian = c.getInt(dev.DEVICE_ZAIXIAN_INDEX);
    	       quanxian = c.getInt(dev.DEVICE_QUANXIAN_INDEX);
    	       lock = c.getString(dev.DEVICE_LOCK_INDEX);
    	       on_off = c.getString(dev.DEVICE_ON_OFF_INDEX);  	       	    	       
		       }
       }
}
