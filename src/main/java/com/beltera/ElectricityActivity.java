/*
 * Shows one device's monthly electricity use as a line chart, with total, maximum and minimum
 * readings, and a cost computed from a unit price the user types in. onCreate wires the views in
 * initView, then initEvent starts an asynchronous GET for the MAC passed in the "device-mac"
 * intent extra. The response callbacks parse the JSON with parserResponse and post the resulting
 * Bundle to the handler, which updates the views on the main thread. Message 1 carries parsed
 * data, and message 2 shows an error dialog whose confirm button repeats the request. The price
 * and the chosen currency persist in the "money" preferences, and energys carries the last total
 * from the handler to the submit button.
 */
package com.beltera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calterel.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.jiongbull.jlog.JLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.btn.FButton;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.dialog.DialogTips;
import com.evtera.CloseActivityClass;

import java.util.ArrayList;
import java.util.HashMap;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;

public class ElectricityActivity extends SwipeBackActivity {
	private Context context;
	private ArrayList<HashMap<String, Object>> getlist;
	private ArrayList<HashMap<String, Object>> listdata;
	private LineChart chart;
	private ImageButton more_gray_img;
	private TextView texttotalonl,texttotal;
	AsyncHttpClient client;
	private CustomProgressDialog progressDialog = null;
	private ArrayList<String> strs;
	private EditText  inputspend;
	private FButton  buttonsubmit;
	private SharedPreferences sp;
	private TextView allspend;
	/**
	 * Last parsed total energy. It stays 0 until a response parses, so pressing submit before then
	 * shows a cost of 0.
	 */
	float energys=0.0f;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electricity);
		// Registers this activity in the list held by CloseActivityClass.
		CloseActivityClass.activityList.add(this);
		this.context = this;
		// initView must run first: initEvent attaches a listener to more_gray_img, and the handler
		// writes to the text views and chart it looks up.
		initView();
		initEvent();
		initTheme();
		
	}
	private void initTheme(){
        // The translucent status flag is only requested on API 19 and above, where
        // FLAG_TRANSLUCENT_STATUS exists.
        if(Build.VERSION.SDK_INT>18) {
        	setTranslucentStatus(true);
        }
        setEdgeFromLeft();
        setOverrideExitAniamtion(false);
    }

	// 设置全屏效果
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	/**
	 * Created when the activity is constructed, so it is bound to the main looper and
	 * handleMessage can touch views. The HTTP callbacks only post messages here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 1: {
					stopProgressDialog();
					// If parserResponse returned null, or the energy field was absent or null, the
					// message carries no list, so this branch leaves the views unchanged after
					// closing the progress dialog.
					getlist = ( ArrayList<HashMap<String, Object>>) msg.getData().getSerializable("list");
					if (getlist != null) {
						String energy= msg.getData().getString("energy");
						if (listdata != null) {
							listdata.clear();
						}
						listdata.addAll(getlist);
						ArrayList<String> XAxisShowLable = new ArrayList<String>();
						ArrayList<Entry> YAxisShowLable = new ArrayList<Entry>();
						 // Min and max keep the server's original strings, so the labels show the
						 // value exactly as received. For example, powers "3.2", "5.0" and "1.1"
						 // give max "5.0" and min "1.1".
						 String minkwm = null;
						 String maxkwm = null;
						for (int i = 0; i < listdata.size(); i++) {
							String month = listdata.get(i).get("year").toString()+"/"+listdata.get(i).get("month").toString();
							XAxisShowLable.add(month);
							float sourceF =Float.parseFloat(listdata.get(i).get("power").toString());
							// The x value of each entry is its list index, which pairs it with the
							// label at the same position in XAxisShowLable.
							YAxisShowLable.add(new Entry(sourceF, i));
							if (maxkwm == null || sourceF > Float.parseFloat(maxkwm)) maxkwm = listdata.get(i).get("power").toString();
							if (minkwm == null || sourceF < Float.parseFloat(minkwm)) minkwm = listdata.get(i).get("power").toString();
							System.out.println("month:" + listdata.get(i).get("month").toString()
									+ "    power:" + listdata.get(i).get("power").toString()+"    year:" + listdata.get(i).get("year").toString());
						}
						texttotal.setText(getResources().getString(R.string.Total)+":"+energy +"\n");
						texttotalonl.setText("\n"+getResources().getString(R.string.MAXTotal)+":"+maxkwm+"\n"+getResources().getString(R.string.MINTotal)+":"+minkwm);
						setLineChart(chart);
						loadLineChartData(chart, YAxisShowLable, XAxisShowLable);
						String textinputspend = inputspend.getText().toString();
						// energys is assigned before the price is parsed, so a valid total is kept
						// even when the price text is not a number. Either parse failing leaves
						// the cost label as it was; for example, price 0.5 and energy "12.4" show
						// 6.2.
						try {
							 energys=Float.parseFloat(energy);
							float floatinputspend=Float.parseFloat(textinputspend);
							float totalcost= floatinputspend*energys ;
							allspend.setText(getResources().getString(R.string.totalcost)+(totalcost));
						} catch (NumberFormatException e) {
						}
					}
			}
				break;
			case 2:
					stopProgressDialog();
					// The confirm listener restarts the progress dialog and repeats the initEvent
					// request, so every failure can be retried indefinitely through this same
					// handler.
					DialogTips dialog = new DialogTips(ElectricityActivity.this,getResources().getString(R.string.tips),getResources().getString(R.string.load_error),getResources().getString(R.string.ok), true, true);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int userId) {
							startProgressDialog(getResources().getString(R.string.loading));
							String macs = getIntent().getExtras().getString("device-mac");
							client = new AsyncHttpClient();
							client.get("http://web.plug-server.example/CommSocket/rest/powerStatistics?devMac="+ macs+ "&sip=203.0.113.10", new TextHttpResponseHandler() {				
								@Override
								public void onSuccess(int statusCode,Header[] headers, String responseString) {
									
									JLog.json(responseString);
					    			Message message=handler.obtainMessage();
					    			Bundle responsebundle = parserResponse(responseString);
									message.what = 1;
									message.setData(responsebundle);
									handler.sendMessage(message);
								}								
								@Override
								public void onFailure(int statusCode,Header[] headers, String responseString,Throwable throwable) {
									JLog.e(statusCode + "获取电量失败：" + responseString);
									Message message=new Message();
									message.what = 2;
									handler.sendMessage(message);
								}
							});
						}
					});dialog.show();
					break;
			}
		}
	};
	/**
	 * Returns null when the text is not a JSON object or when any list item lacks year, month or
	 * power. Returns a bundle with null energy and null list when "energy" is missing or JSON
	 * null. Otherwise it puts the energy string and a list of maps whose year, month and power
	 * values are all strings.
	 */
	public Bundle parserResponse(String response) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Bundle bundle = new Bundle();
		JsonParser parser = new JsonParser();
		JsonObject root;
		try {
			root = parser.parse(response).getAsJsonObject();
		} catch (RuntimeException e) {
			return null;
		}
		JsonElement object = root.get("energy");
		if (object == null || object.isJsonNull()) {
			bundle.putString("energy", null);
			bundle.putSerializable("list", null);
		} else {
			String energy = root.get("energy").getAsString();
			try{
				JsonArray jsonArray = root.get("list").getAsJsonArray();
				if(jsonArray!=null && jsonArray.size()>0){
				}
				for(int i=0; i<jsonArray.size();i++){
					HashMap<String, Object> item = new HashMap<String, Object>();
					JsonObject items=jsonArray.get(i).getAsJsonObject();
					item.put("year", items.get("year").getAsString());
					item.put("month", items.get("month").getAsString());
					item.put("power", items.get("power").getAsString());
					list.add(item);
	
				}
				bundle.putString("energy", energy);
				bundle.putSerializable("list", list);
			}catch(Exception e){
				bundle = null;
			}
		}
		return bundle;
	}
	/**
	 * 启动进度条
	 */
	private void startProgressDialog(String message) {
		// The message is set only when the dialog is created. stopProgressDialog nulls the field,
		// so the next start builds a new dialog with the new message.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	/**
	 * 停止进度条
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	private void initEvent() {	
		// Requires the launching intent to carry extras that include "device-mac".
		String macs = getIntent().getExtras().getString("device-mac");
		strs = new ArrayList<String>();
		strs.add(macs);
		startProgressDialog(getResources().getString(R.string.loading));
		client = new AsyncHttpClient();
		
		client.get("http://web.plug-server.example/CommSocket/rest/powerStatistics?devMac="+ macs+ "&sip=203.0.113.10", new TextHttpResponseHandler() {				
			@Override
			public void onSuccess(int statusCode,Header[] headers, String responseString) {
				
				JLog.json(responseString);
    			Message message=handler.obtainMessage();
    			Bundle responsebundle = parserResponse(responseString);
				message.what = 1;
				message.setData(responsebundle);
				handler.sendMessage(message);
			}								
			@Override
			public void onFailure(int statusCode,Header[] headers, String responseString,Throwable throwable) {
				JLog.e(statusCode + "获取电量失败：" + responseString);
				Message message=new Message();
				message.what = 2;
				handler.sendMessage(message);
			}
		});	
	// ACTION_DOWN swaps in the pressed image, and ACTION_UP closes the screen. Returning false
	// lets the button's own touch handling continue.
	more_gray_img.setOnTouchListener(new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				more_gray_img.setImageResource(R.drawable.top_back);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				finish();
				more_gray_img.setImageResource(R.drawable.top_back1);
			}
			return false;
		}
	});
}
	/**
	 * Keeps pinch and double-tap zoom, starts the left axis at 0, and hides the right axis labels
	 * and line so only the left scale shows.
	 */
	private void setLineChart(LineChart chart) {
		chart.setDescription(getResources().getString(R.string.date));
		chart.setDrawGridBackground(false);
		chart.setScaleEnabled(true);
		chart.setDoubleTapToZoomEnabled(true);

		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(false);
		xAxis.setSpaceBetweenLabels(1);

		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setTextColor(ColorTemplate.getHoloBlue());
		leftAxis.setAxisMinValue(0.00f);
		leftAxis.setDrawGridLines(true);

		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setDrawAxisLine(false);
		rightAxis.setDrawLabels(false);
	}

	/**
	 * Builds a single filled data set from the entries and binds it to the month labels. Each call
	 * replaces the chart's previous data, and then the x-axis animation replays.
	 */
	private void loadLineChartData(LineChart chart, ArrayList<Entry> YAxisLable, ArrayList<String> XAxisLable) {
		ArrayList<LineDataSet> allLinesList = new ArrayList<LineDataSet>();
		LineDataSet dataSet1 = new LineDataSet(YAxisLable, getResources().getString(R.string.u_v_l));
		dataSet1.setLineWidth(2.5f);
		dataSet1.setCircleSize(4.5f);
		int panel_extra_deep_color = Color.LTGRAY;
		
		dataSet1.setValueTextColor(panel_extra_deep_color);
		
		dataSet1.setHighLightColor(Color.RED);
		dataSet1.setDrawValues(true);
		dataSet1.setDrawCircles(true);
		dataSet1.setDrawFilled(true);
		allLinesList.add(dataSet1);
		LineData mChartData = new LineData(XAxisLable, allLinesList);
		chart.setData(mChartData);
		chart.animateX(1500);
	}

	private void initView() {
		chart = (LineChart) findViewById(R.id.elctricitychart);
		texttotal=(TextView) findViewById(R.id.texttotal);
		texttotalonl=(TextView) findViewById(R.id.texttotalonl);
		inputspend=(EditText) findViewById(R.id.inputspend);
		listdata = new ArrayList<HashMap<String, Object>>();
		more_gray_img = (ImageButton) findViewById(R.id.more_gray_img);
		 sp= getSharedPreferences("money", MODE_PRIVATE);
	       //读取数据
	       String iszigbee = sp.getString("totalcost", "0.5");
	       inputspend.setText(iszigbee);
	       inputspend=(EditText) findViewById(R.id.inputspend);
	       allspend =(TextView)  findViewById(R.id.allspend);
		buttonsubmit =(FButton) findViewById(R.id.buttonsubmit);
        ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(this);
        buttonsubmit.setButtonColor(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        buttonsubmit.setShadowEnabled(false);
		// Non-numeric input is ignored without saving. Otherwise the text is stored under
		// "totalcost" and the cost is recomputed against the last total, with commit writing
		// synchronously.
		buttonsubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String textinputspend = inputspend.getText().toString();
				float floatinputspend;
				try {
					floatinputspend=Float.parseFloat(textinputspend);
				} catch (NumberFormatException e) {
					return;
				}
				SharedPreferences.Editor editor = sp.edit();
		       editor.putString("totalcost",textinputspend);
		       editor.commit();
		       float totalcost= floatinputspend*energys ;
		       allspend.setText(getResources().getString(R.string.totalcost)+ (totalcost));
			}
		});
		
		 MaterialSpinner spinner = (MaterialSpinner) findViewById(R.id.spinner);
		 spinner.setTextColor(getResources().getColor(R.color.white));
			spinner.setBackgroundColor(ThemeUtils.changeTheme(currentTheme));
	        // Item indices follow this order, so the branches below map a stored code to its
	        // position. An unrecognized stored value leaves the spinner's default selection.
	        spinner.setItems("PLN", "EU", "USD","CHF","GBP");
	        String Price = sp.getString("Price", "PLN");
	        if( Price.equals("PLN"))
	        {
	            spinner.setSelectedIndex(0);
	        }
	        else if( Price.equals("EU"))
	        {
	            spinner.setSelectedIndex(1);
	        }
	        else if( Price.equals("USD"))
	        {
	            spinner.setSelectedIndex(2);
	        }
	        else if( Price.equals("CHF"))
	        {
	            spinner.setSelectedIndex(3);
	        }
	        else if( Price.equals("GBP"))
	        {
	            spinner.setSelectedIndex(4);
	        }
	       
	        // The chosen currency code is only persisted under "Price". The cost calculation in
	        // this file does not read it.
	        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

	            @Override
	            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
	                SharedPreferences.Editor editor = sp.edit();
	    		       editor.putString("Price",item);
	    		       editor.commit();
	            }
	        });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and consumes the event, so the superclass never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
