/*
 * Reports a change whenever two snapshots differ in any field that MonitoredFileObject.equals
 * compares, child snapshots included.
 */
package com.taobao.commons.io.file.monitor;

class DefaultFileChangeCriterion implements FileChangeCriterion {

    @Override
    public boolean isChanged(MonitoredFileObject lastMonitoredFileObject, MonitoredFileObject currentMonitoredFileObject) {
        //不实现类似"最后修改时间"的判断策略，锁比较两个文件是否相等
        return !lastMonitoredFileObject.equals(currentMonitoredFileObject);
    }
}
