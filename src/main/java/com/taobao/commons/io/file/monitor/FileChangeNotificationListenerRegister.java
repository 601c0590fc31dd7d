/*
 * Declares how listeners are attached to a file, detached from it and looked up for it;
 * FileChangeMonitor extends it.
 */
package com.taobao.commons.io.file.monitor;

import com.taobao.commons.annotation.ReadOnly;

import java.io.File;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * 文件变化监听注册
 *
 */
public interface FileChangeNotificationListenerRegister {

    /**
     * Takes one required listener plus optional extras and returns the register itself, so calls
     * can be chained.
     */
    FileChangeNotificationListenerRegister register(File targetFile,
                                                    FileChangeNotificationListener listener,
                                                    FileChangeNotificationListener... otherListeners);


    /**
     * Takes the same arguments as register and also returns the register for chaining.
     */
    FileChangeNotificationListenerRegister unregister(File targetFile,
                                                      FileChangeNotificationListener listener,
                                                      FileChangeNotificationListener... otherListeners);

    /**
     * <p>获取已经被注册的文件变更监听器列表 ;</p>
     * <p>目标文件可以是即将监控的文件 、一般文件 、文件夹。</p>
     * <p>结果集是只读集合，如果对该集合进行修改(新增或移除成员)，将不被接受；否则，其操作是未定义的</p>
     *
     * @param targetFile 目标文件
     * @return 文件变更监听器列表
     */
    @Nonnull
    @ReadOnly
    List<FileChangeNotificationListener> getListenersList(File targetFile);
}
