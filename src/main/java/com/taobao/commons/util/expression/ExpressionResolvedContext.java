package com.taobao.commons.util.expression;

import com.google.common.collect.Maps;
import com.taobao.commons.annotation.thread.ThreadUnsafe;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * <p>
 * 表达式解析上下持有
 * <p>
 * 不应该被多线程访问，显而易见
 * <p>
 * 对于通用上下文，在此处增加一个共用的{@link #EMPTY_CONTEXT 空上下文}，避免频繁构造
 */
@ThreadUnsafe
public class ExpressionResolvedContext {

    /**
     * 空上下文
     * <p>
     * put时会抛出{@link UnsupportedOperationException异常} ，因此，不要记此地放入数据
     */
    public static final ExpressionResolvedContext EMPTY_CONTEXT = new ExpressionResolvedContext(Collections.<String, Object> emptyMap());

    /**
     * The map is kept as given, not copied. Changes through the caller's map show here, and the
     * other way round.
     */
    private final Map<String, Object> contextMap;

    /**
     * 显性初始化上下文内容源
     * <p>
     * 对于不可修改的上下文，对其的{@link #set} 和 {@link #remove}操作即要求抛出{@link UnsupportedOperationException异常}
     * @param source
     */
    public ExpressionResolvedContext(Map<String, Object> source) {
        this.contextMap = source;
    }

    /**
     * 对于常见的通用属性映射，直接采用{@link java.util.HashMap 哈希映射表}即可
     */
    public ExpressionResolvedContext() {
        this(Maps.<String, Object> newHashMap());
    }

    /**
     * @param name
     * @param value
     * @return 依赖于映射表的{@link Map#put 实现}
     * @throws UnsupportedOperationException 表示不可被重写
     */
    public Object set(String name, //
            Object value) {
        // On EMPTY_CONTEXT this throws UnsupportedOperationException, since it is backed by an
        // immutable empty map.
        return contextMap.put(name, value);
    }

    /**
     * @param name
     * @return 被移除的值
     */
    public Object remove(String name) {
        return contextMap.remove(name);
    }

    /**
     * @param name
     * @return 对应的值
     */
    public Object get(String name) {
        return contextMap.get(name);
    }

    public Collection<Object> values() {
        // This returns the map's live view, not a snapshot.
        return contextMap.values();
    }
}
