/*
 * Binds a list of Socket_timer entries to list rows, showing each timer's times, its repeat days
 * as text and an on/off switch. getView decodes the stored weekday bitmask into a label and fills
 * a ViewHolder cached on the row. It then attaches listeners that act on the device found by the
 * MAC held in SocketControl. A tap opens PeriodActivity with the timer's fields. A long press
 * confirms, sends a removal command, drops the entry from the shared list and redraws; flipping
 * the switch sends an enable command. Both the removal and the switch then request a fresh timer
 * list, but only while the device is connected.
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
import com.garbeno.json.Json;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.Devicesetmanage;
import com.garbeno.bean.Socket_timer;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.Utils;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.view.togglebutton.ToggleButton;

import io.xlink.wifi.sdk.XlinkAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a caller-owned list of timers; all per-row work, including the day label and the
 * device commands, happens in getView.
 */
public class Light_timer_adpter extends BaseAdapter {

	/**
	 * The list given to the constructor, kept by reference, so a deletion from a long press also
	 * shrinks the caller's ArrayList.
	 */
	private List<Socket_timer> Socket_timer;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Static, so shared by every adapter instance; each getView writes it in the switch and reads
	 * it right after, so it only ever holds the label of the row bound last.
	 */
	private static String WkFlag1;
	/**
	 * Day bits run from Monday at bit 0 (value 1) to Sunday at bit 6 (value 64); a set of repeat
	 * days is the sum of its bits, which makes Everyday 127.
	 */
	private final static int Sunday = (1 << 6);
	private final static int Saturday = (1 << 5);
	private final static int Friday = (1 << 4);
	private final static int Thursday = ((1 << 3));
	private final static int Wednesday = ((1 << 2));
	private final static int Tuesday = ((1 << 1));
	private final static int Monday = 1;
	private final static int Everyday = Monday + Tuesday + Wednesday
			+ Thursday + Friday + Saturday + Sunday;
	/**
	 * Bit 0x80 (128) is subtracted from the stored WkFlag before the days are decoded, both for
	 * the label and for the WkFlag extra sent on a tap.
	 */
	private final static int Period_Sign = 0x80;
	/**
	 * Day bits of the row being bound, overwritten on every getView call.
	 */
	private int Flag;
	/**
	 * Both fields are reassigned each time a row is bound; the row listeners read these fields
	 * when they fire rather than when they are created, so every row acts through the device and
	 * sender from the latest bind.
	 */
	public Devicesetmanage devicesend;
	public Device device;// 设备

	/**
	 * Keeps the context for string lookups, dialogs and inflation, and builds the inflater from it
	 * once.
	 */
	public Light_timer_adpter(Context context, ArrayList<Socket_timer> apk_list) {
		this.Socket_timer = apk_list;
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
		// The position doubles as the id, so ids shift when an earlier entry is deleted.
		return position;
	}

