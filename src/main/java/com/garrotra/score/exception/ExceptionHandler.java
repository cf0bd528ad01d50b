/*
 * Handles exceptions that no other code caught. It records the error through Utils, shows a toast
 * on the main thread and opens LoginActivity. If the failing thread is the main thread, it then
 * ends the process.
 */
package com.garrotra.score.exception;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garrotra.score.utils.Utils;
import com.garrotra.score.view.LoginActivity;

/**
 * 
 * <p>
 * Title 捕捉未处理异常
 * </p>
 * <p>
 * Description 报捉未处理的内部异常信息，并写入本地。
 * </p>
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler{

	/**
	 * 上下文引用
	 */
	private Context ctx;

	public ExceptionHandler(Context ctx){  
		this.ctx = ctx;  
	} 

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Recording the error and starting the login intent come before any process kill, so both
		// run while the process is still alive.
		writeUnCatchExceptionInfoToLocal(thread, ex);
		// 主线程已停止：结束进程，登陆页面在新进程中打开
		if (thread == Looper.getMainLooper().getThread()) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * 写未捕获异常的错误信息到本地
	 */
	private void writeUnCatchExceptionInfoToLocal(Thread thread,
			Throwable ex) {
		//将异常信息写入本地
		Utils.writeErrorInfoToLocal(thread, ex);
		//返回登陆页面
		// 出错的线程可能没有Looper，提示交给主线程显示
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(ctx, "程序遇到不可预知的异常,请重新登陆！", Toast.LENGTH_LONG).show();
			}
		});
		Intent intent = new Intent(ctx, LoginActivity.class);
		// NEW_TASK lets startActivity work from a context that is not an Activity; CLEAR_TOP
		// removes any activities above an existing LoginActivity in its task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);  
		ctx.startActivity(intent); 
	}
}
