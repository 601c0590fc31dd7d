/*
 * Checks ExtLogManager against the shared log4j hierarchy: a NullAppender is attached to one named
 * logger, the logger and appender lists must include it with the root logger last, and the finally
 * block detaches it so other tests see the hierarchy unchanged.
 */
package com.taobao.commons.logging.log4j.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.varia.NullAppender;
import org.junit.Test;

public class ExtLogManagerTest {

	@Test
	public void listsLoggersWithRootLastAndTheirAppenders() {
		Logger logger = Logger.getLogger("manager.listed");
		Appender appender = new NullAppender();
		logger.addAppender(appender);
		try {
			List<Logger> loggers = ExtLogManager.getCurrentLoggersList();
			assertTrue(loggers.contains(logger));
			assertSame(Logger.getRootLogger(), loggers.get(loggers.size() - 1));
			assertEquals(Collections.singletonList(appender), ExtLogManager.getAppendersList(logger));
			assertTrue(ExtLogManager.getAllAppendersList().contains(appender));
		} finally {
			logger.removeAllAppenders();
		}
	}
}
