/*
 * Turns uncaught exceptions into calls to a handler instead of ending the process. Only the first
 * install registers a default uncaught-exception handler. That handler reads the current static
 * ExceptionHandler at each throwable and skips QuitCockroachException. On the main looper's thread
 * it then re-enters Looper.loop() in a loop, so the main thread keeps dispatching messages and
 * each later throwable there also reaches the handler.
 */
package com.garbeno.util;

import android.os.Looper;

/**
 * 未捕获的异常不再使应用退出，而是交给安装时给出的 ExceptionHandler 处理。
 */
public final class Cockroach {

	public interface ExceptionHandler {
		void handlerException(Thread thread, Throwable throwable);
	}

	private static ExceptionHandler sExceptionHandler;
	private static boolean sInstalled = false;

	private Cockroach() {
	}

	/**
	 * 安装一次；之后线程里未捕获的异常都交给 exceptionHandler，主线程随后继续处理消息。
	 * QuitCockroachException 表示有意退出，不交给它。
	 */
	public static synchronized void install(ExceptionHandler exceptionHandler) {
		// Assigned before the sInstalled check, so each later call swaps the handler that the
		// registered one reads.
		sExceptionHandler = exceptionHandler;
		if (sInstalled) {
			return;
		}
		sInstalled = true;
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				if (e instanceof QuitCockroachException) {
					return;
				}
				ExceptionHandler handler = sExceptionHandler;
				if (handler != null) {
					handler.handlerException(t, e);
				}
				// 主线程的消息循环已随异常结束：在这里重新进入，之后的异常同样交给 handler，应用不会卡死
				while (t == Looper.getMainLooper().getThread()) {
					try {
						Looper.loop();
					} catch (QuitCockroachException quit) {
						return;
					} catch (Throwable next) {
						handler = sExceptionHandler;
						if (handler != null) {
							handler.handlerException(t, next);
						}
					}
				}
			}
		});
	}
}
