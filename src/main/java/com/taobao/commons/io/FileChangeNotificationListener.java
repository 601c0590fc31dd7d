/*
 * Receives created, deleted and modified events for a file; the register skips adding a listener
 * already present by equals and removes one by equals.
 */
package com.taobao.commons.io;

public interface FileChangeNotificationListener {
	/** 新建文件 */
	public void onCreated(FileChangeNotificationEvent event);

	/** 删除文件 */
	public void onDeleted(FileChangeNotificationEvent event);

	/** 修改文件 */
	public void onModified(FileChangeNotificationEvent event);

	/** 注意，实现类需要重写该函数 */
	@Override
	public int hashCode();

	/** 注意，实现类需要重写该函数，注册和注销时用它判断监听器是否相同 */
	@Override
	public boolean equals(Object thatObject);
}
