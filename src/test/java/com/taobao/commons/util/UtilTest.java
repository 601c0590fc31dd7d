/*
 * Exercises small utility helpers, one test each: caller-located message bundles, ${...}
 * expression parsing and resolving, placeholder resolution inside properties text, MessageUtil
 * formatting, combinable filters including a package filter, and the per-thread
 * ThreadLocalContext. The tests share only JVM system properties and the ThreadLocalContext
 * singleton, which the last test clears with remove().
 */
package com.taobao.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.taobao.commons.util.expression.DefaultExpressionParser;
import com.taobao.commons.util.expression.DefaultExpressionResolver;
import com.taobao.commons.util.expression.Expression;
import com.taobao.commons.util.expression.ExpressionConfiguration;
import com.taobao.commons.util.expression.ExpressionResolvedAction;
import com.taobao.commons.util.expression.ExpressionResolvedEvent;
import com.taobao.commons.util.expression.ExpressionResolvedResult;
import com.taobao.commons.util.filter.AndConditionMultiFilter;
import com.taobao.commons.util.filter.ClassInPackageFilter;
import com.taobao.commons.util.filter.EmptyConditionMultiFilter;
import com.taobao.commons.util.filter.Filter;
import com.taobao.commons.util.filter.OrConditionMultiFilter;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.util.message.MessageUtil;
import com.taobao.commons.util.placeholder.PlaceholderPropertiesExtensionRange;
import com.taobao.commons.util.placeholder.PlaceholderPropertiesResolver;
import com.taobao.commons.util.thread.ThreadLocalContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.SerializationUtils;
import org.junit.Test;

/**
 * The expression, placeholder, message, filter and thread-local context helpers.
 */
public class UtilTest {

	@Test
	public void callerClassMessageReadsTheCallersBundle() {
		// The bundle found for this test class holds greeting with one argument; an unknown key
		// returns null rather than throwing.
		assertEquals("Hello, world!", CallerClassMessage.DEFAULT.getMessage("greeting", "world"));
		assertNull(CallerClassMessage.DEFAULT.getMessage("no.such.key"));
		// another directory holds no bundle for this class
		assertNull(CallerClassMessage.getSingleton("/other//").getMessage("greeting", "world"));
	}

	@Test
	public void expressionsAreParsedAndResolved() {
		// In Java source the text is a${x}b\${y}c${ z }: the backslash escapes the middle
		// expression, so only x and z are found, z with its spaces trimmed. The ${x} token starts
		// at index 1 and ends before b at index 5, exclusive.
		String source = "a${x}b\\${y}c${ z }";
		List<Expression> expressions = new ArrayList<Expression>(
				new DefaultExpressionParser().parse(source, ExpressionConfiguration.DEFAULT));
		assertEquals(2, expressions.size());
		assertEquals("x", expressions.get(0).getValue());
		assertEquals(1, expressions.get(0).getBeginIndex());
		assertEquals(5, expressions.get(0).getEndIndex());
		assertEquals("z", expressions.get(1).getValue());

		DefaultExpressionResolver<String> resolver = new DefaultExpressionResolver<String>();
		resolver.setExpressionParser(new DefaultExpressionParser());
		// The resolver hands each parsed expression to the action, and valuesAsList keeps source
		// order, so X comes before Z.
		List<ExpressionResolvedResult<String>> results = resolver.resolve(source, ExpressionConfiguration.DEFAULT,
				new ExpressionResolvedAction<String>() {
					public ExpressionResolvedResult<String> resolve(ExpressionResolvedEvent event) {
						return new ExpressionResolvedResult<String>(event.getSource(),
								event.getSource().getValue().toUpperCase());
					}
				}).valuesAsList();
		assertEquals("X", results.get(0).getValue());
		assertEquals("Z", results.get(1).getValue());
		// an expression made with the default configuration survives serialization
		assertEquals("${", ((Expression) SerializationUtils.clone(expressions.get(0))).getPrefix());
	}

