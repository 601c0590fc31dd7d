/*
 * Decides, from two successive snapshots of one file, whether it changed.
 */
package com.taobao.commons.io.file.monitor;

public interface FileChangeCriterion {

    boolean isChanged(MonitoredFileObject lastMonitoredFileObject, MonitoredFileObject currentMonitoredFileObject);
}
