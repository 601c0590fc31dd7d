package com.taobao.commons.util.expression;

import javax.annotation.Nonnull;

/**
 * <p>
 * 表达式解析器
 * <p>
 * 将一个包含符合规范字符串的表达式后的结果替换为创建者期望的值。
 * <p>
 * 表达式前缀、后缀、表达式包含的内容、转义字符，由表达式配置决定
 */
public interface ExpressionResolver<T> {

    /**
     * 设置表达式分析器
     * <p>
     * 有默认实现，不设置可以不使用此方法设置
     * @param expressionParser
     */
    void setExpressionParser(@Nonnull ExpressionParser expressionParser);

    /**
     * 获取表达式分析器
     * <p>
     * 有默认实现，如果没有设置，获取时即可得到默认实现
     */
    @Nonnull
    ExpressionParser getExpressionParser();

    /**
     * 将包含表达式的原始字符串中的表达式解析为指定的值（或者动作）
     * <p>
     * 最终返回的是{@link ExpressionResolvedResults 表达式解析结果结合}
     * <p>
     * 内容表达式、原始表达式的关系，就在此容器中
     * @param source 不允许为null引用，否则即抛出空指针异常
     * @param configuration 不允许为null引用，否则抛出空指针异常
     * @param action 不允许null引用，否则即抛出空指针异常
     * @return 关系映射表，不可能为null引用
     * @throws NullPointerException 任何一个入参为null引用
     * @throws IllegalStateException 发生非法表达式，如
     * <ul>
     * <li>表达式中包含非法字符</li>
     * <li>{@link ExpressionResolvedAction 解析动作}发生异常</li>
     * <li>{@link ExpressionResolvedAction 解析动作}产生无效的值，如果此异常编写为{@link IllegalStateException}</li>
     * <li>...</li>
     * </ul>
     * @see ExpressionResolvedResults
     */
    @Nonnull
    ExpressionResolvedResults<T> resolve(String source, //
            ExpressionConfiguration configuration, //
            ExpressionResolvedAction<T> action);

    /**
     * 将包含表达式的原始字符串中的表达式解析为指定的值（或者动作）
     * <p>
     * 最终返回的是{@link ExpressionResolvedResults 表达式解析结果结合}
     * <p>
     * 内容表达式、原始表达式的关系，就在此容器中
     * @param source 不允许为null引用，否则即抛出空指针异常
     * @param configuration 不允许为null引用，否则抛出空指针异常
     * @param action 不允许null引用，否则即抛出空指针异常
     * @param context 不允许为null引用，否则即抛出空指针异常
     * @throws NullPointerException 任何一个入参为null引用
     * @throws IllegalStateException 发生非法表达式，如
     * <ul>
     * <li>表达式中包含非法字符</li>
     * <li>{@link ExpressionResolvedAction 解析动作}发生异常</li>
     * <li>{@link ExpressionResolvedAction 解析动作}产生无效的值，如果此异常编写为{@link IllegalStateException}</li>
     * <li>...</li>
     * </ul>
     * @see ExpressionResolvedResults
     */
    @Nonnull
    ExpressionResolvedResults<T> resolve(String source, //
            ExpressionConfiguration configuration, //
            ExpressionResolvedAction<T> action, //
            ExpressionResolvedContext context);

}
