/*
 * Records a File's existence, type, permissions, hidden flag and last-modified time once, at
 * construction, as an unchangeable value that the monitors compare between polls. When recursive
 * is set on a directory, the constructor snapshots every entry below it the same way and keys the
 * children by absolute path, so equals and hashCode cover the whole tree. A missing file still
 * yields a snapshot with exists false, which doAction uses as the baseline for detecting creation.
 */
package com.taobao.commons.io.file.monitor;

import com.google.common.collect.Maps;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * <p>监控文件对象</p>
 * <p>该类是对{@link File}文件的封装，是{@link File}对象的拍照快照，由于{@link File}是非finaly类，为了建立一套独立的文件变更记录机制，根据需求建立此类。
 * 在该类进行初始化后，实例将不可修改，所以在{@link FileChangeMonitor}周期进行轮询和比较。该类提供了{@link #equals(Object)}和{@link #hashCode()}方法，很容易判断两个文件是否相等。</p>
 * <p>目前，该类提供的<strong>文件变更判断</strong>并不完整；文件变更判断一般需满足多个角度指标，综合判断，如变更时间、大小等，本类将不提供该方面的服务，而让使用者根据实际需求选择合适的标准</p>
 *
 */
public class MonitoredFileObject {
    //------------------------------------------------------
    //Some reread from the File
    private final boolean isFile;
    private final boolean isDirectory;
    private final boolean isHidden;
    /**
     * Per File.lastModified this is 0 when the file does not exist, and the boolean flags read
     * false.
     */
    private final long lastModified;
    private final boolean canRead;
    private final boolean canWrite;
    private final boolean canExecute;
    //------------------------------------------------------

    //The filename
    private final String fileName;

    //To avoid inner react,just record a path(absolute path) replacing the temp file
    private final String path;

    /**
     * Included in equals, so a recursive and a non-recursive snapshot of the same file never
     * compare equal.
     */
    private final boolean recursive;
    private final boolean exists;

    /**
     * Empty unless this is a directory snapshotted recursively; its keys are the children's
     * absolute paths.
     */
    private final Map<String, MonitoredFileObject> subMonitoredFileObjectsMap;

    @Override
    public String toString() {
        return "MonitoredFileObject{" +
                "isFile=" + isFile +
                ", isDirectory=" + isDirectory +
                ", isHidden=" + isHidden +
                ", lastModified=" + lastModified +
                ", canRead=" + canRead +
                ", canWrite=" + canWrite +
                ", canExecute=" + canExecute +
                ", fileName='" + fileName + '\'' +
                ", path='" + path + '\'' +
                ", recursive=" + recursive +
                ", exists=" + exists +
                ", subMonitoredFileObjectsMap=" + subMonitoredFileObjectsMap +
                '}';
    }

    /**
     * <p>获取父文件的子成员</p>
     *
     * @param path 某个文件的{@link File#getAbsolutePath()}返回的路径
     * @return 返回子成员对象
     */
    public MonitoredFileObject getSubMonitoredFileObject(String path) {
        // Returns null for a path that is not a direct child or when no children were recorded;
        // the key must be an absolute path, not a bare name.
        return this.subMonitoredFileObjectsMap.get(path);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MonitoredFileObject that = (MonitoredFileObject) o;

        if (canExecute != that.canExecute) return false;
        if (canRead != that.canRead) return false;
        if (canWrite != that.canWrite) return false;
        if (exists != that.exists) return false;
        if (isDirectory != that.isDirectory) return false;
        if (isFile != that.isFile) return false;
        if (isHidden != that.isHidden) return false;
        if (lastModified != that.lastModified) return false;
        if (recursive != that.recursive) return false;
        if (fileName != null ? !fileName.equals(that.fileName) : that.fileName != null) return false;
        if (path != null ? !path.equals(that.path) : that.path != null) return false;
        // Map equality compares the children entry by entry, so a change anywhere in a recursive
        // tree makes the parent snapshots unequal.
        if (subMonitoredFileObjectsMap != null ? !subMonitoredFileObjectsMap.equals(that.subMonitoredFileObjectsMap) : that.subMonitoredFileObjectsMap != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (isFile ? 1 : 0);
        result = 31 * result + (isDirectory ? 1 : 0);
        result = 31 * result + (isHidden ? 1 : 0);
        // Folds the 64-bit time into 32 bits; e.g. 0x100000001 gives 0x100000001 ^ 0x1 =
        // 0x100000000, which casts to 0.
        result = 31 * result + (int) (lastModified ^ (lastModified >>> 32));
        result = 31 * result + (canRead ? 1 : 0);
        result = 31 * result + (canWrite ? 1 : 0);
        result = 31 * result + (canExecute ? 1 : 0);
        result = 31 * result + (fileName != null ? fileName.hashCode() : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (recursive ? 1 : 0);
        result = 31 * result + (exists ? 1 : 0);
        result = 31 * result + (subMonitoredFileObjectsMap != null ? subMonitoredFileObjectsMap.hashCode() : 0);
        return result;
    }

    public File toFile() {
        // Builds a new File from the stored absolute path rather than returning the File passed
        // in.
        return new File(path);
    }

    public MonitoredFileObject(File source) throws IllegalArgumentException {
        this(source, false);
    }

    public MonitoredFileObject(File source, boolean recursive) throws IllegalArgumentException {

        this.recursive = recursive;

        this.fileName = source.getName();
        // Storing the absolute path makes later comparisons and child keys independent of the
        // working directory.
        this.path = source.getAbsolutePath();

        this.isFile = source.isFile();
        this.isDirectory = source.isDirectory();
        this.lastModified = source.lastModified();
        this.isHidden = source.isHidden();
        this.canRead = source.canRead();
        this.canWrite = source.canWrite();
        this.canExecute = source.canExecute();
        this.exists = source.exists();


        // A shared empty map is used for files, missing paths and non-recursive snapshots.
        Map<String, MonitoredFileObject> subMonitoredFileObjectsMap = Collections.emptyMap();

        // recusive
        if (isDirectory && recursive) {

            // listFiles returns null on an I/O error, which leaves an empty map below this
            // directory.
            File[] subFiles = source.listFiles();

            if (subFiles != null) {
                int size = subFiles.length;
                subMonitoredFileObjectsMap = Maps.newHashMapWithExpectedSize(size);

                for (int i = 0; i < size; i++) {
                    File subFile = subFiles[i];

                    // Each child is snapshotted with the same recursive flag, so the whole subtree
                    // is read during this constructor call.
                    MonitoredFileObject fileObject = new MonitoredFileObject(subFile, recursive);

                    subMonitoredFileObjectsMap.put(fileObject.getPath(), fileObject);
                }

            }

            //read only map
            subMonitoredFileObjectsMap = Collections.unmodifiableMap(subMonitoredFileObjectsMap);
        }

        // Wrapping the map in an unmodifiable view keeps the snapshot unchangeable once it is
        // shared with listeners or across threads.
        this.subMonitoredFileObjectsMap = subMonitoredFileObjectsMap;
    }

    public boolean exists() {
        return this.exists;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    /**
     * <p>获取当前文件的子文件列表</p>
     *
     * @return {@link MonitoredFileObject}
     */
    public Collection<MonitoredFileObject> getSubMonitoredFileObjects() {
        // A view of the unmodifiable map; it is empty for anything other than a recursive
        // directory snapshot.
        return this.subMonitoredFileObjectsMap.values();
    }

    public boolean isFile() {
        return isFile;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public long getLastModified() {
        return lastModified;
    }
}
