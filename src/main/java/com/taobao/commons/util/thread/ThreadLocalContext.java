package com.taobao.commons.util.thread;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * 线程上下文辅助类。请注意，业务使用之后请务必调用 <code>remove</code> 接口，避免内存溢出。
 */
public class ThreadLocalContext {

    private static final ThreadLocalContext singleton;

    static {
        singleton = new ThreadLocalContext();
    }

    private final ThreadLocalImpl threadLocal;

    private ThreadLocalContext() {
        threadLocal = new ThreadLocalImpl();
    }

    public static ThreadLocalContext getSingleton() {
        return singleton;
    }

    /**
     * 设置对象
     *
     * @param objectID 唯一标识
     * @param object 对象实例
     * @return 覆盖的对象实例，<i>未曾设置过则返回NULL</i>。
     */
    public Object set(String objectID, Object object) {
        Map<String, Object> context = threadLocal.get();
        return context.put(objectID, object);
    }

    /**
     * 获取对象
     *
     * @param <T> 对象类型
     * @param objectID 对象唯一标识
     * @return 对象实例
     * @throws ClassCastException
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String objectID) throws ClassCastException {
        Map<String, Object> context = threadLocal.get();
        // Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment, not
        // here. A missing key yields null.
        return (T) context.get(objectID);
    }

    /**
     * 获取对象
     * @param <T>  对象类型
     * @param type 对象类型，同时作为唯一标识
     * @return 对象实例
     * @throws ClassCastException
     */
    public <T> T get(Class<T> type) throws ClassCastException {
        // Pairs with set(type.getName(), value), keyed by the fully qualified class name.
        String objectID = type.getName();
        return get(objectID);
    }

    /**
     * 删除上下文
     * @param <T> 对象类型
     * @param objectID 对象唯一标识
     * @return 对象实例
     * @throws ClassCastException
     */
    @SuppressWarnings("unchecked")
    public <T> T remove(String objectID) throws ClassCastException {
        Map<String, Object> context = threadLocal.get();
        return (T) context.remove(objectID);
    }

    /**
     * 删除上下文
     * @param <T> 对象类型
     * @param source 对象实例，通过对象值定位 objectID
     * @return 对象实例
     * @throws ClassCastException
     */
    @SuppressWarnings("unchecked")
    public <T> T remove(Object source) throws ClassCastException {
        Map<String, Object> context = threadLocal.get();

        String id = null;

        // Only the first entry whose value equals source is removed; other keys holding an equal
        // value stay. source must not be null.
        for (Map.Entry<String, Object> entry : context.entrySet()) {
            if (source.equals(entry.getValue())) {
                id = entry.getKey();
                break;
            }
        }

        if (id != null) {
            return (T) context.remove(id);
        }
        else {
            return null;
        }
    }

    /** 清空上下文 */
    public void remove() {
        Map<String, Object> context = threadLocal.get();
        context.clear();
        context = null;

        // Detaching the map lets the next access on this thread start from a fresh empty map via
        // initialValue; clearing alone would leave the map bound to the thread.
        threadLocal.remove();
    }

    /** ThreadLocal值类型 */
    private static class ThreadLocalImpl extends ThreadLocal<Map<String, Object>> {
        @Override
        protected Map<String, Object> initialValue() {
            // Each thread gets its own map, created on first access.
            return Maps.newHashMap();
        }
    }

}
