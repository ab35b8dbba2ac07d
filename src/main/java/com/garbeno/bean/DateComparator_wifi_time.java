/*
 * Comparator that sorts Moblie_travel_diaary_base entries by getDate() in descending order.
 */
package com.garbeno.bean;

import com.garbeno.modle.Moblie_travel_diaary_base;

import java.util.Comparator;

/*
 * 按日期降序排列
 */
public class DateComparator_wifi_time implements
		Comparator<Moblie_travel_diaary_base> {
	@Override
	public int compare(Moblie_travel_diaary_base lhs,
			Moblie_travel_diaary_base rhs) {
		// Swapping the operands reverses natural order; a null getDate() on rhs throws.
		return rhs.getDate().compareTo(lhs.getDate());
	}

}
