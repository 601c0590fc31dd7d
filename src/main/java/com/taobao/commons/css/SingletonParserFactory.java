/*
 * Hands every caller the same lazily built ParserImpl. That parser reads a style file line by
 * line, drops lines starting with '@', joins the rest and passes the text to StyleRuleParser. The
 * rules and the parser's info, warning and error text are stored on the StyleFileInfo that Styles
 * supplies for the file. Any exception becomes that object's error message instead of propagating.
 */
package com.taobao.commons.css;

import com.taobao.commons.lang.ExceptionUtil;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class SingletonParserFactory implements ParserFactory {
	
	/**
	 * volatile lets the double-checked creation below publish a fully built ParserImpl to other
	 * threads; the lock is taken only while the field is still null.
	 */
	private volatile Parser singletonParser;

	private final Object lock = new Object();

	@Override
	public Parser createParser() {
		if (singletonParser == null) {
			synchronized (lock) {
				if (singletonParser == null) {
					singletonParser = new ParserImpl();
				}
			}
		}
		return singletonParser;
	}

	static final class ParserImpl implements Parser {

		@Override
		public StyleFileInfo parse(File sourcePath) {

			StyleFileInfo styleFileInfo = Styles.createStyleFileObjectIfAbsent(sourcePath);

			doParse(sourcePath, styleFileInfo);

			return styleFileInfo;
		}

		private static void doParse(File file, StyleFileInfo styleFileInfo) {

			StringBuilder sourceCode = new StringBuilder();

			LineNumberReader wrappedReader = null;

			try {

				Reader reader = new FileReader(file);

				wrappedReader = new LineNumberReader(reader);

				while (true) {

					String newLineString = wrappedReader.readLine();

					if (newLineString == null) {
						break;
					}

					newLineString = newLineString.trim();

					if (newLineString.startsWith("@")) {
						continue;
					}

					// A space joins a line to the one before unless that one ends with '{', '}' or ';',
					// so a selector list or value spread over several lines keeps its words apart.
					if (!newLineString.isEmpty() && sourceCode.length() > 0
							&& "{};".indexOf(sourceCode.charAt(sourceCode.length() - 1)) < 0) {
						// For the lines "a,", "b {", "color:red;" and "}" the text built is "a, b
						// {color:red;}".
						sourceCode.append(' ');
					}

					sourceCode.append(newLineString);
				}

				doParse(sourceCode.toString(), styleFileInfo);
				
			} catch (Exception ex) {

				// An empty file gives an empty string, which StyleRuleParser rejects with a
				// NullPointerException, so it ends up here as the error message.
				String errorMessage = ExceptionUtil.getStackMessage(ex);

				styleFileInfo.setErrorMessage(errorMessage);

			} finally {

				IOUtils.closeQuietly(wrappedReader);
			}
		}

		private static void doParse(String source, StyleFileInfo styleFileInfo) {
			
			StyleRuleParser parser = new StyleRuleParser(source);
			
			List<StyleRule> styleRules = parser.parse();
			
			styleFileInfo.setStyleRules(styleRules);
			
			String infoMessage = parser.getInfoMessage();
			String warnMessage = parser.getWarnMessage();
			String errorMessage = parser.getErrorMessage();
			
			styleFileInfo.setInfoMessage(infoMessage);
			styleFileInfo.setWarnMessage(warnMessage);
			styleFileInfo.setErrorMessage(errorMessage);
		}
	}
}
