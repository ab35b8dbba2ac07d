/*
 * Sorts Swichdiarybean records by getTime() in descending order, comparing rhs to lhs so the
 * greater time comes first.
 */
package com.garbeno.manage;

import com.garbeno.bean.Swichdiarybean;

import java.util.Comparator;

public  class DateComparator implements Comparator<Swichdiarybean> {


	 @Override  
     public int compare(Swichdiarybean lhs, Swichdiarybean rhs)  {  
		  
		 return  rhs.getTime().compareTo(lhs.getTime());
     }  
  
}
