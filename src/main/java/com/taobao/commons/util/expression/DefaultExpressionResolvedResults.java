/*
 * Holds the results of one resolve call both as the ordered list the resolver produced and as a
 * lookup from each Expression to its result, together with the source they came from. Both views
 * are built once in the constructor.
 */
package com.taobao.commons.util.expression;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 默认表达式解析结果
 * <p>
 * 列表按解析顺序排列，映射表按表达式索引
 */
class DefaultExpressionResolvedResults<T> implements ExpressionResolvedResults<T> {

    private final List<ExpressionResolvedResult<T>> valuesList;

    private final Map<Expression, ExpressionResolvedResult<T>> valuesMap;

    private final String source;

    public DefaultExpressionResolvedResults(String source, List<ExpressionResolvedResult<T>> expressionResolvedResultsList) {
        this.valuesMap = Maps.<Expression, ExpressionResolvedResult<T>> newHashMapWithExpectedSize(expressionResolvedResultsList.size());
        for (ExpressionResolvedResult<T> result : expressionResolvedResultsList) {
            // Keys rely on Expression equality, which compares prefix, value, suffix and position;
            // a later result with an equal expression replaces the earlier one in the map.
            valuesMap.put(result.getExpression(), result);
        }
        // This is a read-only view over the caller's list, not a copy.
        this.valuesList = Collections.unmodifiableList(expressionResolvedResultsList);
        this.source = source;
    }

    @Override
    public List<ExpressionResolvedResult<T>> valuesAsList() {
        return valuesList;
    }

    @Override
    public Map<Expression, ExpressionResolvedResult<T>> valuesAsMap() {
        return valuesMap;
    }

    @Override
    public String getSource() {
        return source;
    }
}
