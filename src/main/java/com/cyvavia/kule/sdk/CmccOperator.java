/*
 * Callback hook that LoginThread runs after a successful login.
 */
package com.cyvavia.kule.sdk;

public interface CmccOperator {
	
	/**
	 * 执行完成登录操作后，可以进行的操作
	 */
	void doOperation();

}
