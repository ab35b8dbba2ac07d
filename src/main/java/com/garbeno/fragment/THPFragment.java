/*
 * Charts hourly averages of temperature and humidity from the same hour yesterday up to the
 * current hour today, for the device in Zigbee_thp.zigbeemac. onCreateView shows a loading dialog
 * and starts a worker thread. The worker queries LitePal averages per hour and fills four shared
 * lists: axis labels and points for each chart. When finished, the worker posts message 1 to
 * mHandler. On the main thread, the handler builds both line charts from the lists and closes the
 * dialog, but only while the fragment is still added. The lists are read only after the worker has
 * posted.
 */
package com.garbeno.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterel.R;
import com.garbeno.modle.MessageModle;
import com.garbeno.util.Stringtotype;
import com.garbeno.util.Time;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.line.DottedLine;
import com.garbeno.zigbee.Zigbee_thp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.litepal.crud.DataSupport;

public class THPFragment extends Fragment {
	private LineChartView temperatureChart,humidityChart;
	private View view;
	private LineChartData temperatureData,humidityData;
	/**
	 * Axis labels and points for each chart are added in the same loop iterations, so each label's
	 * x value matches a point's x value.
	 */
	final List<AxisValue> thmpValues = new ArrayList<AxisValue>();
	final List<PointValue> thmpPvalues = new ArrayList<PointValue>();
	final List<AxisValue> humValues = new ArrayList<AxisValue>();
	final List<PointValue> humPvalues = new ArrayList<PointValue>();
	private DottedLine tempdotted,humpdotted;
	private CustomProgressDialog progressDialog = null;
	