	/**
	 * Reuses convertView when one is given; otherwise it inflates socket_item and stores the
	 * looked-up child views in a ViewHolder tag, so a recycled row skips findViewById. It then
	 * sets the day label and texts and attaches the tap, long-press and switch listeners.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A final copy of the position so the long-press listener can capture it, both as the
		// dialog title (index + 1) and as the index to remove.
		final int index = position;
		final Socket_timer socket_timer = Socket_timer.get(position);
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.socket_item, parent, false);
			// 根据自定义的Item布局加载布局
			viewHolder = new ViewHolder();
			viewHolder.open_time = (TextView) convertView.findViewById(R.id.open_time_new);
			viewHolder.today = (TextView) convertView.findViewById(R.id.today_new);
			viewHolder.timer_on = (TextView) convertView.findViewById(R.id.timer_on);
			viewHolder.timer_off = (TextView) convertView.findViewById(R.id.timer_off);
			viewHolder.timer_leng = (TextView) convertView.findViewById(R.id.timer_leng);
			viewHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.ToggleButton_sw);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// weekday bitmask without the period bit
		Flag = socket_timer.getWkFlag() - Period_Sign;
		// Worked example: a stored WkFlag of 0x83 (131) gives Flag 3 = Monday + Tuesday and the
		// label "Mon Tue"; 0xFF gives 127, which matches Everyday. The bit is removed by
		// subtraction, not masking, so a stored 3 gives -125.
		switch (Flag) {
		case Monday:
			WkFlag1 = mContext.getString(R.string.Monday);
			break;
		case Tuesday:
			WkFlag1 = mContext.getString(R.string.Tuesday);
			break;
		case Monday + Tuesday:
			// Multi-day labels pick between hard-coded Chinese and English strings using
			// CrashHandler's isZh check, while single days and Everyday come from string
			// resources.
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二";
			} else {
				WkFlag1 = "Mon Tue";
			}
			break;
		case Wednesday:
			WkFlag1 = mContext.getString(R.string.Wednesday);
			break;
		case Monday + Wednesday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期三";
			} else {
				WkFlag1 = "Mon Wed";
			}
			break;
		case Tuesday + Wednesday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期三";
			} else {
				WkFlag1 = "Tue Wed";
			}
			break;
		case Monday + Tuesday + Wednesday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期三";
			} else {
				WkFlag1 = "Mon Tue Wed";
			}
			break;
		case Thursday:
			WkFlag1 = mContext.getString(R.string.Thursday);
			break;
		case Monday + Thursday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期四";
			} else {
				WkFlag1 = "Mon Thu";
			}
			break;
		case Tuesday + Thursday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期四";
			} else {
				WkFlag1 = "Tue Thu";
			}
			break;
		case Monday + Tuesday + Thursday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期四";
			} else {
				WkFlag1 = "Mon Tue Thu";
			}
			break;
		case Wednesday + Thursday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期三 星期四";
			} else {
				WkFlag1 = "Wed Thu";
			}
			break;
		case Tuesday + Wednesday + Thursday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期三 星期四";
			} else {
				WkFlag1 = "Wed Tue Thu";
			}
			break;
		case Monday + Tuesday + Wednesday + Thursday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期三 星期四";
			} else {
				WkFlag1 = "Mon Tue Wed Thu";
			}
			break;
		case Friday:
			WkFlag1 = mContext.getString(R.string.Friday);
			break;
		case Monday + Friday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期五";
			} else {
				WkFlag1 = "Mon Fri";
			}
			break;
		case Tuesday + Friday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期五";
			} else {
				WkFlag1 = "Tue Fri";
			}
			break;
		case Monday + Tuesday + Friday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期五";
			} else {
				WkFlag1 = "Mon Tue Fri";
			}
			break;
		case Wednesday + Friday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期三 星期五";
			} else {
				WkFlag1 = "Wed Fri";
			}
			break;
		case Tuesday + Wednesday + Friday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期三 星期五";
			} else {
				WkFlag1 = "Wed Tue Fri";
			}
			break;
		case Monday + Tuesday + Wednesday + Friday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二  星期三 星期五";
			} else {
				WkFlag1 = "Mon Tue Wed Fri";
			}
			break;
		case Thursday + Friday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期四 星期五";
			} else {
				WkFlag1 = "Thu Fri";
			}
			break;
		case Wednesday + Thursday + Friday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期三 星期四 星期五";
			} else {
				WkFlag1 = "Wed Thu Fri";
			}
			break;
		case Tuesday + Wednesday + Thursday + Friday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二  星期三 星期四 星期五";
			} else {
				WkFlag1 = "Thu Wed Tue Fri";
			}
			break;
		case Monday + Tuesday + Wednesday + Thursday + Friday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期三 星期四 星期五";
			} else {
				WkFlag1 = "Mon Tue Wed Thu Fri";
			}
			break;
		case Saturday:
			WkFlag1 = mContext.getString(R.string.Saturday);
			break;
		case Monday + Saturday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期六";
			} else {
				WkFlag1 = "Mon Sat";
			}
			break;
		case Tuesday + Saturday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期六";
			} else {
				WkFlag1 = "Tue Sat";
			}
			break;
		case Monday + Tuesday + Saturday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期六";
			} else {
				WkFlag1 = "Mon Tue Sat";
			}
			break;
		case Wednesday + Saturday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期三 星期六";
			} else {
				WkFlag1 = "Wed Sat";
			}
			break;
		case Tuesday + Wednesday + Saturday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期三 星期六";
			} else {
				WkFlag1 = "Wed Tue Sat";
			}
			break;
		case Monday + Tuesday + Wednesday + Saturday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期三 星期六";
			} else {
				WkFlag1 = "Mon Tue Wed Sat";
			}
			break;
		case Thursday + Saturday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期四 星期六";
			} else {
				WkFlag1 = "Thu Sat";
			}
			break;
		case Wednesday + Thursday + Saturday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期三 星期四 星期六";
			} else {
				WkFlag1 = "Wed Thu Sat";
			}
			break;
		case Tuesday + Wednesday + Thursday + Saturday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期三 星期四 星期六";
			} else {
				WkFlag1 = "Thu Wed Tue Sat";
			}
			break;
		case Monday + Tuesday + Wednesday + Thursday + Saturday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期三 星期四 星期六";
			} else {
				WkFlag1 = "Mon Tue Wed Thu Sat";
			}
			break;
		case Friday + Saturday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期五 星期六";
			} else {
				WkFlag1 = "Fri Sat";
			}
			break;
		case Thursday + Friday + Saturday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期四 星期五 星期六";
			} else {
				WkFlag1 = "Thu Fri Sat";
			}
			break;
		case Wednesday + Thursday + Friday + Saturday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期三 星期四 星期五 星期六";
			} else {
				WkFlag1 = "Wed Thu Fri Sat";
			}
			break;
		case Tuesday + Wednesday + Thursday + Friday + Saturday:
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
			WkFlag1 = mContext.getString(R.string.Sunday);
			break;
		case Monday + Sunday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期天";
			} else {
				WkFlag1 = "Mon Sun";
			}
			break;
		case Tuesday + Sunday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期天";
			} else {
				WkFlag1 = "Tue Sun";
			}
			break;
		case Monday + Tuesday + Sunday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期天";
			} else {
				WkFlag1 = "Mon Tue Sun";
			}
			break;
		case Wednesday + Sunday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期三 星期天";
			} else {
				WkFlag1 = "Wed Sun";
			}
			break;
		case Tuesday + Wednesday + Sunday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期三 星期天";
			} else {
				WkFlag1 = "Wed Tue Sun";
			}
			break;
		case Monday + Tuesday + Wednesday + Sunday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期三  星期天";
			} else {
				WkFlag1 = "Mon Tue Wed Sun";
			}
			break;
		case Thursday + Sunday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期四 星期天";
			} else {
				WkFlag1 = "Thu Sun";
			}
			break;
		case Wednesday + Thursday + Sunday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期三 星期四 星期天";
			} else {
				WkFlag1 = "Wed Thu Sun";
			}
			break;
		case Tuesday + Wednesday + Thursday + Sunday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期三 星期四 星期天";
			} else {
				WkFlag1 = "Thu Wed Tue Sun";
			}
			break;
		case Monday + Tuesday + Wednesday + Thursday + Sunday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期一 星期二 星期三 星期四  星期天";
			} else {
				WkFlag1 = "Mon Tue Wed Thu Sun";
			}
			break;
		case Friday + Sunday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期五 星期天";
			} else {
				WkFlag1 = "Fri Sun";
			}
			break;
		case Thursday + Friday + Sunday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期四 星期五 星期天";
			} else {
				WkFlag1 = "Thu Fri Sun";
			}
			break;
		case Wednesday + Thursday + Friday + Sunday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期三 星期四 星期五 星期天";
			} else {
				WkFlag1 = "Wed Thu Fri Sun";
			}
			break;
		case Tuesday + Wednesday + Thursday + Friday + Sunday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二 星期三 星期四 星期五 星期天";
			} else {
				WkFlag1 = "Tue Wed Thu Fri Sun";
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
				WkFlag1 = "星期三 星期四 星期五 星期六 星期天";
			} else {
				WkFlag1 = "Wed Thu Fri Sat Sun";
			}
			break;
		case Tuesday + Wednesday + Thursday + Friday + Saturday + Sunday:
			if (CrashHandler.init(mContext).isZh(mContext)) {
				WkFlag1 = "星期二  星期三 星期四 星期五  星期六 星期天";
			} else {
				WkFlag1 = "Tue Wed Thu Fri Sat Sun";
			}
			break;
		case Everyday:
			WkFlag1 = mContext.getString(R.string.everyday);
			break;
		// Reached for zero, for flags without the Period_Sign bit and for every day set with no
		// case above; only the day sets with no case get their day names.
		default:
			// For example, Monday + Wednesday + Thursday = 13 has no case and goes to Utils.getwk,
			// while -125 from an unmarked 3, or 0 from a bare 0x80, shows the perform-once text.
			WkFlag1 = Flag > 0 ? Utils.getwk(mContext, Flag) : mContext.getString(R.string.PerformOnce);
			break;
		}
		// Any exception from a getter or setText is swallowed, so the views after the failing one
		// keep whatever text the recycled row last had.
		try {
			viewHolder.open_time.setText(socket_timer.getOpen_time());
			viewHolder.today.setText(WkFlag1);
			viewHolder.timer_on.setText(socket_timer.getTimer_on());
			viewHolder.timer_off.setText(socket_timer.getTimer_off());
			viewHolder.timer_leng.setText(socket_timer.getTimer_leng());
		} catch (Exception e) {
		}

		if (Socket_timer.get(position) != null) {
			// A new sender is made on every bind; the listeners below use it through the field.
			devicesend = new Devicesetmanage();
			// The device is looked up by the MAC held in SocketControl, so every row targets the
			// same device; initDevice is called with its XDevice on each bind of a row.
			device = DeviceManage.getInstance().getDevice(SocketControl.getmMac());
			XlinkAgent.getInstance().initDevice(device.getXDevice());
			// A tap opens PeriodActivity with the timer's id, both hours, both minutes and its day
			// bits; the listener captures this row's socket_timer.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(),
							PeriodActivity.class);
					intent.putExtra("timerId",
							socket_timer
									.getTimerId());
					intent.putExtra("Hour1",
							socket_timer.getHour1());
					intent.putExtra("Hour2",
							socket_timer.getHour2());
					intent.putExtra("Min1",
							socket_timer.getMin1());
					intent.putExtra("Min2",
							socket_timer.getMin2());
					// Same value as Flag: the stored WkFlag minus 0x80, e.g. 131 becomes 3.
					intent.putExtra("WkFlag",
							socket_timer.getWkFlag()
									- Period_Sign);
					intent.putExtra("ChangeTime",3);
					intent.setClass(v.getContext(), PeriodActivity.class);
					v.getContext().startActivity(intent);
				}
			});
			try {
				// The switch is set to the timer's enabled state before this row's toggle listener
				// is attached below; exceptions here are swallowed.
				if (!socket_timer.isEnable()) {
					viewHolder.toggleButton.setToggleOff();
				} else {
					viewHolder.toggleButton.setToggleOn();
				}
			} catch (Exception e) {
			}
			convertView
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// The dialog title is the 1-based row number, so the third row shows
							// "3"; the message and button text come from string resources.
							final DialogTips dialog = new DialogTips(mContext, ""
									+ (index + 1), mContext
									.getString(R.string.Deletetime),
									mContext.getString(R.string.ok), true, true);
							dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int userId) {
									// The removal command goes out only while connected, yet the
									// entry is removed from the local list either way; the
									// get-timer request that follows lets the device resend its
									// list.
									if(device.isConnect()){
										devicesend.sendData(Json.SmartPlug_Remove_Timer(Json.getSNn(), "999",  socket_timer.getTimerId())
												.getBytes(), null, device.getXDevice());
									}
									// index is the position captured when this row was bound;
									// removing it shifts the later entries down by one.
									// notifyDataSetChanged rebinds those rows, so their captured
									// indices match the list again.
									Socket_timer.remove(index);
									if(device.isConnect()){
										devicesend.sendData(Json.SmartPlug_Get_Timer(Json.getSNn(), "999").getBytes(),
												null, device.getXDevice());
									}
									notifyDataSetChanged();
								}
							});
							dialog.show();
							return true;
						}
					});
			try {
				// Flipping the switch sends an enable or disable command for this timer's id, and
				// then a get-timer request.
				viewHolder.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
					@Override
					public void onToggle(boolean on) {
						if (on) {
							// With no connection nothing is sent, so the device keeps its old
							// enabled state while the switch shows the new one.
							if(device.isConnect()){
								devicesend.sendData(Json.SmartPlug_Enable(Json.getSNn(), "999", socket_timer.getTimerId(), true)
										.getBytes(), null, device.getXDevice());
								// Logs a second JSON string built by a separate call, not the
								// exact bytes just sent.
								Log.d("getView", Json.SmartPlug_Enable(Json.getSNn(), "999", socket_timer.getTimerId(), true));
							}
						} else {
							if(device.isConnect()){
								devicesend.sendData(Json.SmartPlug_Enable(Json.getSNn(), "999", socket_timer.getTimerId(), false)
										.getBytes(), null, device.getXDevice());
								Log.d("getView", Json.SmartPlug_Enable(Json.getSNn(), "999", socket_timer.getTimerId(), false));
							}
						}
						// Runs after either branch, asking the device for its timer list so the
						// stored entries can reflect the change.
						if(device.isConnect()){
							devicesend.sendData(Json.SmartPlug_Get_Timer(Json.getSNn(), "999").getBytes(),
									null, device.getXDevice());
						}
					}
				});
			} catch (Exception e) {
			}
		}
		return convertView;
	}

	/**
	 * Child views looked up once per inflated row and kept as the row's tag, so recycled rows only
	 * need to set text, state and listeners.
	 */
	public class ViewHolder {
		TextView open_time;
		TextView timer_on;
		TextView timer_off;
		TextView timer_leng;
		TextView today;
		ToggleButton toggleButton;
	}
}
