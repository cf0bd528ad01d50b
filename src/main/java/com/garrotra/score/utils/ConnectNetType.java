package com.garrotra.score.utils;

/**
 * 网络接入点类型
 *
 */
public enum ConnectNetType {
	/** 无线网络 */
	WIFI,
	/** 其它移动接入点 */
	MOBILE,
	/** 中国移动通用接入点 */
	CMNET,
	/** 中国移动Wap接入点 */
	CMWAP
}
