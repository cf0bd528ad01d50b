/*
 * Holds the table and column names for the resources table, plus parseCursor, which maps the
 * cursor's current row onto a new Resources. Each value is fetched by column name rather than by
 * position, so the order inside TABLE_COLUMNS does not matter for parsing. Every name read below
 * must still be present in the query result. A null or empty cursor gives null and an error log.
 */
package com.garrotra.score.db;

import android.database.Cursor;
import android.util.Log;

import com.garrotra.score.Application;
import com.garrotra.score.pojo.Resources;

/**
 * 
 * <p>
 * Title 资源实体类的表
 * </p>
 * <p>
 * Description 资源实体类的table的常量
 * </p>
 */
public class ResourcesTable {

	/**
	 * 默认的id
	 */
	public static final String _ID = "_id";

	/**
	 * 默认表名
	 */
	public static final String TABLE_NAME = "resources";

	/**
	 * 表默认最大的行数
	 */
	public static final int MAX_ROW_NUM = 100;

	/**
	 * 资源的id
	 */
	public static final String RESOURCE_ID = "ResourceId";

	/**
	 * 资源的父级id
	 */
	public static final String FATHER_ID = "fatherId";

	/**
	 * 资源的缩略图路径
	 */
	public static final String RESOURCE_THUMB_SRC = "ResourceThumbSrc";

	/**
	 * 资源原图路径
	 */
	public static final String RESOURCE_SRC = "ResourceSrc";
	
	/**
	 * 资源的类型
	 */
	public static final String RESOURCE_TYPE = "ResourceType";
	
	/**
	 * 资源的MIME类型
	 */
	public static final String MIME_TYPE = "MIMEType";

	/**
	 * 默认的创建时间
	 */
	public static final String CREATE_TIME = "createTime";

	/**
	 * 默认的编辑时间
	 */
	public static final String EDIT_TIME = "editTime";

	/**
	* 默认的表的字段
	*/
	public static final String[] TABLE_COLUMNS = { _ID, RESOURCE_ID, FATHER_ID,
			RESOURCE_THUMB_SRC, RESOURCE_SRC,RESOURCE_TYPE,MIME_TYPE , CREATE_TIME, EDIT_TIME };

	/**
	 * 将cursor转化为资源实体类
	 * @param cursor
	 * @param resources
	 * @return
	 */
	public static Resources parseCursor(Cursor cursor, Resources resources) {
		resources = null;
		// A count of 0 covers a query that matched nothing, so an empty result returns null
		// instead of a blank object.
		if (cursor != null && cursor.getCount() != 0) {
			// Only an untouched cursor (position -1) is moved; callers stepping through rows keep
			// their own position.
			if (-1 == cursor.getPosition()) {
				cursor.moveToFirst();
			}
			resources = new Resources();
			resources.setResourceId(cursor.getInt(cursor
					.getColumnIndex(RESOURCE_ID)));
			resources.setFatherId(cursor.getInt(cursor
					.getColumnIndex(FATHER_ID)));
			// The thumbnail and full source paths are copied as strings, with no check that the
			// files exist.
			resources.setResourceThumbSrc(cursor.getString(cursor
					.getColumnIndex(RESOURCE_THUMB_SRC)));
			resources.setResourceSrc(cursor.getString(cursor
					.getColumnIndex(RESOURCE_SRC)));
			resources.setResourceType(cursor.getInt(cursor.getColumnIndex(RESOURCE_TYPE)));
			// MIMEType is read with getInt and stored as an int, as is ResourceType above, so in
			// this model both are numeric codes rather than text.
			resources.setMimetype(cursor.getInt(cursor.getColumnIndex(MIME_TYPE)));
			resources.setCreateTime(cursor.getString(cursor
					.getColumnIndex(CREATE_TIME)));
			resources.setEditTime(cursor.getString(cursor
					.getColumnIndex(EDIT_TIME)));

		} else {
			Log.e(Application.TAG,
					"Cann't parse Cursor, bacause cursor is null or empty.");
		}
		return resources;
	}
}
