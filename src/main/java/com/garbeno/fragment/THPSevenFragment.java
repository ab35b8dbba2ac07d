/*
 * Shows two line charts of daily averages over the last seven days, one for temperature and one
 * for humidity, for the device whose address is in Zigbee_thp.zigbeemac. onCreateView binds the
 * views, shows a progress dialog and starts a worker thread. That thread runs fourteen LitePal
 * average queries and fills four shared lists, then posts message 1 to mHandler. On the main
 * thread the handler builds both charts from those lists and closes the dialog. The worker writes
 * the lists only before that message and setdata reads them only after it, so the message orders
 * the two.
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

public class THPSevenFragment extends Fragment {
    private LineChartView temperatureChart;
    private LineChartView humidityChart;
    private LineChartData temperatureData;
    private LineChartData humidityData;
    private View view;
    private DottedLine tempdotted, humpdotted;
    /**
     * Filled by the worker thread in initData with one entry per day, seven in each list: axis
     * labels and points for temperature, then the same pair for humidity.
     */
    final List<AxisValue> thmpValues = new ArrayList();
    final List<PointValue> thmpPvalues = new ArrayList();
    final List<AxisValue> humValues = new ArrayList();
    final List<PointValue> humPvalues = new ArrayList();
    private CustomProgressDialog progressDialog = null;

   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_thp, container, false);
        initView(view);
        startProgressDialog();
        initData();
        return view;
    }

    /**
     * Keeps the database queries off the main thread; the charts must not be built until mHandler
     * receives what == 1.
     */
    private void initData() {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                Calendar rightNow = Calendar.getInstance();
                // i counts days back from today, so i = 0 is today and i = 6 is six days ago.
                for (int i = 0; i < 7; i++) {
                    // Resets to now on each pass because add is relative; without this the offsets
                    // would pile up as 0, -1, -3, -6 and so on.
                    rightNow.setTime(new Date());
                    rightNow.add(Calendar.DAY_OF_MONTH, -i);
                    String year = Time.dateToString(rightNow.getTime(), "yyyy");
                    String month = Time.dateToString(rightNow.getTime(), "MM");
                    String day = Time.dateToString(rightNow.getTime(), "dd");
                    // Averages every MessageModle row of that calendar day for the current device,
                    // matching year, month and day against the zero-padded strings formatted
                    // above.
                    double humresult = DataSupport.where("year == ? and month == ? and day == ? and Zigbeemac == ?", year, month, day, Zigbee_thp.zigbeemac).average(MessageModle.class, "Humidity");
                    double tempresult = DataSupport.where("year == ? and month == ? and day == ? and Zigbeemac == ?", year, month, day, Zigbee_thp.zigbeemac).average(MessageModle.class, "Temperatureor");
                    // x = -(i - 6) = 6 - i puts today at x = 6 and the oldest day at x = 0, so the
                    // chart reads left to right in time although points are added newest first;
                    // the double becomes a float by way of its string form.
                    thmpPvalues.add(new PointValue(-(i - 6), Float.parseFloat(String.valueOf(tempresult))));
                    humPvalues.add(new PointValue(-(i - 6), Float.parseFloat(String.valueOf(humresult))));
                    // The label is month/day, such as 03/07, and sits at the same x as its point.
                    thmpValues.add(new AxisValue(-(i - 6)).setLabel(month + "/" + day));
                    humValues.add(new AxisValue(-(i - 6)).setLabel(month + "/" + day));
                }

                // Signals completion to the main thread, because setdata touches views and must
                // not run on this worker.
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        });
        thread.start();
    }

    /**
     * Creates the dialog on first use and keeps it until stopProgressDialog, which clears the
     * field so the next call builds a new one.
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

    /**
     * Created on the thread that constructs the fragment, so handleMessage, and setdata through
     * it, runs on that thread's looper.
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
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds one filled line per chart from the lists filled by initData, showing a value label
     * only for the tapped point.
     */
    private void setdata() {

        Line line = new Line(thmpPvalues);
        line.setFilled(true);
        line.setHasLabels(true);
        line.setHasLabelsOnlyForSelected(true);
        line.setHasLines(true);
        line.setHasPoints(true);
        line.setPointRadius(3);
        line.setColor(getResources().getColor(R.color.fbutton_color_emerald));
        List<Line> lines = new ArrayList<Line>();
        lines.add(line);
        temperatureData = new LineChartData(lines);
        temperatureData.setAxisXBottom(new Axis(thmpValues).setHasLines(false).setTextColor(getResources().getColor(R.color.done_text_color_normal)).setMaxLabelChars(3));
        temperatureData.setAxisYLeft(new Axis().setHasLines(false).setTextColor(getResources().getColor(R.color.done_text_color_normal)));
        temperatureChart.setLineChartData(temperatureData);
        temperatureChart.setViewportCalculationEnabled(true);
        temperatureChart.setValueSelectionEnabled(true);
        // Viewport(left 0, top 100, right 6, bottom 0) covers the x range 0..6 of the seven days
        // and fixes y at 0..100; using it as the maximum too keeps horizontal zoom and scroll
        // inside that window.
        final Viewport v = new Viewport(0f, 100f, 6f, 0f);
        temperatureChart.setMaximumViewport(v);
        temperatureChart.setCurrentViewport(v);
        temperatureChart.setZoomType(ZoomType.HORIZONTAL);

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
        // Unlike the temperature X axis, this one keeps its grid lines.
        humidityData.setAxisXBottom(new Axis(humValues).setTextColor(getResources().getColor(R.color.done_text_color_normal)).setMaxLabelChars(3));
        humidityData.setAxisYLeft(new Axis().setHasLines(false).setTextColor(getResources().getColor(R.color.done_text_color_normal)));
        humidityChart.setLineChartData(humidityData);
        humidityChart.setViewportCalculationEnabled(true);
        humidityChart.setValueSelectionEnabled(true);
        final Viewport humv = new Viewport(0f, 100f, 6f, 0f);
        humidityChart.setMaximumViewport(humv);
        humidityChart.setCurrentViewport(humv);
        humidityChart.setZoomType(ZoomType.HORIZONTAL);
    }

    private void initView(View view) {
        temperatureChart = (LineChartView) view.findViewById(R.id.temperature_chart);
        humidityChart = (LineChartView) view.findViewById(R.id.humidity_chart);
        tempdotted = (DottedLine) view.findViewById(R.id.tempdotted);
        humpdotted = (DottedLine) view.findViewById(R.id.humpdotted);
        // The legend colors match the chart lines set in setdata: emerald for temperature, dark
        // blue for humidity.
        tempdotted.setColor(getResources().getColor(R.color.fbutton_color_emerald));
        humpdotted.setColor(getResources().getColor(R.color.dark_blue));
        TextView hum = (TextView) view.findViewById(R.id.hum);
        TextView tmp = (TextView) view.findViewById(R.id.tmp);
        tmp.setText(getResources().getString(R.string.Temperature) + "°C");
        hum.setText(getResources().getString(R.string.Humidity) + "％");
    }
}
