package com.taobao.commons.io;

import com.taobao.commons.annotation.ReadOnly;

import java.io.File;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * 消息注册接口
 */
public interface FileChangeNotificationListenerRegister {

	/**
	 * 绑定消息
	 * 
	 * @param targetFile
	 *            目标文件
	 * @param listener
	 *            绑定监听器
	 */
	public void register(File targetFile, FileChangeNotificationListener listener);

	/**
	 * 注销消息
	 * 
	 * @param targetFile
	 *            目标文件
	 * @param listener
	 *            绑定监听器
	 */
	public void unregister(File targetFile, FileChangeNotificationListener listener);

	/**
	 * 获得绑定的消息监听器列表，是只读的
	 * 
	 * @param targetFile
	 *            目标文件
	 * @return 绑定的消息监听器列表
	 */
	@Nonnull
	@ReadOnly
	public List<FileChangeNotificationListener> getListenersList(File targetFile);
}
