package com.taobao.commons.io.file.monitor;

import com.taobao.commons.annotation.ReadOnly;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * 文件改变监控抽象接口 ， 继承 {@link FileChangeNotificationListenerRegister}
 *
 */
public interface FileChangeMonitor extends FileChangeNotificationListenerRegister {

    /**
     * <p>
     * 开始监控文件变化；
     * </p>
     * <p>
     * 返回值为<code>true</code>表示开始成功
     * </p>
     *
     * @return 返回值为 <code>true</code> 表示已经开始了
     */
    boolean start();

    /**
     * 重新开始文件监控
     *
     * @return 返回值为 <code>true</code>
     */
    boolean restart();

    /**
     * <p>
     * 停止监控文件变化
     * </p>
     * <p>
     * 返回值为<code>true</code>表示停止成功
     * </p>
     *
     * @return 返回值为 <code>true</code> 表示已经停止了
     */
    boolean stop();

    /**
     * 设置轮询间隔
     *
     * @param interval 轮询间隔
     * @param timeUnit 时间单位
     */
    void setInterval(long interval, TimeUnit timeUnit);

    /**
     * 获取轮询间隔
     *
     * @param timeUnit 目标时间单位
     * @return 轮询间隔
     */
    long getInterval(TimeUnit timeUnit);

    /**
     * 判断当前{@link FileChangeMonitor}文件监控器是否已经被启动
     *
     * @return {@link FileChangeMonitor}文件监控器是否已经被启动
     */
    boolean isStarted();

    /**
     * 判断当前{@link FileChangeMonitor}文件监控器是否已经被停止
     *
     * @return {@link FileChangeMonitor}文件监控器是否已经被停止
     */
    boolean isStopped();

    /**
     * <p>获取已经被{@link FileChangeMonitor}监控的文件列表</p>
     * <p>该返回值关联要被监控的文件集合，应该是<strong>只读集合（Read Only）</strong>；如果对该集合进行修改(新增或移除成员)，将不被接受；否则，其操作是未定义的</p>
     *
     * @return 返回监控文件列表
     */
    @Nonnull
    @ReadOnly
    Collection<File> getMonitoredFiles();

    /**
     * 修改变更判断器
     *
     * @param fileChangeCriterion 变更判断器
     */
    void setFileChangeCriterion(@Nullable FileChangeCriterion fileChangeCriterion);

    /**
     * 获取文件变更判断器 ， 不能为null
     *
     * @return 文件变更判断器
     */
    @Nonnull
    FileChangeCriterion getFileChangeCriterion();

}
