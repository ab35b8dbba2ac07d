/*
 * Shows a socket's timer entries in a list, one row per Socket_timer, with its open time, on and
 * off times, length, an enable toggle and a label for the days it runs. getView inflates or reuses
 * a row through ViewHolder, subtracts 128 from the entry's weekday flag, and turns the remaining
 * seven-bit day mask into a label. Single days and every day use string resources, listed
 * combinations use a Chinese or English literal chosen by CrashHandler.isZh, and anything else
 * becomes a one-time label or goes to Utils.getwk. Long-pressing a row opens a DialogTips
 * confirmation whose success listener removes that entry from the list and refreshes the view. The
 * adapter stores the caller's list reference, so a removal also changes the caller's list.
 */
package com.garbeno.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.bean.Socket_timer;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.view.togglebutton.ToggleButton;

import java.util.List;

public class Intelligen_scene_adapetr extends BaseAdapter {
	/**
	 * Holds the day label between the switch in getView and the setText that shows it; being
	 * static, it is one value shared by every instance of this adapter and only ever holds the
	 * last row's label.
	 */
	private static String WkFlag1;
	/**
	 * Day mask of the row being bound, with 128 already subtracted; overwritten on every getView
	 * call.
	 */
	private int Flag;
	/**
	 * Backing list read by getCount and getItem and shortened by the long-press delete; it is the
	 * same list object the caller passed in.
	 */
	private List<Socket_timer> Socket_timer;
	Context mContext;
	/**
	 * Only stores the context and list; nothing is inflated until getView runs.
	 */
	public Intelligen_scene_adapetr(Context context, List<Socket_timer> Socket_timer) {
		this.Socket_timer = Socket_timer;
		mContext = context;
	}

	@Override
	public int getCount() {
		return Socket_timer.size();
	}

