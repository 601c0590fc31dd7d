package com.taobao.commons.util.expression;

import javax.annotation.Nonnull;

/**
 * <p>
 * 表达式解析动作
 */
public interface ExpressionResolvedAction<T> {

    /**
     * 单个表达式解析
     * @param event 表达式解析事件，其中包含将要被解析的表达式
     * @return 不可返回null作为返回值，但可以在此方法内抛出异常
     * @throws NullPointerException 可能发生在事件中，因为事件中不允许为null值
     */
    @Nonnull
    ExpressionResolvedResult<T> resolve(ExpressionResolvedEvent event);
}
