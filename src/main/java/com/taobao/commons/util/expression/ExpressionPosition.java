package com.taobao.commons.util.expression;

import java.io.Serializable;

/**
 * Where an expression stands in its source: the begin index is at the prefix, the end index just
 * after the suffix.
 */
public class ExpressionPosition implements Serializable {

	private static final long serialVersionUID = 1L;

	private int beginIndex;

	private int endIndex;

	public int getBeginIndex() {
		return beginIndex;
	}

	public void setBeginIndex(int beginIndex) {
		this.beginIndex = beginIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

}
