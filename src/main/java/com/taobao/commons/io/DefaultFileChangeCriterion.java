/*
 * Reports a change whenever the current snapshot is unequal to the last one, by
 * MonitoredFileObject equality.
 */
package com.taobao.commons.io;

class DefaultFileChangeCriterion implements FileChangeCriterion {

	@Override
	public boolean isChanged(MonitoredFileObject lastMonitoredFileObject,
			MonitoredFileObject currentMonitoredFileObject) {

		return !lastMonitoredFileObject.equals(currentMonitoredFileObject);
	}

}
