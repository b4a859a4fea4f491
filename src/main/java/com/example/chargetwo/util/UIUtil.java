/*
 * Sends toasts and progress dialogs to the main thread. toastShort posts the work and returns at
 * once. showProgress called from a worker thread blocks until the main thread has built and shown
 * the dialog, so the caller gets the live dialog back. Both paths decide by comparing the current
 * Looper with the main Looper.
 */
package com.example.chargetwo.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.example.chargetwo.application.MyApplication;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 界面工具：提示与进度框，任何线程都可调用，界面操作都在主线程执行。
 */
public class UIUtil {

	/** 短提示 */
	public static void toastShort(final String msg) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MyApplication.get(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 在当前界面显示进度框 */
	public static ProgressDialog showProgress(String msg) {
		return showProgress(msg, MyApplication.currentAcivity);
	}

	/** 显示进度框；在子线程调用时到主线程创建并等它显示出来 */
	public static ProgressDialog showProgress(String msg, Context context) {
		ShowTask create = new ShowTask(msg, context);
		// On the main thread the dialog is built directly, because posting the task and then
		// waiting with get() here would block the very thread that must run it.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return create.call();
		}
		FutureTask<ProgressDialog> task = new FutureTask<ProgressDialog>(create);
		new Handler(Looper.getMainLooper()).post(task);
		try {
			// Blocks this worker until ShowTask has run on the main thread. A failure there
			// arrives as an ExecutionException and is rethrown unchecked.
			return task.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 关闭进度框 */
	public static void dismiss(ProgressDialog pd) {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	/** 在主线程创建并显示进度框 */
	private static class ShowTask implements Callable<ProgressDialog> {
		private String msg;
		private Context context;

		ShowTask(String msg, Context context) {
			this.msg = msg;
			this.context = context;
		}

		@Override
		public ProgressDialog call() {
			ProgressDialog pd = new ProgressDialog(context);
			pd.setMessage(msg);
			pd.show();
			return pd;
		}
	}
}