	@Test
	public void placeholdersInPropertiesAreReplaced() throws Exception {
		// The SYSTEM_PROPERTIES range lets ${util.test.home} come from this property; base then
		// feeds log, and ${none}, found nowhere, stays literal.
		System.setProperty("util.test.home", "/home/u");
		Properties properties = new PlaceholderPropertiesResolver().resolve(
				"base=${util.test.home}/app\nlog=${base}/log\nmissing=${none}\n",
				PlaceholderPropertiesExtensionRange.SYSTEM_PROPERTIES);
		assertEquals("/home/u/app", properties.getProperty("base"));
		assertEquals("/home/u/app/log", properties.getProperty("log"));
		assertEquals("${none}", properties.getProperty("missing"));

		// the source's own escapes load as in any properties text
		properties = new PlaceholderPropertiesResolver().resolve("dir=C:\\\\app\nlog=${dir}\\\\log\\\n  file\nkey\\=x=\\u0041\\t${dir}\n");
		assertEquals("C:\\app\\logfile", properties.getProperty("log"));
		assertEquals("A\tC:\\app", properties.getProperty("key=x"));
	}

	@Test
	public void messagesAreFormatted() {
		// Positional {0} and {1} take the arguments in order; named braces take map values, and
		// the missing three prints null.
		assertEquals("x=1, y=2", MessageUtil.formatMessage("x={0}, y={1}", 1, 2));
		assertEquals("a b null",
				MessageUtil.formatMessage("{one} {two} {three}", ImmutableMap.<String, Object> of("one", "a", "two", "b")));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void conditionFiltersCombine() {
		Filter<String> startsWithA = new Filter<String>() {
			public boolean accept(String value) {
				return value.startsWith("a");
			}
		};
		Filter<String> endsWithZ = new Filter<String>() {
			public boolean accept(String value) {
				return value.endsWith("z");
			}
		};
		assertTrue(new AndConditionMultiFilter<String>().addFilters(startsWithA, endsWithZ).accept("abz"));
		assertFalse(new AndConditionMultiFilter<String>().addFilters(startsWithA, endsWithZ).accept("ab"));
		assertTrue(new OrConditionMultiFilter<String>().addFilters(startsWithA, endsWithZ).accept("bz"));
		assertFalse(new OrConditionMultiFilter<String>().addFilters(startsWithA, endsWithZ).accept("b"));
		// The empty-condition filter accepts b although startsWithA alone rejects it, so filters
		// added to it have no say.
		EmptyConditionMultiFilter<String> empty = EmptyConditionMultiFilter.getSingleton();
		assertTrue(empty.addFilters(startsWithA).accept("b"));

		// As these asserts show, dots or slashes can both name a package. With true, a class in a
		// subpackage passes; with false, only the exact package does. A trailing dot is allowed,
		// and a partial segment like u matches nothing.
		assertTrue(new ClassInPackageFilter("com/taobao/commons/", true).accept(UtilTest.class));
		assertFalse(new ClassInPackageFilter("com.taobao.commons", false).accept(UtilTest.class));
		assertTrue(new ClassInPackageFilter("com.taobao.commons.util.", false).accept(UtilTest.class));
		assertFalse(new ClassInPackageFilter("com.taobao.commons.u", true).accept(UtilTest.class));
	}

	@Test
	public void threadLocalContextIsPerThread() throws Exception {
		final ThreadLocalContext context = ThreadLocalContext.getSingleton();
		context.set("id", "main");
		// The String class name is used as the key so get(String.class) can find the value by
		// type.
		context.set(String.class.getName(), "typed");
		final AtomicReference<Object> seenByOtherThread = new AtomicReference<Object>("unset");
		Thread thread = new Thread() {
			public void run() {
				seenByOtherThread.set(context.get("id"));
			}
		};
		// Joining before the assert makes sure the other thread's get has run; it sees null
		// because values belong to the setting thread.
		thread.start();
		thread.join();
		assertNull(seenByOtherThread.get());
		assertEquals("typed", context.get(String.class));
		// The cast selects the remove overload that takes an Object; it returns main, the value
		// set under id.
		assertEquals("main", context.remove((Object) "main"));
		context.remove();
		assertNull(context.get(String.class));
	}

}
