/*
 * Resolves one placeholder at a time against a shared Properties object. It looks up the
 * placeholder's name, substitutes one level of placeholders found inside that value, and writes
 * the result back so later lookups of the same name see it. An unknown name yields a result with a
 * null value and an error message rather than an exception.
 */
package com.taobao.commons.util.placeholder;

import com.google.common.collect.Maps;
import com.taobao.commons.util.expression.Expression;
import com.taobao.commons.util.expression.ExpressionParser;
import com.taobao.commons.util.expression.ExpressionResolvedAction;
import com.taobao.commons.util.expression.ExpressionResolvedEvent;
import com.taobao.commons.util.expression.ExpressionResolvedResult;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;

/**
 * 使用 {@link Properties} 作为数据源<br>
 * 所以该实现为独占锁+阻塞模式
 */
class PlaceholderResolvedAction implements
        ExpressionResolvedAction<String> {
    /**
     * This is the same object the caller passed in, not a copy, and resolve writes into it.
     */
    @Nonnull
    private final Properties properties;
    @Nonnull
    private final ExpressionParser expressionParser;

    public PlaceholderResolvedAction(@Nonnull Properties source,ExpressionParser expressionParser) {
        super();
        this.properties = source;
        this.expressionParser = expressionParser;
    }

    @Override
    public ExpressionResolvedResult<String> resolve(
            ExpressionResolvedEvent event) {
        ExpressionResolvedResult<String> result = null;

        Expression expression = event.getSource();
        String expressionValue = expression.getValue();
        // 获取源
        String resultValue = properties.getProperty(expressionValue);
        // A name found neither in the properties nor in their defaults gives a failed result whose
        // error text names the placeholder.
        if (resultValue == null) {
            result = new PlaceholderResolvedResult(expression, resultValue);
            String errorMessage = String.format("无法获取占位符[%s]的取代值",
                    expressionValue);
            result.setErrorMessage(errorMessage);
        } else {
            Set<Expression> expressionsSet = expressionParser.parse(resultValue, expression);
            if (!expressionsSet.isEmpty()) {
                // 尝试是否为嵌套表达式
                Map<String, String> mapping = Maps.newHashMap();
                // Nested names that have no value are left in the text as written.
                for (Expression nestedExpression : expressionsSet) {
                    String replacement = properties.getProperty(nestedExpression.getValue());
                    if( replacement != null ){
                        int beginIndex = nestedExpression.getBeginIndex();
                        int endIndex = nestedExpression.getEndIndex();
                        String placeholder = resultValue.substring(beginIndex, endIndex);
                        mapping.put(placeholder, replacement);
                    }
                }
                for (Map.Entry<String, String> entry : mapping.entrySet()) {
                    String placeholder = entry.getKey();
                    String replacement = entry.getValue();
                    // Replacements are not parsed again, so only one level is expanded: with a=x
                    // and b=${a}/y, b becomes x/y.
                    resultValue = StringUtils.replace(resultValue, placeholder, replacement);
                }
                mapping.clear();
                mapping = null;
            }
            result = new PlaceholderResolvedResult(expression, resultValue);
            // put stores into the main table, so the substituted value shadows any entry for the
            // same name in the defaults.
            properties.put(expressionValue, resultValue);
        }
        return result;
    }

}
