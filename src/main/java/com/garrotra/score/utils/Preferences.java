package com.garrotra.score.utils;

/**
 * 程序配置常量
 *
 */
public class Preferences {

	/**
	 * 数据库文件名
	 */
	public static final String DB_NAME = "score.db";

	/**
	 * 数据库文件的完整路径(程序自己的数据库目录)，由GlobalData.checkDataBase()设定
	 */
	public static String DB_FULL_PATH;
}
