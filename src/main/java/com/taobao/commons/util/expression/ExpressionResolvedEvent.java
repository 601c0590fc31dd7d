/*
 * Carries one Expression to an ExpressionResolvedAction together with the context passed into the
 * resolve call. The expression is stored as the EventObject source and read back through a
 * narrowed getSource. The context is kept in its own field and checked for null.
 */
package com.taobao.commons.util.expression;

import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.annotation.thread.ThreadSafe;

import java.util.EventObject;

import javax.annotation.Nonnull;

/**
 * <p>
 * 表达式解析事件
 */
@ThreadSafe
public class ExpressionResolvedEvent extends EventObject {

    private static final long serialVersionUID = -1058838027900991242L;

    /**
     * 上下文
     */
    private final ExpressionResolvedContext context;

    /**
     * 获取上下文
     * <p>
     * 不会为null引用
     */
    @Nonnull
    @ReadOnly
    public ExpressionResolvedContext getContext() {
        return context;
    }

    /**
     * 空上下文构造器
     * @param expression 非null原始表达式
     * @throws NullPointerException 如果expression为null引用
     */
    public ExpressionResolvedEvent(Expression expression)//
            throws NullPointerException {
        // Events built this way share the immutable empty context.
        this(expression, ExpressionResolvedContext.EMPTY_CONTEXT);
    }

    /**
     * 构造方法
     * @param expression 非null原始表达式
     * @param context 非null上下文
     * @throws NullPointerException 如果expression或者context其中之一有为null引用
     */
    public ExpressionResolvedEvent(Expression expression, ExpressionResolvedContext context) //
            throws NullPointerException {
        // EventObject rejects a null source itself, before the context check below runs.
        super(expression);
        if (context == null) {
            throw new NullPointerException("禁止参数为空!");
        }
        this.context = context;
    }

    /**
     * 获取表达式数据
     * @return 非null表达式数据
     */
    @Override
    public Expression getSource() {
        // The cast holds because both constructors pass an Expression as the source.
        return (Expression) super.getSource();
    }
}
