package com.taobao.commons.util.expression;

import com.taobao.commons.annotation.ReadOnly;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * <p>
 * 表达式分析器
 */
public interface ExpressionParser {

    /**
     * 分析表达式
     * @param source
     * @param configuration
     * @return 不允许返回null，如果没有可以返回空列表或者无元素
     * @throws NullPointerException 如果入参为null指针
     * @throws IllegalStateException 非法原始表达式
     */
    @Nonnull
    @ReadOnly
    public Set<Expression> parse(String source, ExpressionConfiguration configuration) //
            throws IllegalStateException;

}
