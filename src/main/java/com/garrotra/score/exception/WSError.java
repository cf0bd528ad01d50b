package com.garrotra.score.exception;

import com.garrotra.score.utils.Utils;

/**
 * 
 * <p>
 * Title WS错误
 * </p>
 * <p>
 * Description 封装WS的异常
 * </p>
 */
public final class WSError extends Throwable {

	/**
	 * 实现序列化Implements:Serializable
	 */
	private static final long serialVersionUID = 1L;

	
	 /**
	  * This form writes nothing to local storage.
	  */
	 public WSError(){

	 }

	 /**
	  * Building the error writes e to local storage at once. e is kept as the cause.
	  */
	 public WSError(Exception e){
		super(e);
		Thread thread = Thread.currentThread();
		Utils.writeErrorInfoToLocal(thread, e);
	 }
}
