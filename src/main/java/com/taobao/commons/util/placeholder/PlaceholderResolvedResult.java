package com.taobao.commons.util.placeholder;

import com.taobao.commons.util.expression.Expression;
import com.taobao.commons.util.expression.ExpressionResolvedResult;

/**
 * 占位符解析结果对象<br>
 * 具体来说是 {@link ExpressionResolvedResult}对象的实现
 */
class PlaceholderResolvedResult extends ExpressionResolvedResult<String> {

    /**
     * 占位符
     */
    private final String placeholder;

    /**
     * 构造方法 和要解析的原因对象{@link #getSource()} 和占位符解析后的{@link #getValue()}
     * 
     * @param expression
     *            表达式对象
     * @param value
     *            占位符解析后的值
     * @throws NullPointerException
     *             如果expression为null
     */
    public PlaceholderResolvedResult(Expression expression, String value)
            throws NullPointerException {
        super(expression, value);
        // This is the exact text the resolver searches for in the source. For example, prefix
        // "${", value "a" and suffix "}" give "${a}". A null expression throws
        // NullPointerException.
        this.placeholder = expression.getPrefix() + expression.getValue()
                + expression.getSuffix();
    }

    public String getPlaceholder() {
        return placeholder;
    }
}
