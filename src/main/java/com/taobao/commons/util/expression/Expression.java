/*
 * Describes one expression found in a source: its trimmed value, the configuration that delimited
 * it, and its begin and end positions. The constructor builds a descriptive string of prefix,
 * value, suffix and position once, and caches that string's hash. toString, hashCode and equals
 * all rest on that string. The configuration getters delegate to the stored configuration, so an
 * Expression can be passed wherever an ExpressionConfiguration is expected.
 */
package com.taobao.commons.util.expression;

import java.io.Serializable;

/**
 * <p>
 * 原始表达式描述
 */
public class Expression implements Serializable, ExpressionConfiguration {

    private static final long serialVersionUID = -3289023805663813445L;

    /**
     * 表达式取值
     */
    private final String value;

    private final ExpressionConfiguration expressionConfiguration;

    private final ExpressionPosition position;

    /**
     * 原始表达式
     */
    private final String expression;

    /**
     * 哈希码
     */
    private final int hashCode;

    /**
     * 原始表达式构造方法
     * @param value 表达式取值
     * @param expressionConfiguration 表达式配置
     * @param position 表达式开始、结束位置
     * @throws NullPointerException 如果任何入参为null引用，即给异常
     */
    public Expression(String value, ExpressionConfiguration expressionConfiguration, ExpressionPosition position) //
            throws NullPointerException {
        // 此处，直接依靠null引用的访问抛出空指针异常
        this.value = value;
        this.expressionConfiguration = expressionConfiguration;
        this.position = position;
        // 表达式描述：前缀 + 取值 + 后缀 + 位置
        StringBuilder stringBuilder = new StringBuilder();
        // For the value "x" under the default configuration at positions 1 to 7, this yields
        // "${x}@[1,7]".
        this.expression = stringBuilder//
                .append(expressionConfiguration.getPrefix())//
                .append(value.toString())//
                .append(expressionConfiguration.getSuffix()) //
                .append("@")//
                .append("[")//
                .append(position.getBeginIndex())//
                .append(",")//
                .append(position.getEndIndex())//
                .append("]")//
                .toString();
        // Every field is final, so hashing once here stays consistent with equals.
        this.hashCode = expression.hashCode();
    }

    /**
     * 取得表达式开始位置
     * @return 等于或大于零的整数
     */
    public int getBeginIndex() {
        return position.getBeginIndex();
    }

    /**
     * 取得表达式结束位置
     * @return 等于或大于零的整数
     */
    public int getEndIndex() {
        // The end index is exclusive and includes the suffix, so substring(getBeginIndex(),
        // getEndIndex()) on the parsed source returns the whole marked span.
        return position.getEndIndex();
    }

    /**
     * 获取表达式的取值
     * @return 不可能为null引用
     */
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return expression;
    }

    // --------------------------------------------前缀、后缀、转义字符-------------------------------------
    @Override
    public String getPrefix() {
        return expressionConfiguration.getPrefix();
    }

    @Override
    public String getSuffix() {
        return expressionConfiguration.getSuffix();
    }

    @Override
    public String getEscape() {
        return expressionConfiguration.getEscape();
    }

    @Override
    public char[] getInvalidChars() {
        return expressionConfiguration.getInvalidChars();
    }

    // --------------------------------------------Object方法-------------------------------------
    @Override
    public int hashCode() {
        return this.hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        // Two expressions are equal when their descriptive strings match, so the same value at
        // different positions stays distinct, while configurations that differ only in escape or
        // invalid characters compare equal.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Expression other = (Expression) obj;
        if (expression == null) {
            if (other.expression != null) {
                return false;
            }
        } else if (!expression.equals(other.expression)) {
            return false;
        }
        return true;
    }

}
