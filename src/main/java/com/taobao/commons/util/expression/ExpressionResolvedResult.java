/*
 * Pairs an Expression with the value an action produced for it. Success is not passed in but
 * derived from whether the value is null, so a result carrying null always reports failure. An
 * error message can be attached afterwards through its setter, which is the only mutable state.
 */
package com.taobao.commons.util.expression;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>
 * 表达式解析结果
 */
public class ExpressionResolvedResult<T> {

    /**
     * 是否成功
     * <p>
     * 在构造方法中给定
     */
    private final boolean success;

    /**
     * Unlike the other fields, this one is not final and stays null unless setErrorMessage is
     * called.
     */
    @Nullable
    private String errorMessage;

    /**
     * 使用者期望使用的值
     */
    @Nullable
    private final T value;

    /**
     * 原始表达式
     */
    @Nonnull
    private final Expression expression;

    /**
     * 构造方法
     * @param expression 非null原始表达式
     * @param value 解析得到的值
     * @throws NullPointerException 如果expression为null引用
     */
    public ExpressionResolvedResult(@Nonnull Expression expression, //
            @Nullable T value) //
            throws NullPointerException {
        if (expression == null) {
            throw new NullPointerException();
        }
        this.expression = expression;
        this.value = value;
        // success由value是否为null决定
        this.success = value != null;
    }

    /**
     * 取解析是否成功
     */
    public boolean isSuccess() {
        // Returns false for a null value even when no error message was set.
        return success;
    }

    /**
     * 取值，使用者期望得到的值
     */
    public T getValue() {
        return value;
    }

    /**
     * 取原始表达式描述
     * @return 不可能为null引用
     */
    public Expression getExpression() {
        return expression;
    }

    /**
     * 解析出错时，致错信息
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 指定解析错误信息
     * @param errorMessage 错误信息
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