  /**
   * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
   * handleMessage runs there rather than on the worker.
   */
  public Handler mHandler = new Handler() {
	@Override
  public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The queries may end after the user has left the screen.
			if (isAdded()) {
				setdata();
				stopProgressDialog();
			}
			break;
		}
		super.handleMessage(msg);
  }
};
  /**
   * The loading text is set only when the dialog is created. Later calls just reshow the existing
   * dialog.
   */
  private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage(getResources().getString(R.string.loading));
		}
		progressDialog.show();
	}
	
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// 用布局填充器从xml资源中实例化一个view对象
		view = inflater.inflate(R.layout.fragment_thp, container, false);
		initView(view);
		// Shown before the worker starts so that it covers the whole query time. mHandler
		// dismisses it once the data is set.
		startProgressDialog();
		initData();
		
		return view;
	}

	private void initData() {
		// Read here, on the main thread: the worker may still run after the fragment is detached.
		final String now = getString(R.string.now);
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				int is;
				int i = 0;
				double humresult ;
				double tempresult ;
				Calendar rightNow = Calendar.getInstance();
				rightNow.setTime(new Date());
				// Only the date moves back one day, and the hour of day is kept. At 14:20, HHHH is
				// "14", so the first loop covers yesterday's hours 14 to 23.
				rightNow.add(Calendar.DATE, -1);// 日期减1
				String HHHH = Time.dateToString(rightNow.getTime(), "HH");
				String data = Time.dateToString(rightNow.getTime(), "dd");
				String MMMM = Time.dateToString(rightNow.getTime(), "MM");
				String yyyyy = Time.dateToString(rightNow.getTime(), "yyyy");
				// x is measured from the start hour, so at 14:20 yesterday's hours 14 to 23 map to
				// x 0 to 9. Hours below 10 are queried and labelled with a leading zero, such as
				// "09".
				for (i = Stringtotype.stringToInt(HHHH); i < 24; i++) {
					if (i < 10) {
						humresult = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?",yyyyy,MMMM,data,"0"+i+"",Zigbee_thp.zigbeemac).average(MessageModle.class,"Humidity");
						tempresult = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?",yyyyy,MMMM,data,"0"+i+"",Zigbee_thp.zigbeemac).average(MessageModle.class,"Temperatureor");
						thmpValues.add(new AxisValue(i - Stringtotype.stringToInt(HHHH)).setLabel("0" + i));
						humValues.add(new AxisValue(i - Stringtotype.stringToInt(HHHH)).setLabel("0" + i));
					}else{
						humresult = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?",yyyyy,MMMM,data,i+"",Zigbee_thp.zigbeemac).average(MessageModle.class,"Humidity");
						tempresult = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?",yyyyy,MMMM,data,i+"",Zigbee_thp.zigbeemac).average(MessageModle.class,"Temperatureor");
						thmpValues.add(new AxisValue(i - Stringtotype.stringToInt(HHHH)).setLabel(i + ""));
						humValues.add(new AxisValue(i - Stringtotype.stringToInt(HHHH)).setLabel(i + ""));
					}
					// The double average is turned into a float by formatting it as text and
					// parsing it back.
					thmpPvalues.add(new PointValue(i - Stringtotype.stringToInt(HHHH), Float.parseFloat(String.valueOf(tempresult))));
					
					humPvalues.add(new PointValue(i - Stringtotype.stringToInt(HHHH), Float.parseFloat(String.valueOf(humresult))));
				}
				is = 24 - Stringtotype.stringToInt(HHHH);
				// Today's date fields come from a new Date, separate from the rightNow used for
				// yesterday.
				String newHH = Time.dateToString(new Date(), "HH");
				String newdata = Time.dateToString(new Date(), "dd");
				String newMM = Time.dateToString(new Date(), "MM");
				String newyyy = Time.dateToString(new Date(), "yyyy");
				for (i = 0; i <= Stringtotype.stringToInt(newHH); i++) {
					if (i < 10) {
						humresult = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?",newyyy,newMM,newdata,0+""+i+"",Zigbee_thp.zigbeemac).average(MessageModle.class,"Humidity");
						tempresult = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?",newyyy,newMM,newdata,0+""+i+"",Zigbee_thp.zigbeemac).average(MessageModle.class,"Temperatureor");
					} else {
						humresult = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?",newyyy,newMM,newdata,i+"",Zigbee_thp.zigbeemac).average(MessageModle.class,"Humidity");
						tempresult = DataSupport.where("year == ? and month == ? and day == ? and HH == ? and Zigbeemac == ?",newyyy,newMM,newdata,i+"",Zigbee_thp.zigbeemac).average(MessageModle.class,"Temperatureor");
					}
					// The current hour is labelled with the localized "now" text instead of its
					// number.
					if (i == Stringtotype.stringToInt(newHH)) {
						thmpValues.add(new AxisValue(i + is).setLabel(now));
						humValues.add(new AxisValue(i + is).setLabel(now));
						// 当前小时无记录时使用实时读数
						if (tempresult == 0) {
						thmpPvalues.add(new PointValue(i+ is,Stringtotype.stringToFloat(Zigbee_thp.temperature)));
						}else {
						thmpPvalues.add(new PointValue(i + is,Float.parseFloat(String.valueOf(tempresult))));
						}
						if (humresult == 0) {
						humPvalues.add(new PointValue(i + is,Stringtotype.stringToFloat(Zigbee_thp.humidity)));
						}else{
						humPvalues.add(new PointValue(i + is,Float.parseFloat(String.valueOf(humresult))));
						}
					} else {
						if (i < 10) {
							thmpValues.add(new AxisValue(i + is).setLabel("0" + i));
							humValues.add(new AxisValue(i + is).setLabel("0" + i));
						} else {
							thmpValues.add(new AxisValue(i +is).setLabel(i+""));
							humValues.add(new AxisValue(i +is).setLabel(i+""));
						}
						thmpPvalues.add(new PointValue(i + is, Float.parseFloat(String.valueOf(tempresult))));
						humPvalues.add(new PointValue(i + is,Float.parseFloat(String.valueOf(humresult))));
					}
				}
				// Sent only after both loops have filled every list. mHandler reads the lists in
				// setdata.
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		});thread.start();
	}

	private void setdata() {

		// Labels are drawn only for the point the user selects, which setValueSelectionEnabled
		// enables below.
		Line line = new Line(thmpPvalues);
		line.setFilled(true);
		line.setHasLabels(true);
		line.setHasLabelsOnlyForSelected(true);
		line.setHasLines(true);
		line.setHasPoints(true);
		line.setPointRadius(3);
		line.setColor(getResources().getColor(
				R.color.fbutton_color_emerald));

		List<Line> lines = new ArrayList<Line>();
		lines.add(line);
		temperatureData = new LineChartData(lines);
		
		temperatureData.setAxisXBottom(new Axis(thmpValues).setHasLines(false)
				.setTextColor(getResources().getColor(R.color.done_text_color_normal)).setMaxLabelChars(3));
		temperatureData.setAxisYLeft(new Axis().setHasLines(false).setTextColor(getResources().getColor(R.color.done_text_color_normal)));
		temperatureChart.setLineChartData(temperatureData);
		temperatureChart.setViewportCalculationEnabled(true);
		temperatureChart.setValueSelectionEnabled(true);
		// Viewport takes left, top, right, bottom, so x runs from 0 to 24 and y from 0 to 100.
		// With HORIZONTAL zoom, only the hour axis can be zoomed.
		Viewport v = new Viewport(0, 100, 24, 0);
		temperatureChart.setMaximumViewport(v);
		temperatureChart.setCurrentViewport(v);
		temperatureChart.setZoomType(ZoomType.HORIZONTAL);
		

		// 湿度设置
		Line humline = new Line(humPvalues);
		humline.setFilled(true);
		humline.setHasLabels(true);
		humline.setHasLabelsOnlyForSelected(true);
		humline.setHasLines(true);
		humline.setHasPoints(true);
		humline.setPointRadius(3);
		humline.setColor(getResources().getColor(R.color.dark_blue));
		List<Line> humlines = new ArrayList<Line>();
		humlines.add(humline);
		humidityData = new LineChartData(humlines);
		// Unlike the temperature axis, this bottom axis does not call setHasLines(false).
		humidityData.setAxisXBottom(new Axis(humValues).setTextColor(getResources().getColor(R.color.done_text_color_normal)).setMaxLabelChars(3));
		humidityData.setAxisYLeft(new Axis().setHasLines(false).setTextColor(getResources().getColor(R.color.done_text_color_normal)));
		humidityChart.setLineChartData(humidityData);
		humidityChart.setViewportCalculationEnabled(true);
		humidityChart.setValueSelectionEnabled(true);
		Viewport humv = new Viewport(0, 100, 24, 0);
		humidityChart.setMaximumViewport(humv);
		humidityChart.setCurrentViewport(humv);
		humidityChart.setZoomType(ZoomType.HORIZONTAL);

	}

	/**
	 * The dotted legend lines use the same colors as their chart lines. The titles get a unit
	 * suffix for Celsius and percent.
	 */
	private void initView(View view) {
		temperatureChart = (LineChartView) view.findViewById(R.id.temperature_chart);
		humidityChart = (LineChartView) view.findViewById(R.id.humidity_chart);
		tempdotted = (DottedLine) view.findViewById(R.id.tempdotted);
		humpdotted = (DottedLine) view.findViewById(R.id.humpdotted);
		tempdotted.setColor(getResources().getColor(R.color.fbutton_color_emerald));
		humpdotted.setColor(getResources().getColor(R.color.dark_blue));
		TextView hum = (TextView) view.findViewById(R.id.hum);
		TextView tmp = (TextView) view.findViewById(R.id.tmp);
		tmp.setText(getResources().getString(R.string.Temperature)+"°C");
		hum.setText(getResources().getString(R.string.Humidity)+"％");

	}

}
