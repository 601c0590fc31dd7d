/*
 * Carries the outcome of parsing one style file: the source file, the parsed rules, and info,
 * warning and error text. Only code in this package can create it or set its fields, and toString
 * turns the non-empty messages into a report.
 */
package com.taobao.commons.css;

import java.io.File;
import java.util.List;

public class StyleFileInfo {

	private String infoMessage;

	private String errorMessage;

	private String warnMessage;

	private List<StyleRule> styleRules;

	private final File sourceFile;

	/**
	 * Rejects a null file with NullPointerException, since toString later needs its absolute path.
	 */
	StyleFileInfo(File sourceFile) {

		if (sourceFile == null) {

			throw new NullPointerException("sourceFile argument must not be null!");
		}

		this.sourceFile = sourceFile;
	}

	void setInfoMessage(String infoMessage) {
		this.infoMessage = infoMessage;
	}

	void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	void setWarnMessage(String warnMessage) {
		this.warnMessage = warnMessage;
	}

	public String getInfoMessage() {
		return infoMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getWarnMessage() {
		return warnMessage;
	}

	public List<StyleRule> getStyleRules() {
		return styleRules;
	}

	public File getSourceFile() {
		return sourceFile;
	}

	void setStyleRules(List<StyleRule> styleRules) {
		this.styleRules = styleRules;
	}

	private boolean isEmpty(String value) {

		return value == null || value.isEmpty();
	}
	
	/**
	 * Errors come first, then warnings, then info, each on its own line. The class name and file
	 * path are prefixed only if some message is non-empty; otherwise an empty string is returned.
	 * Example: only a warning "w" gives the prefix, a line separator and "[WARN] : w".
	 */
	@Override
	public String toString() {

		StringBuilder message = new StringBuilder();

		boolean hasMessage = !isEmpty(errorMessage);
		
		if(hasMessage) {

			message.append(System.getProperty("line.separator"))
				   .append("[ERROR] : ")
					.append(errorMessage);
		}
		
		if(!isEmpty(warnMessage)) {
			hasMessage = true;
			message.append(System.getProperty("line.separator"))
					.append("[WARN] : ")
					.append(warnMessage);
		}
		if(!isEmpty(infoMessage)) {
			hasMessage = true;
			message.append(System.getProperty("line.separator"))
					.append("[INFO] :")
					.append(infoMessage);
		}
		
		if(hasMessage) {
			
			String messagePrefix = getClass().getName() + " - The style file [path:" + sourceFile.getAbsolutePath() + "] message :";
			
			message.insert(0, messagePrefix);
		}
		
		return message.toString();
	}
}
