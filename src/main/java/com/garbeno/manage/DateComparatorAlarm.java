/*
 * Sorts Zigbee_Alarm_modle records by getDate() in descending order, comparing rhs to lhs so the
 * greater date comes first.
 */
package com.garbeno.manage;

import com.garbeno.modle.Zigbee_Alarm_modle;

import java.util.Comparator;

public class DateComparatorAlarm implements Comparator<Zigbee_Alarm_modle> {
	 @Override  
     public int compare(Zigbee_Alarm_modle lhs, Zigbee_Alarm_modle rhs)  {  
		  return rhs.getDate().compareTo(lhs.getDate());
     }  
}
