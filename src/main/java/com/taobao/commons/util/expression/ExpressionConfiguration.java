/*
 * Defines the markers and checks a parser uses: the prefix and suffix that delimit an expression,
 * the escape string that cancels a prefix placed directly after it, and characters that make an
 * expression invalid. DEFAULT supplies ${, } and a single backslash, and rejects no characters.
 */
package com.taobao.commons.util.expression;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * <p>
 * 表达式配置
 */
public interface ExpressionConfiguration extends Serializable {

    /**
     * 表达式前辍
     * @return 不可能为null引用
     */
    @Nonnull
    String getPrefix();

    /**
     * 表达式后缀
     * @return 不可能为null引用
     */
    @Nonnull
    String getSuffix();

    /**
     * 取得表达式转义字符
     * @return 不可能为null引用
     */
    @Nonnull
    String getEscape();

    /**
     * 取得表达式中的无效字符
     * @return 不可能为null引用
     */
    @Nonnull
    char[] getInvalidChars();

    /**
     * 默认表达式配置
     * <p>
     * 
     * <pre>
     * 配置：
     *  前缀："${"
     *  后缀："}"
     *  无效字符：无
     *  转义字符：”\“，对于前缀即"\${"
     * </pre>
     */
    public static final ExpressionConfiguration DEFAULT = new ExpressionConfiguration() {

        // One empty array is shared by every call, so callers all see the same instance.
        private final char[] invalidChars = new char[0];

        @Override
        public String getPrefix() {
            return "${";
        }

        @Override
        public String getSuffix() {
            return "}";
        }

        @Override
        public String getEscape() {
            return "\\";
        }

        @Override
        public char[] getInvalidChars() {
            return invalidChars;
        }
    };
}
