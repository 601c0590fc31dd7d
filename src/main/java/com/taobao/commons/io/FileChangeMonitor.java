package com.taobao.commons.io;

import com.taobao.commons.annotation.ReadOnly;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * 文件改变监听器
 */
public interface FileChangeMonitor extends FileChangeNotificationListenerRegister {

	/**
	 * 开始监控文件
	 * 
	 * @return true-成功 false-已经开始，或没有监听文件
	 */
	public boolean start();

	/**
	 * 重新开始监控文件
	 * 
	 * @return 总是true
	 */
	public boolean restart();

	/**
	 * 停止监控文件
	 * 
	 * @return true-成功 false-已经停止，或没有监听文件
	 */
	public boolean stop();

	/**
	 * 设置扫描频率
	 * 
	 * @param interval
	 *            频率的时间数值
	 * @param timeUnit
	 *            频率的时间单位
	 */
	public void setInterval(long interval, TimeUnit timeUnit);

	/**
	 * 获取扫描频率
	 * 
	 * @param timeUnit
	 *            频率的时间单位
	 * @return 扫描频率
	 */
	public long getInterval(TimeUnit timeUnit);

	/**
	 * 是否已经开始
	 */
	public boolean isStarted();

	/**
	 * 是否已经停止
	 */
	public boolean isStoped();

	/**
	 * 增加监听文件
	 */
	public boolean addFile(File targetFile);

	/**
	 * 清除监听文件
	 */
	public boolean removeFile(File targetFile);

	/**
	 * 获得监听的文件列表
	 */
	@Nonnull
	@ReadOnly
	public Collection<File> getMonitoredFiles();

	/**
	 * 设置文件改变条件
	 * 
	 * @param fileChangeCriterion
	 *            自定义实现的文件改变条件
	 */
	public void setFileChangeCriterion(@Nullable FileChangeCriterion fileChangeCriterion);

	/**
	 * 获得改变条件，默认使用实现DefaultFileChangeCriterion的监听条件
	 */
	@Nonnull
	public FileChangeCriterion getFileChangeCriterion();
}
