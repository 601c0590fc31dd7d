package com.taobao.commons.io;

/** 文件改变条件，该接口的实现类可以自定义监控字段 */
public interface FileChangeCriterion {
	/**
	 * 返回对比结果
	 * 
	 * @param lastMonitoredFileObject
	 *            上次的文件的状态
	 * @param currentMonitoredFileObject
	 *            当前文件的状态
	 * @return 是否改变
	 */
	public boolean isChanged(MonitoredFileObject lastMonitoredFileObject,
			MonitoredFileObject currentMonitoredFileObject);
}
