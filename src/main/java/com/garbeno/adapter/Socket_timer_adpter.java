/*
 * Binds a list of socket timers to list rows and turns row gestures into device commands. Each row
 * shows the timer's times, a label for its repeat days and an enable toggle. getView reuses rows
 * through ViewHolder and decodes the stored week flag into a label in Chinese or English. It then
 * attaches three handlers: a tap opens PeriodActivity with the timer's fields, a long press
 * confirms and deletes the timer, and the toggle enables or disables it. Deleting and toggling
 * send JSON commands only while the device reports a connection, then ask the device for its timer
 * list again.
 */
package com.garbeno.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.PeriodActivity;
import com.garbeno.SocketControl;
import com.garbeno.bean.Device;
import com.garbeno.bean.Sockettimer;
import com.garbeno.json.Json;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.Devicesetmanage;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.view.togglebutton.ToggleButton;

import io.xlink.wifi.sdk.XlinkAgent;

import java.util.List;

public class Socket_timer_adpter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The constructor stores the caller's list by reference, so removals made by the delete
	 * handler change the caller's list too.
	 */
	private List<Sockettimer> Socket_timer;
	/**
	 * devicesend and device are set again on every getView call. The handlers read these fields
	 * when they fire, so they use whatever the most recent getView stored.
	 */
	public Devicesetmanage devicesend;
	public Device device;
	/**
	 * Each day owns one bit of the week mask. A set of days is the OR of their bits, so Monday
	 * plus Wednesday is 0x01 | 0x04 = 5.
	 */
	private static final int Monday = 0x01;  // 1
	private static final int Tuesday = 0x02; // 2
	private static final int Wednesday = 0x04; // 4
	private static final int Thursday = 0x08; // 8
	private static final int Friday = 0x10; // 16
	private static final int Saturday = 0x20; // 32
	private static final int Sunday = 0x40; // 64
	/**
	 * This is the OR of all seven day bits: 1+2+4+8+16+32+64 = 127.
	 */
	private static final int Everyday = 0x7f; // 127
	/**
	 * This high bit sits above the seven day bits. getView subtracts it from the stored flag to
	 * get the day mask.
	 */
	private static final int Period_Sign = 0x80; //128
	/**
	 * Holds the day mask of the row being bound. It is only read inside the same getView call that
	 * sets it.
	 */
	private int Flag;


	/**
	 * The context is kept for inflating rows, looking up strings and theme colors, and building
	 * the delete dialog.
	 */
	public Socket_timer_adpter(Context context, List<Sockettimer> Socket_timer) {
		this.Socket_timer = Socket_timer;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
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
		// The id is simply the position, so ids move when an earlier timer is removed.
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		final Sockettimer socket_timer = Socket_timer.get(index);
		ViewHolder viewhoder;

		if (convertView == null) {

			// The row is inflated with attachToRoot false because the ListView adds the row to the
			// parent itself.
			convertView = inflater.inflate(R.layout.socket_item, parent, false);
			viewhoder = new ViewHolder();
			viewhoder.open_time = (TextView) convertView
					.findViewById(R.id.open_time_new);
			viewhoder.today = (TextView) convertView
					.findViewById(R.id.today_new);
			viewhoder.timer_on = (TextView) convertView
					.findViewById(R.id.timer_on);
			viewhoder.timer_off = (TextView) convertView
					.findViewById(R.id.timer_off);
			viewhoder.timer_leng = (TextView) convertView
					.findViewById(R.id.timer_leng);
			viewhoder.toggleButton = (ToggleButton) convertView
					.findViewById(R.id.ToggleButton_sw);
			// The holder is stored as the view's tag so a reused row skips the findViewById
			// lookups.
			convertView.setTag(viewhoder);
		} else {
			// A reused row keeps the views it cached when it was first inflated.
			viewhoder = (ViewHolder) convertView.getTag();
		}
		//控制重复频率显示
		Flag = socket_timer.getWkFlag() - Period_Sign;
		// Each case is the OR of day bits; a mask in 1..126 with no case gets its day names joined
		// in the default, while 0 and any negative mask show the one-time label.
		switch (Flag) {
		// Worked example: a stored flag of 0x83 = 131 gives Flag = 131 - 128 = 3. That matches
		// Tuesday | Monday and shows "Mon Tue".
		case Monday:
			// Single days and Everyday use string resources. Combined days instead pick between a
			// Chinese and an English literal.
			WkFlag1 = mContext.getString(R.string.Monday);
			break;
		case Tuesday:
			WkFlag1 = mContext.getString(R.string.Tuesday);
			break;
		case Tuesday | Monday:
			// isZh picks the Chinese literal. Any other locale gets the English abbreviations.
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二";
			} else {
				WkFlag1 = "Mon Tue";
			}
			break;
		case Wednesday:
			WkFlag1 = mContext.getString(R.string.Wednesday);
			break;
		case Wednesday | Monday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期三";
			} else {
				WkFlag1 = "Mon Wed";
			}
			break;
		case Wednesday | Tuesday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期三";
			} else {
				WkFlag1 = "Tue Wed";
			}
			break;
		case Wednesday | Monday | Tuesday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期三";
			} else {
				WkFlag1 = "Mon Tue Wed";
			}
			break;
		case Thursday :
			WkFlag1 = mContext.getString(R.string.Thursday);
			break;

		case Thursday | Monday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期四";
			} else {
				WkFlag1 = "Mon Thu";
			}
			break;
		case Thursday | Tuesday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期四";
			} else {
				WkFlag1 = "Tue Thu";
			}
			break;

		case Thursday | Tuesday | Monday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期四";
			} else {
				WkFlag1 = "Mon Tue Thu";
			}
			break;
		case Thursday | Wednesday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期三 星期四";
			} else {
				WkFlag1 = "Wed Thu";
			}
			break;

		case Thursday | Wednesday | Tuesday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期三 星期四";
			} else {
				WkFlag1 = "Wed Tue Thu";
			}
			break;
		case Thursday | Wednesday | Tuesday | Monday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期三 星期四";
			} else {
				WkFlag1 = "Mon Tue Wed Thu";
			}
			break;
		case Friday :
			WkFlag1 = mContext.getString(R.string.Friday);
			break;
		case Friday | Monday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期五";
			} else {
				WkFlag1 = "Mon Fri";
			}
			break;
		case Friday | Tuesday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期五";
			} else {
				WkFlag1 = "Tue Fri";
			}
			break;

		case Friday | Tuesday | Monday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期五";
			} else {
				WkFlag1 = "Mon Tue Fri";
			}
			break;
		case Friday | Wednesday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期三 星期五";
			} else {
				WkFlag1 = "Wed Fri";
			}
			break;

		case Friday | Wednesday | Tuesday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期三 星期五";
			} else {
				WkFlag1 = "Wed Tue Fri";
			}
			break;
		case Friday | Wednesday | Tuesday | Monday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二  星期三 星期五";
			} else {
				WkFlag1 = "Mon Tue Wed Fri";
			}
			break;
		case Friday | Thursday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期四 星期五";
			} else {
				WkFlag1 = "Thu Fri";
			}
			break;

		// The trailing numbers are the decimal masks: 16+8+4 = 28.
		case Friday | Thursday | Wednesday : //28
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期三 星期四 星期五";
			} else {
				WkFlag1 = "Wed Thu Fri";
			}
			break;

		case Friday | Thursday | Wednesday | Tuesday :  //30
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二  星期三 星期四 星期五";
			} else {
				WkFlag1 = "Thu Wed Tue Fri";
			}
			break;

		case Friday | Thursday | Wednesday | Tuesday | Monday: //31
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期三 星期四 星期五";
			} else {
				WkFlag1 = "Mon Tue Wed Thu Fri";
			}
			break;

		case Saturday :
			WkFlag1 = mContext.getString(R.string.Saturday);
			break;
		case Saturday | Monday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期六";
			} else {
				WkFlag1 = "Mon Sat";
			}
			break;
		case Saturday | Tuesday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期六";
			} else {
				WkFlag1 = "Tue Sat";
			}
			break;

		case Saturday | Tuesday | Monday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期六";
			} else {
				WkFlag1 = "Mon Tue Sat";
			}
			break;
		case Saturday | Wednesday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期三 星期六";
			} else {
				WkFlag1 = "Wed Sat";
			}
			break;

		case Saturday | Wednesday | Tuesday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期三 星期六";
			} else {
				WkFlag1 = "Wed Tue Sat";
			}
			break;
		case Saturday | Wednesday | Tuesday | Monday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期三 星期六";
			} else {
				WkFlag1 = "Mon Tue Wed Sat";
			}
			break;
		case Saturday | Thursday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期四 星期六";
			} else {
				WkFlag1 = "Thu Sat";
			}
			break;

		case Saturday | Thursday | Wednesday: //44
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期三 星期四 星期六";
			} else {
				WkFlag1 = "Wed Thu Sat";
			}
			break;

		case Saturday | Thursday | Wednesday | Tuesday :  //46
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期三 星期四 星期六";
			} else {
				WkFlag1 = "Thu Wed Tue Sat";
			}
			break;

		case Saturday | Thursday | Wednesday | Tuesday | Monday: //47
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期三 星期四 星期六";
			} else {
				WkFlag1 = "Mon Tue Wed Thu Sat";
			}
			break;

		case (Saturday | Friday) : //48
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期五 星期六";
			} else {
				WkFlag1 = "Fri Sat";
			}
			break;
		case Saturday | Friday | Thursday : //56
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期四 星期五 星期六";
			} else {
				WkFlag1 = "Thu Fri Sat";
			}
			break;

		case Saturday | Friday | Thursday | Wednesday : //60
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期三 星期四 星期五 星期六";
			} else {
				WkFlag1 = "Wed Thu Fri Sat";
			}
			break;

		// 0x3e = 2+4+8+16+32 = 62, the Tuesday through Saturday bits, with Monday and Sunday
		// clear.
		case 0x3e: //62
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二  星期三 星期四 星期五  星期六";
			} else {
				WkFlag1 = "Tue Wed Thu Fri Sat";
			}
			break;

		// 1+2+4+8+16+32 = 63, so every day except Sunday.
		case Saturday | Friday | Thursday | Wednesday | Tuesday | Monday :
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二  星期三 星期四   星期五 星期六";
			} else {
				WkFlag1 = "Mon Tue Wed Thu Fri Sat";
			}
			break;
		case Sunday :
			WkFlag1 = mContext.getString(R.string.Sunday);
			break;
		case Sunday | Monday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期天";
			} else {
				WkFlag1 = "Mon Sun";
			}
			break;
		case Sunday | Tuesday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期天";
			} else {
				WkFlag1 = "Tue Sun";
			}
			break;

		case Sunday | Tuesday | Monday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期天";
			} else {
				WkFlag1 = "Mon Tue Sun";
			}
			break;
		case Sunday | Wednesday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期三 星期天";
			} else {
				WkFlag1 = "Wed Sun";
			}
			break;

		case Sunday | Wednesday | Tuesday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期三 星期天";
			} else {
				WkFlag1 = "Wed Tue Sun";
			}
			break;
		case Sunday | Wednesday | Tuesday | Monday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期三  星期天";
			} else {
				WkFlag1 = "Mon Tue Wed Sun";
			}
			break;
		case Sunday | Thursday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期四 星期天";
			} else {
				WkFlag1 = "Thu Sun";
			}
			break;

		case Sunday | Thursday | Wednesday: //76
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期三 星期四 星期天";
			} else {
				WkFlag1 = "Wed Thu Sun";
			}
			break;

		case Sunday | Thursday | Wednesday | Tuesday :  //78
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期三 星期四 星期天";
			} else {
				WkFlag1 = "Thu Wed Tue Sun";
			}
			break;

		case Sunday | Thursday | Wednesday | Tuesday | Monday: //79
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期三 星期四  星期天";
			} else {
				WkFlag1 = "Mon Tue Wed Thu Sun";
			}
			break;

		case (Sunday | Friday) : //80
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期五 星期天";
			} else {
				WkFlag1 = "Fri Sun";
			}
			break;
		case Sunday | Friday | Thursday : //88
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期四 星期五 星期天";
			} else {
				WkFlag1 = "Thu Fri Sun";
			}
			break;

		case Sunday | Friday | Thursday | Wednesday : //92
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期三 星期四 星期五 星期天";
			} else {
				WkFlag1 = "Wed Thu Fri Sun";
			}
			break;

		// 0x5e = 64+16+8+4+2 = 94, the Tuesday through Friday bits plus Sunday.
		case 0x5e: //94
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期三 星期四 星期五 星期天";
			} else {
				WkFlag1 = "Tue Wed Thu Fri Sun";
			}
			break;

		// 0x5f = 95 adds the Monday bit to the 0x5e set.
		case 0x5f: //95
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期三 星期四   星期五 星期天";
			} else {
				WkFlag1 = "Mon Tue Wed Thu Fri Sun";
			}
			break;

		case Sunday | Saturday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期六 星期天";
			} else {
				WkFlag1 = "Sat Sun";
			}
			break;
		case Sunday | Saturday | Friday: //112
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期五 星期六 星期天";
			} else {
				WkFlag1 = "Fri Sat Sun";
			}
			break;

		case Sunday | Saturday | Friday | Thursday :
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期四 星期五 星期六 星期天";
			} else {
				WkFlag1 = "Thu Fri Sat Sun";
			}
			break;

		// 0x7e = 126, every day except Monday.
		case 0x7e: //126
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二  星期三 星期四 星期五  星期六 星期天";
			} else {
				WkFlag1 = "Tue Wed Thu Fri Sat Sun";
			}
			break;

		// Only a mask of exactly 127 shows the everyday label, which needs a stored flag of 255.
		case Everyday:
			WkFlag1 = mContext.getString(R.string.everyday);
			break;
		// 0x7c = 64+32+16+8+4 = 124, Wednesday through Sunday.
		case 0x7c: //124
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期三 星期四 星期五 星期六 星期天";
			} else {
				WkFlag1 = "Wed Thu Fri Sat Sun";
			}
			break;

		// Reached for a mask of 0, meaning no repeat day, for masks with no case of their own, and
		// for flags without the Period_Sign bit; only the masks with no case get joined day names.
		default:
			// For example, a mask of 49 (Monday, Friday, Saturday) has no case and goes to
			// Utils.getwk. A stored flag of 128 gives 0 and shows PerformOnce, and so does a
			// stored flag of 100, which gives -28.
			WkFlag1 = Flag > 0 ? Utils.getwk(mContext, Flag) : mContext.getString(R.string.PerformOnce);
			break;
	   }
		// Any exception thrown while filling the texts or the toggle color is caught here. The row
		// then still goes on to get its handlers.
		try {
			viewhoder.open_time.setText(socket_timer.getOpen_time());
			viewhoder.today.setText(WkFlag1);
			viewhoder.timer_on.setText(socket_timer.getTimer_on());
			viewhoder.timer_off.setText(socket_timer.getTimer_off());
			viewhoder.timer_leng.setText(socket_timer.getTimer_leng());
			
			// The toggle's on-color follows the current theme, so it is read again each time a row
			// is bound.
			ThemeUtils.Theme currentTheme =  ThemeUtils.getCurrentTheme(mContext);
			viewhoder.toggleButton.setOnColor(mContext.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
			
		} catch (Exception e) {

		}

		// Handlers and the toggle state are only bound when the list entry at this index is not
		// null.
		if (Socket_timer.get(index) != null) {
			// A new Devicesetmanage and a fresh device lookup by the current MAC from
			// SocketControl are made on every bind.
			devicesend = new Devicesetmanage();
			device = DeviceManage.getInstance().getDevice(
					SocketControl.getmMac());
			// The device's XDevice is passed to XlinkAgent.initDevice again on every bind.
			XlinkAgent.getInstance().initDevice(device.getXDevice());
			
			// A new click listener replaces the one a reused row carried, so each tap acts on the
			// timer now shown in the row.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
							Intent intent = new Intent(v.getContext(),
									PeriodActivity.class);
							// The extras carry the timer's id and its hour and minute fields so
							// PeriodActivity can show this timer.
							intent.putExtra("timerId", socket_timer.getTimerId());
							intent.putExtra("Hour1", socket_timer.getHour1());
							intent.putExtra("Hour2", socket_timer.getHour2());
							intent.putExtra("Min1", socket_timer.getMin1());
							intent.putExtra("Min2", socket_timer.getMin2());
							// The week flag is sent with the 128 bit already subtracted, the same
							// value the switch used for the label.
							intent.putExtra("WkFlag", socket_timer.getWkFlag() - Period_Sign);
							// ChangeTime is always sent as the fixed value 3.
							intent.putExtra("ChangeTime", 3);

							intent.setClass(v.getContext(), PeriodActivity.class);
							v.getContext().startActivity(intent);

						}

				
			});
            //控制socket 总开关
			try {
				// The toggle is set from the timer's enabled state before this row's toggle
				// listener is attached below.
				if (!socket_timer.isEnable()) {

					viewhoder.toggleButton.setToggleOff();

				} else
					viewhoder.toggleButton.setToggleOn();
			} catch (Exception e) {

			}
			// 删除计时
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The dialog title is the one-based row number, so the row at index 0 is
					// titled "1".
					DialogTips dialog = new DialogTips(mContext, "" + (index + 1),
							mContext.getString(R.string.Deletetime), mContext
							.getString(R.string.ok), true, true);
					
					dialog.SetOnSuccessListener(new android.content.DialogInterface.OnClickListener() {        
						// The index comes from the getView call that bound this row. After
						// notifyDataSetChanged the rows are bound again with updated indexes.
						public void onClick(DialogInterface dialog, int userId) {
							
							// The remove command goes to the device only when it is connected. The
							// timer is then dropped from the local list either way.
							if (device.isConnect()) {

								devicesend.sendData(Json
										.SmartPlug_Remove_Timer(Json.getSNn(),
												"999", socket_timer.getTimerId()).getBytes(),
										null, device.getXDevice());
								
							}
							// List.remove(int) shifts the later timers down by one. This is why
							// getView re-runs for every row after the notify below.
							Socket_timer.remove(index);
							
							// Asking for the timer list again lets the device's reply stand in for
							// the local removal.
							if (device.isConnect()) {

								devicesend.sendData(Json
										.SmartPlug_Get_Timer(Json.getSNn(),
												"999")
										.getBytes(), null, device
										.getXDevice());
							}
							notifyDataSetChanged();
						}
					});
					
					dialog.show();
					// Returning true consumes the long press, so Android does not also deliver a
					// click that would open PeriodActivity.
					return true;
				}
			});

			
			
			try {
				// The listener is installed on each bind, so a reused toggle sends commands for
				// the timer now shown in its row.
				viewhoder.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

					@Override
					public void onToggle(boolean on) {

						// Both branches send the same SmartPlug_Enable command with the new state,
						// but only while the device reports a connection.
						if (on) {

							if (device.isConnect()) {


								devicesend.sendData(Json
										.SmartPlug_Enable(Json.getSNn(), "999",
												socket_timer.getTimerId(), true).getBytes(),
										null, device.getXDevice());
								// The log builds the command string a second time, so its SN value
								// comes from its own call to Json.getSNn().
								Log.d("getView",Json.SmartPlug_Enable(Json.getSNn(), "999",
										socket_timer.getTimerId(), true));
							}

						} else {

							if (device.isConnect()) {
								
								devicesend.sendData(Json
										.SmartPlug_Enable(Json.getSNn(), "999",
												socket_timer.getTimerId(), false).getBytes(),
										null, device.getXDevice());
								Log.d("getView",Json.SmartPlug_Enable(Json.getSNn(), "999",
										socket_timer.getTimerId(), false));

							}

						}

						// After an enable change, the timer list is requested again so the
						// device's answer refreshes the data.
						if (device.isConnect()) {
				
							devicesend.sendData(Json
									.SmartPlug_Get_Timer(Json.getSNn(), "999")
									.getBytes(), null, device.getXDevice());
						}

					}
				});
			} catch (Exception e) {
			}

		}

		// The row is returned whether or not any handlers were attached.
		return convertView;
	}

	/**
	 * Caches the row's child views so reused rows can be filled without new findViewById calls.
	 */
	public class ViewHolder {
		TextView open_time; // 开启时间段
		TextView today; // 时间段天数
		TextView timer_on; // 开启
		TextView timer_off; // 关闭
		TextView timer_leng;// 时长
		ToggleButton toggleButton;// 计划
	}

	/**
	 * Set once in the constructor. It is used for strings, the theme, the inflater and the delete
	 * dialog.
	 */
	private Context mContext;

	/**
	 * This field is static, so all adapter instances share it. getView assigns it in every branch
	 * of the switch before reading it.
	 */
	private static String WkFlag1; // 日期
}