	@Override
	public Object getItem(int position) {
		return Socket_timer.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so after a removal every later entry's id shifts down by
		// one.
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Fetched before the view setup so the bind code and the anonymous listeners below can
		// capture the same final entry.
		final Socket_timer socket_timer= Socket_timer.get(index);
		// Inflates and looks up the child views only for a new row and stores them in the row's
		// tag; a recycled row reuses its holder and skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.socket_item,
			null);
			viewHolder = new ViewHolder();
			viewHolder.open_time = (TextView) convertView.findViewById(R.id.open_time_new);
			viewHolder.today = (TextView) convertView.findViewById(R.id.today_new);
			viewHolder.timer_on= (TextView) convertView.findViewById(R.id.timer_on);
			viewHolder.timer_off = (TextView) convertView.findViewById(R.id.timer_off);
			viewHolder.timer_leng = (TextView) convertView.findViewById(R.id.timer_leng);
			viewHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.ToggleButton_sw);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// weekday bit mask with Period_Sign removed
		Flag = socket_timer.getWkFlag()-128;
		// Worked cases: a flag of 131 gives 3, which matches Monday+Tuesday; 255 gives 127, which
		// matches Everyday; 3 without the 128 bit gives -125 and falls to default as a one-time
		// timer.
		switch (Flag) {
			// Single days come from string resources, so they follow the app's resource locale
			// rather than the isZh check used for combinations.
			case Monday:
				WkFlag1=mContext.getString(R.string.Monday);
				break;
			case Tuesday:
				WkFlag1=mContext.getString(R.string.Tuesday);
				break;
			case Monday+Tuesday:
				// Combination labels are hard-coded literals; CrashHandler.init is called again
				// for every combination case that is hit, once per bound row.
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期一 星期二";
				}else {
					WkFlag1="Mon Tue";
				}
				break;
			case Wednesday:
				WkFlag1=mContext.getString(R.string.Wednesday);
				break;
			case Monday+Wednesday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期一 星期三";
				}else {
					WkFlag1="Mon Wed";
				}
				break;
			case Tuesday+Wednesday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期二 星期三";
				}else {
					WkFlag1="Tue Wed";
				}
				break;
			case Monday + Tuesday + Wednesday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期一 星期二 星期三";
				}else {
					WkFlag1="Mon Tue Wed";
				}
				break;
			case Thursday:
				WkFlag1=mContext.getString(R.string.Thursday);
				break;
			case Monday+Thursday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期一 星期四";
				}else {
					WkFlag1="Mon Thu";
				}
				break;
			case Tuesday + Thursday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期二 星期四";
				}else {
					WkFlag1="Tue Thu";
				}
				break;
			case Monday + Tuesday + Thursday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期一 星期二 星期四";
				}else {
					WkFlag1="Mon Tue Thu";
				}
				break;
			case Wednesday+Thursday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期三 星期四";
				}else {
					WkFlag1="Wed Thu";
				}
				break;
			case Tuesday + Wednesday + Thursday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期二 星期三 星期四";
				}else {
					WkFlag1="Wed Tue Thu";
				}
				break;
			case Monday + Tuesday + Wednesday + Thursday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期一 星期二 星期三 星期四";
				}else {
					WkFlag1="Mon Tue Wed Thu";
				}
				break;
			case Friday:
				WkFlag1=mContext.getString(R.string.Friday);
				break;
			case Monday+Friday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期一 星期五";
				}else {
					WkFlag1="Mon Fri";
				}
				break;
			case Tuesday+Friday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期二 星期五";
				}else {
					WkFlag1="Tue Fri";
				}
				break;
			case Monday + Tuesday + Friday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期一 星期二 星期五";
				}else {
					WkFlag1="Mon Tue Fri";
				}
				break;
			case Wednesday+Friday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期三 星期五";
				}else {
					WkFlag1="Wed Fri";
				}
				break;
			case Tuesday + Wednesday + Friday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期二 星期三 星期五";
				}else {
					WkFlag1="Wed Tue Fri";
				}
				break;
			case Monday + Tuesday + Wednesday + Friday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期一 星期二  星期三 星期五";
				}else {
					WkFlag1="Mon Tue Wed Fri";
				}
				break;
			case Thursday+Friday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期四 星期五";
				}else {
					WkFlag1="Thu Fri";
				}
				break;
			case Wednesday + Thursday + Friday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期三 星期四 星期五";
				}else {
					WkFlag1="Wed Thu Fri";
				}
				break;
			case Tuesday + Wednesday + Thursday + Friday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期二  星期三 星期四 星期五";
				}else {
					WkFlag1="Thu Wed Tue Fri";
				}
				break;
			case Monday + Tuesday + Wednesday + Thursday + Friday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期一 星期二 星期三 星期四 星期五";
				}else {
					WkFlag1="Mon Tue Wed Thu Fri";
				}
				break;
			case Saturday:
				WkFlag1=mContext.getString(R.string.Saturday);
				break;
			case Monday + Saturday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期一 星期六";
				}else {
					WkFlag1="Mon Sat";
				}
				break;
			case Tuesday + Saturday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期二 星期六";
				}else {
					WkFlag1="Tue Sat";
				}
				break;
			case Monday + Tuesday + Saturday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期一 星期二 星期六";
				}else {
					WkFlag1="Mon Tue Sat";
				}
				break;
			case Wednesday + Saturday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期三 星期六";
				}else {
					WkFlag1="Wed Sat";
				}
				break;
			case Tuesday + Wednesday + Saturday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期二 星期三 星期六";
				}else {
					WkFlag1="Wed Tue Sat";
				}
				break;
			case Monday + Tuesday + Wednesday + Saturday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期一 星期二 星期三 星期六";
				}else {
					WkFlag1="Mon Tue Wed Sat";
				}
				break;
			case Thursday + Saturday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期四 星期六";
				}else {
					WkFlag1="Thu Sat";
				}
				break;
			case Wednesday + Thursday + Saturday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期三 星期四 星期六";
				}else {
					WkFlag1="Wed Thu Sat";
				}
				break;
			case Tuesday + Wednesday + Thursday + Saturday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期二 星期三 星期四 星期六";
				}else {
					WkFlag1="Thu Wed Tue Sat";
				}
				break;
			case Monday + Tuesday + Wednesday + Thursday + Saturday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期一 星期二 星期三 星期四 星期六";
				}else {
					WkFlag1="Mon Tue Wed Thu Sat";
				}
				break;
			case Friday + Saturday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期五 星期六";
				}else {
					WkFlag1="Fri Sat";
				}
				break;
			case Thursday + Friday + Saturday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期四 星期五 星期六";
				}else {
					WkFlag1="Thu Fri Sat";
				}
				break;
			case Wednesday + Thursday + Friday + Saturday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1 = "星期三 星期四 星期五 星期六";
				} else {
					WkFlag1 = "Wed Thu Fri Sat";
				}
				break;
			case Tuesday + Wednesday + Thursday + Friday+ Saturday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1 = "星期二  星期三 星期四 星期五  星期六";
				} else {
					WkFlag1 = "Tue Wed Thu Fri Sat";
				}
				break;
			case Monday + Tuesday + Wednesday + Thursday + Friday + Saturday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1 = "星期一 星期二  星期三 星期四   星期五 星期六";
				} else {
					WkFlag1 = "Mon Tue Wed Thu Fri Sat";
				}
				break;
			case Sunday:
				WkFlag1=mContext.getString(R.string.Sunday);
				break;
			case Sunday+Monday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期一 星期天";
				}else {
					WkFlag1="Mon Sun";
				}
				break;
			case Sunday+Tuesday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期二 星期天";
				}else {
					WkFlag1="Tue Sun";
				}
				break;
			case Monday + Tuesday + Sunday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期一 星期二 星期天";
				}else {
					WkFlag1="Mon Tue Sun";
				}
				break;
			case Sunday+Wednesday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期三 星期天";
				}else {
					WkFlag1="Wed Sun";
				}
				break;
			case Tuesday + Wednesday + Sunday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期二 星期三 星期天";
				}else {
					WkFlag1="Wed Tue Sun";
				}
				break;
			case Monday + Tuesday + Wednesday + Sunday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期一 星期二 星期三  星期天";
				}else {
					WkFlag1="Mon Tue Wed Sun";
				}
				break;
			case Sunday+Thursday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期四 星期天";
				}else {
					WkFlag1="Thu Sun";
				}
				break;
			case Wednesday + Thursday + Sunday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期三 星期四 星期天";
				}else {
					WkFlag1="Wed Thu Sun";
				}
				break;
			case Tuesday + Wednesday + Thursday + Sunday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期二 星期三 星期四 星期天";
				}else {
					WkFlag1="Thu Wed Tue Sun";
				}
				break;
			case Monday + Tuesday + Wednesday + Thursday + Sunday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期一 星期二 星期三 星期四  星期天";
				}else {
					WkFlag1="Mon Tue Wed Thu Sun";
				}
				break;
			case Sunday+Friday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期五 星期天";
				}else {
					WkFlag1="Fri Sun";
				}
				break;
			case Thursday + Friday + Sunday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期四 星期五 星期天";
				}else {
					WkFlag1="Thu Fri Sun";
				}
				break;
			case Wednesday + Thursday + Friday + Sunday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期三 星期四 星期五 星期天";
				}else {
					WkFlag1="Wed Thu Fri Sun";
				}
				break;
			case Tuesday + Wednesday + Thursday + Friday + Sunday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期二 星期三 星期四 星期五 星期天";
				}else {
					WkFlag1="Tue Wed Thu Fri Sun";
				}
				break;
			case Monday + Tuesday + Wednesday + Thursday + Friday + Sunday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1 = "星期一 星期二 星期三 星期四   星期五 星期天";
				} else {
					WkFlag1 = "Mon Tue Wed Thu Fri Sun";
				}
				break;
			case Saturday + Sunday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1 = "星期六 星期天";
				} else {
					WkFlag1 = "Sat Sun";
				}
				break;
			case Friday + Saturday + Sunday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1 = "星期五 星期六 星期天";
				} else {
					WkFlag1 = "Fri Sat Sun";
				}
				break;
			case Thursday + Friday + Saturday + Sunday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1 = "星期四 星期五 星期六 星期天";
				} else {
					WkFlag1 = "Thu Fri Sat Sun";
				}
				break;
			case Wednesday + Thursday + Friday + Saturday + Sunday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1="星期三 星期四 星期五 星期六 星期天";
				}else {
					WkFlag1="Wed Thu Fri Sat Sun";
				}
				break;
			case Tuesday + Wednesday + Thursday + Friday + Saturday + Sunday:
				if (CrashHandler.init(mContext).isZh(mContext)) {
					WkFlag1 = "星期二  星期三 星期四 星期五  星期六 星期天";
				} else {
					WkFlag1 = "Tue Wed Thu Fri Sat Sun";
				}
				break;
			// 127 is all seven day bits, 1+2+4+8+16+32+64, so a full week gets the single everyday
			// resource instead of a list of names.
			case Everyday:
				WkFlag1=mContext.getString(R.string.everyday);
				break;
			// Any other value lands here: negatives from a flag without the 128 bit are one-time
			// timers, and day combinations with no case of their own are named by Utils.getwk.
			default:
				// Zero, from a flag of exactly 128, is not negative and so goes to Utils.getwk
				// rather than PerformOnce; 25, which is Monday+Thursday+Friday, has no case above
				// and is also named by Utils.getwk.
				WkFlag1=Flag < 0 ? mContext.getString(R.string.PerformOnce) : Utils.getwk(mContext, Flag);
				break;
		}
		// All five texts share one try, so an exception from any getter or setText skips the
		// remaining fields silently; those then keep whatever a recycled row last showed.
		try {
			viewHolder.open_time.setText(socket_timer.getOpen_time());
			viewHolder.today.setText(WkFlag1);
			viewHolder.timer_on.setText(socket_timer.getTimer_on());
			viewHolder.timer_off.setText(socket_timer.getTimer_off());
			viewHolder.timer_leng.setText(socket_timer.getTimer_leng());
		}catch (Exception e){}
		// Listeners and the toggle state are set only for a non-null entry; the text fields above
		// are bound before this check.
		if (Socket_timer.get(index)!=null){
			// Registering a listener, even one with an empty body, makes the row clickable; a tap
			// has no other effect.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			try {
				// The toggle is set on every bind, in both directions, because a recycled row
				// would otherwise keep the previous entry's on or off state.
				if (!socket_timer.isEnable()) {
					viewHolder.toggleButton.setToggleOff();
				} else {
					viewHolder.toggleButton.setToggleOn();
				}
			}catch (Exception e){}

			// Returning true consumes the long press, so no ordinary click follows it.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The dialog shows the entry's open time as its text; nothing is deleted
					// unless the success listener fires.
					final DialogTips dialog = new DialogTips(mContext,socket_timer.getOpen_time(),"删除时间","确定",true,true);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int userId) {
							// The index is the position captured when this row was bound;
							// notifyDataSetChanged then rebinds the visible rows so later rows
							// pick up their new positions.
							Socket_timer.remove(index);
							notifyDataSetChanged();
						}
					});
					dialog.show();
					return true;
				}
			});

			try {
				// Wrapped in try like the other toggle call; the callback leaves the entry's
				// enabled state as it was.
				viewHolder.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
					@Override
					public void onToggle(boolean on) {
					}
				});
			}catch (Exception e){}
		}
		return convertView;
	}

	/**
	 * High bit of the weekday flag; getView removes it by subtracting 128 before matching the day
	 * bits.
	 */
	private static final int Period_Sign = 128;

	private static final int Everyday = 127;
	/**
	 * Each day is its own bit, so any set of days is the sum of its bits, and sums like
	 * Monday+Tuesday are compile-time constants that the switch can use as case labels.
	 */
	private static final int Monday = 1;
	private static final int Tuesday = 2;
	private static final int Wednesday = 4;
	private static final int Thursday = 8;
	private static final int Friday = 16;
	private static final int Saturday = 32;
	private static final int Sunday = 64;

	/**
	 * Caches a row's six child views so a recycled row can be rebound without looking them up
	 * again; one instance lives in each row's tag.
	 */
	public class ViewHolder {
		TextView open_time;
		TextView timer_leng;
		TextView today;
		TextView timer_off;
		TextView timer_on;
		ToggleButton toggleButton;
	}

}
