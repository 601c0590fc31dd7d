/*
 * Supplies a Parser; whether calls share one instance is left to implementations.
 */
package com.taobao.commons.css;

public interface ParserFactory {
	
	public Parser createParser();
}
