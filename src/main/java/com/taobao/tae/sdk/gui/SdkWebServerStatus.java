package com.taobao.tae.sdk.gui;

/**
 * Status of Tae Sdk Web Server Service
 */
public enum SdkWebServerStatus {

	/**
	 * starting
	 */
	STARTING,
	/**
	 * started
	 */
	STARTED,
	/**
	 * stopping
	 */
	STOPPING,
	/**
	 * stopped
	 */
	STOPPED

}
