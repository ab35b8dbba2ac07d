/*
 * Draws an on/off slide switch from three bitmaps and turns touches into state changes. The on
 * background comes from a skin table, indexed by a value saved in shared preferences; the off
 * background and the knob are fixed drawables. A press inside the background starts a slide.
 * Lifting the finger sets the state by which half of the background it lands in. A registered
 * OnChangedListener is told only when the state actually flips. Every handled touch requests a
 * redraw, and onDraw places the knob from the press position or from the current state.
 */
package com.brirevel.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calterel.R;
import com.brirevel.view.SystemSetting;

/*******************************************************************************
 * 定义一个自定义控件....................
 */
public class SlidButton extends View implements View.OnTouchListener {

	private Context context;
	private boolean nowChoose = false;// 记录当前按钮是否打开,true为打开,false为关闭
	private boolean onSlip = false;// 记录用户是否在滑动的变量
	private float downX, nowX;// 按下时的x,当前的x,

	private Rect btn_on, btn_off;// 打开和关闭状态下,游标的Rect

	private Bitmap bg_on, bg_off, slip_btn;// 打开,关闭,游标的图片

	private boolean isChgLsnOn = false;
	private OnChangedListener changedLis;
   private SharedPreferences sp ;
   private int skin_id = 0 ; 
	public SlidButton(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * 初始化绘图资源
	 * */
	private void init() {
		sp = context.getSharedPreferences("loginSp", 0);
		// The saved skin index selects the entry in SystemSetting.SKIN_tog, and defaults to 0 when
		// nothing has been saved.
		skin_id = sp.getInt("pifu_id", 0);
		bg_on = BitmapFactory.decodeResource(getResources(),SystemSetting.SKIN_tog[skin_id]);
		bg_off = BitmapFactory.decodeResource(getResources(),
				R.drawable.background_green);
		slip_btn = BitmapFactory.decodeResource(getResources(),
				R.drawable.background_darkgray);
		btn_on = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
		// btn_off starts at the full background width, which is past the allowed range, so
		// onDraw's clamp moves the knob to the right end when the switch is on.
		btn_off = new Rect(bg_off.getWidth(), 0, bg_off.getWidth(),
				slip_btn.getHeight());

		this.setOnTouchListener(this);
	}

	/**
	 * Does not call invalidate, so the new state appears only on the next draw.
	 */
	public void setswitchstate(boolean state) {
		this.nowChoose = state;
	}

	public boolean getswitchstate() {
		return nowChoose;
	}

	/**
	 * 重绘事件响应函数........................
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x;// 设置游标的x
		Matrix m = new Matrix();
		Paint p = new Paint();

		if (nowChoose)// 根据当前的开关状态,画不同的背景
		{
			canvas.drawBitmap(bg_on, m, p);
		} else {
			canvas.drawBitmap(bg_off, m, p);// 同上
		}
		if (onSlip)// 判断是否是按下状态
		{
			if (nowX >= bg_on.getWidth())// 这里是分小球在ON按钮上时,是否滑动出右边南框
				x = bg_on.getWidth() - slip_btn.getWidth() / 2;
			else
				x = nowX - slip_btn.getWidth() / 2;
		} else {

			if (nowChoose)// 根据现在的开关状态设置游标的位置
				x = btn_off.left;
			else
				x = btn_on.left;

		}

		// Keeps the knob inside the background. Example with a 100 px background and a 40 px knob:
		// the on state gives x 100, clamped to 60; a press at 10 gives x -10, clamped to 0.
		if (x < 0)
			x = 0;
		else if (x > bg_on.getWidth() - slip_btn.getWidth())
			x = bg_on.getWidth() - slip_btn.getWidth();// 对 游标位置进行异常判断.......
		canvas.drawBitmap(slip_btn, x, 0, p);// 画出游标

	}

	/**
	 * 触屏事件..................................
	 */

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// 判断按下.滑动,拿起.................
		switch (event.getAction()) {
		// nowX is not updated on move, so while the finger is down the knob stays centred on the
		// press point.
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_DOWN:
			// A press to the right of or below the background returns false before onSlip is set,
			// so it starts no slide and requests no redraw.
			if (event.getX() > bg_on.getWidth()
					|| event.getY() > bg_on.getHeight())
				return false;
			onSlip = true;
			downX = event.getX();
			nowX = downX;
			break;
		case MotionEvent.ACTION_UP:
			onSlip = false;
			boolean lastChoose = nowChoose;
			// Only the lift position counts. With a 100 px background, lifting at x 50 or more
			// turns the switch on and lifting below 50 turns it off.
			if (event.getX() >= (bg_on.getWidth() / 2))// 滑动到状态ON
				nowChoose = true;
			else
				nowChoose = false;
			if (isChgLsnOn && (lastChoose != nowChoose)) {
				changedLis.OnChanged(nowChoose);
			}
			break;
		default:
			break;

		}
		invalidate();

		return true;
	}

	/**
	 * 为switchButton设置变化监听器..............
	 **/
	public void SetOnChangedListener(OnChangedListener l) {
		isChgLsnOn = true;
		changedLis = l;
	}

	/**
	 * 变化监听器接口..........................
	 **/
	public interface OnChangedListener {
		abstract void OnChanged(boolean CheckState);
	}

}
