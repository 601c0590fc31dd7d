/*
 * Resolves a source string by asking an ExpressionParser for its expressions. It then passes each
 * expression, in the parser's iteration order, to a caller-supplied action inside an event that
 * carries the shared context. The action's results are collected in that same order into a
 * DefaultExpressionResolvedResults. The parser is created lazily as a DefaultExpressionParser
 * unless one was set first.
 */
package com.taobao.commons.util.expression;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

/**
 * <p>
 * 默认表达式解析器
 * <p>
 * 按照字面顺序逐个进行
 * <p>
 * 解析过程中，会回调{@link ExpressionResolvedAction 解析动作}
 * <p>
 * 返回的值会依次添加到{@link ExpressionResolvedResults 值、表达式映射映射列表}中
 */
public class DefaultExpressionResolver<T> implements ExpressionResolver<T> {

    private ExpressionParser parser;

    @Override
    public ExpressionResolvedResults<T> resolve(String source, ExpressionConfiguration configuration, ExpressionResolvedAction<T> action) {
        // The shared empty context is used here, so an action that calls set on it gets the
        // exception of an unmodifiable map.
        return resolve(source, configuration, action, ExpressionResolvedContext.EMPTY_CONTEXT);
    }

    @Override
    public ExpressionResolvedResults<T> resolve(String source, ExpressionConfiguration configuration, ExpressionResolvedAction<T> action, //
            ExpressionResolvedContext context) {
        // Parsing runs to completion before any action is called, so an invalid character anywhere
        // in the source throws before any result is produced.
        Set<Expression> expressionsSet = getExpressionParser().parse(source, configuration);
        List<ExpressionResolvedResult<T>> resultsList = Lists.newArrayListWithCapacity(expressionsSet.size());
        // 逐个解析
        for (Expression expression : expressionsSet) {
            ExpressionResolvedEvent event = new ExpressionResolvedEvent(expression, context);
            // 结果中的值可以是null，但结果本身不能是null引用
            // 此处，仅仅放任异常对外抛出
            // 结果集是有序的，直接存放到列表
            ExpressionResolvedResult<T> result = action.resolve(event);
            resultsList.add(result);
        }
        return new DefaultExpressionResolvedResults<T>(source, resultsList);
    }

    /**
     * 设置表达式分析器
     * @param expressionParser
     */
    @Override
    public void setExpressionParser(ExpressionParser expressionParser) {
        this.parser = expressionParser;
    }

    @Override
    public ExpressionParser getExpressionParser() {
        // resolve obtains the parser only through this method, so a null passed to
        // setExpressionParser falls back to the default here.
        if (parser == null) {
            this.parser = new DefaultExpressionParser();
        }
        return parser;
    }

}
