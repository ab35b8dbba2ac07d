/*
 * Never shows a layout of its own. onCreate syncs the feedback agent, opens the SDK's screen and
 * finishes at once, so going back from that screen skips this one.
 */
package com.garbeno;

import android.os.Bundle;

import com.umeng.fb.FeedbackAgent;

import main.java.me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 意见反馈：交给反馈 SDK 的界面去写和发送，本界面打开它后就关闭。
 */
public class FeedBackactivity extends SwipeBackActivity {

	private FeedbackAgent fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fb = new FeedbackAgent(this);
		fb.sync();
		fb.startFeedbackActivity();
		finish();
	}
}
