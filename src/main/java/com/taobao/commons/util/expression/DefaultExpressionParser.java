/*
 * Finds each prefix-to-suffix span in a source string and turns it into an Expression that carries
 * the trimmed value and the span's position. The public parse runs a loop over the protected
 * parse. Each call of the protected parse handles one span from a given offset and returns the
 * offset to resume from, or -1 when no complete span remains. Within a step, requiredEscape first
 * skips a span whose prefix directly follows the escape string. Then resolveExpressionValue trims
 * and checks the text between the markers. All steps add to one insertion-ordered set, which is
 * returned read-only.
 */
package com.taobao.commons.util.expression;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * 默认表达式分析器
 * <p>
 * 支持转义
 */
public class DefaultExpressionParser implements ExpressionParser {

    /**
     * 分析表达式
     * @param source
     * @param configuration
     * @return 不可变列表
     * @throws NullPointerException 如果入参为null指针
     * @throws IllegalStateException 非法原始表达式
     */
    @Override
    public Set<Expression> parse(String source, ExpressionConfiguration configuration) //
            throws IllegalStateException {
        // The set is filled by every step of the loop below, so an override of newExpressions
        // decides the ordering and equality the results follow.
        Set<Expression> expressionsSet = newExpressions();
        // 逐项解析，直到返回-1
        for (int offset = 0; offset > -1; offset = parse(expressionsSet, source, configuration, offset)) {
        }
        return Collections.unmodifiableSet(expressionsSet);
    }

    protected Set<Expression> newExpressions() {
        // A linked hash set keeps expressions in the order they appear in the source.
        return Sets.newLinkedHashSet();
    }

    /**
     * 分析一项表达式
     * @param expressionsSet 解析到的表达式列表
     * @param source 原始表达式
     * @param configuration 表达式配置
     * @param offset 返回当前整体偏移我位置
     * @return 如果返回-1，表示不存在或者已经结束
     * @throws IllegalStateException 如果入参为无效
     */
    protected int parse(Set<Expression> expressionsSet, String source, ExpressionConfiguration configuration, //
            int offset) {
        String prefix = configuration.getPrefix();
        String suffix = configuration.getSuffix();
        // 先查找开始、结束标识
        int prefixIndex = source.indexOf(prefix, offset);
        // With no prefix left, parsing is finished, and returning -1 ends the loop in the public
        // parse.
        if (prefixIndex < 0) {
            return -1;
        }
        // The suffix search starts at the prefix index, so only a suffix at or after the prefix
        // counts; a prefix with no later suffix also ends parsing.
        int suffixIndex = source.indexOf(suffix, prefixIndex);
        if (suffixIndex < 0) {
            return -1;
        }
        String escape = configuration.getEscape();
        // An escaped prefix, such as a backslash before ${ under the default configuration,
        // produces no expression, but the offset still moves past its suffix so the span is not
        // examined again.
        if (requiredEscape(source, prefixIndex, escape)) {
            // 如果需要转义，需要返回到结束标记位置+1，继续往后匹配
        } else {
            int beginIndex = prefixIndex + prefix.length();
            int endIndex = suffixIndex;
            // For "a${ x }b" under the default configuration, the prefix is at 1 and the suffix at
            // 6, so this takes indices 3 to 6 and gives " x ".
            String rawExpression = source.substring(beginIndex, endIndex);
            // 解析和校验原始表达式
            String expressionValue = resolveExpressionValue(rawExpression, configuration);
            // Blank text between the markers, as in "${ }", yields null and is dropped without an
            // error.
            if (expressionValue != null) {
                ExpressionPosition position = new ExpressionPosition();
                int expressionBeginIndex = prefixIndex;
                // The end index is exclusive and includes the suffix, so in the example above the
                // position is [1,7].
                int expressionEndIndex = endIndex + suffix.length();
                position.setBeginIndex(expressionBeginIndex);
                position.setEndIndex(expressionEndIndex);
                Expression expression = new Expression(expressionValue, configuration, position);
                expressionsSet.add(expression);
            }
        }
        // 返回到结束标记位置+1，继续往后匹配
        return suffixIndex + 1;
    }

    /**
     * 表达式值解析
     * <p>
     * 当前实现，仅为简单去除前后空格，并校验非法字符
     * @param rawExpression 原始表达式为空，则返回null
     * @param configuration 表达式配置
     * @return 标准表达式取值
     * @throws IllegalStateException 如果原始表达式包含非法字符
     */
    protected String resolveExpressionValue(String rawExpression, ExpressionConfiguration configuration) //
            throws IllegalStateException {
        // Empty or whitespace-only text produces no value rather than an exception.
        if (StringUtils.isBlank(rawExpression)) {
            return null;
        }
        String expression = rawExpression.trim();
        char[] invalidChars = configuration.getInvalidChars();
        for (char invalidChar : invalidChars) {
            // Invalid characters are checked against the trimmed text, so whitespace that trim
            // removed is never tested, while the message quotes the untrimmed raw text.
            if (StringUtils.contains(expression, invalidChar)) {
                String message = String.format("非法原始表达式：\"%s\"，其中包含非法字符：'%c'", //
                        rawExpression, invalidChar);
                throw new IllegalStateException(message);
            }
        }
        return expression;
    }

    /**
     * 是否需要转义
     * @param source
     * @param prefixIndex
     * @param escape
     * @return 前缀之前紧邻转义字符时返回true
     */
    protected boolean requiredEscape(String source, int prefixIndex, String escape) {
        int escapeBeginIndex = prefixIndex - escape.length();
        // A prefix too close to the start of the source to have the whole escape string before it
        // is never treated as escaped.
        if (escapeBeginIndex < 0) {
            return false;
        }
        int escapeEndIndex = prefixIndex;
        if (escapeEndIndex < 0) {
            return false;
        }
        // Only the characters immediately before the prefix are compared, so two backslashes
        // before ${ still count as an escaped prefix.
        String actual = source.substring(escapeBeginIndex, escapeEndIndex);
        return escape.equals(actual);
    }

}
