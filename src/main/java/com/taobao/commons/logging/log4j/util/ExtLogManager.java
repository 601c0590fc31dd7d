/*
 * Gathers the log4j loggers and their appenders into unmodifiable lists. getCurrentLoggersList
 * adds the root logger to the loggers that LogManager reports. getAllAppendersList walks that list
 * and joins each logger's appenders in the same order, so an appender attached to several loggers
 * appears once per logger.
 */
package com.taobao.commons.logging.log4j.util;

import com.google.common.collect.Lists;
import com.taobao.commons.collection.CollectionUtil;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class ExtLogManager extends LogManager {

	public static List<Logger> getCurrentLoggersList() {
		Enumeration<Logger> e = getCurrentLoggers();
		Logger rootLogger = Logger.getRootLogger();
		List<Logger> allLoggersList = Lists.newArrayList(CollectionUtil.toList(e));
		// The enumeration from LogManager does not include the root logger, so it is added last
		// here.
		allLoggersList.add(rootLogger);
		return Collections.unmodifiableList(allLoggersList);
	}

	public static List<Appender> getAllAppendersList() {
		List<Logger> loggersList = getCurrentLoggersList();
		List<Appender> appendersList = Lists.newLinkedList();
		for(Logger logger : loggersList) {
			appendersList.addAll(getAppendersList0(logger));
		}
		return Collections.unmodifiableList(appendersList);
	}
	
	public static List<Appender> getAppendersList(Logger logger) {
		return Collections.unmodifiableList(getAppendersList0(logger));
	}

	/**
	 * Returns a mutable list so that getAllAppendersList can addAll into its own list before
	 * wrapping it once.
	 */
	static List<Appender> getAppendersList0(Logger logger) {
		List<Appender> appendersList = Lists.newLinkedList();
		Enumeration<Appender> appenders = logger.getAllAppenders();
		appendersList.addAll(CollectionUtil.toList(appenders));
		return appendersList;
	}

}
