package com.taobao.commons.util.expression;

import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.annotation.state.Stateful;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * <p>
 * 表达式解析结果集
 * <p>
 * 维护所有解析取值、原始表达式之间的映射
 * <p>
 * 提供按表达式查询、按解析先后顺序访问的方法。
 */
@Stateful
public interface ExpressionResolvedResults<T> {

    /**
     * 按顺序返回所有解析结果
     * <p>
     * {@link ExpressionResolvedResult 解析结果}将按解析的先后进行排列。
     * @return 不可修改列表，因此永远不可能返回null引用
     */
    @Nonnull
    @ReadOnly
    List<ExpressionResolvedResult<T>> valuesAsList();

    /**
     * 返回所有解析结果的映射关系
     * @return 不可修改映射表，因此永远不可能返回null引用
     */
    @Nonnull
    @ReadOnly
    Map<Expression, ExpressionResolvedResult<T>> valuesAsMap();

    /**
     * 返回被解析的原始字符串
     */
    String getSource();
}
