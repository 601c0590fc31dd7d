/*
 * Formats message text in two styles: named placeholders written as {name} are filled from a map,
 * and positional MessageFormat patterns are formatted from an argument array or list. A
 * MessageFormat is built once per pattern and stored in the ThreadLocalContext singleton under a
 * key made from the pattern. Later calls with the same pattern reuse that stored instance.
 */
package com.taobao.commons.util.message;

import com.google.common.collect.Lists;
import com.taobao.commons.util.thread.ThreadLocalContext;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;

public abstract class MessageUtil {

    /**
     * Each name that parseParametersList finds is replaced wherever it appears. A name missing
     * from the map becomes the text "null", so "Hi {who}" with the map {x=1} gives "Hi null".
     */
    public static String formatMessage(String messagePattern,
            Map<String, Object> parametersMap) {
        // A null or empty map returns the pattern untouched, so any {names} in it stay as written.
        if (parametersMap == null || parametersMap.isEmpty()) {
            return messagePattern;
        }
        List<String> parametersList = parseParametersList(messagePattern);
        int size = parametersList.size();
        String message = messagePattern;
        for (int i = 0; i < size; i++) {
            String parameter = parametersList.get(i);
            String value = String.valueOf(parametersMap.get(parameter));
            String placeHolder = "{" + parameter + "}";
            message = message.replace(placeHolder, value);
        }
        return message;
    }

    @Nonnull
    static List<String> parseParametersList(String messagePattern) {
        // A null or empty pattern returns an immutable empty list.
        List<String> parametersList = Collections.<String> emptyList();
        if (StringUtils.isNotEmpty(messagePattern)) {
            parametersList = Lists.newLinkedList();
            int beginIndex = -1;
            int endIndex = -1;
            // Each search starts just past the last closing brace. An empty "{}" or an unclosed
            // brace stops the whole scan, so "a{x}b{}c{y}" yields only [x].
            while ((beginIndex = messagePattern.indexOf("{", endIndex + 1)) > -1) {
                endIndex = messagePattern.indexOf("}", beginIndex);
                if (endIndex > beginIndex + 1) {
                    String parameter = messagePattern.substring(beginIndex + 1,
                            endIndex);
                    parametersList.add(parameter);
                } else {
                    break;
                }
            }
        }
        return parametersList;
    }

    private static ThreadLocalContext threadLocalContext = ThreadLocalContext
            .getSingleton();

    /**
     * 创建{@link MessageFormat}的实例会有一定的开销
     * 但为了线程安全，所以并不建议static final<br>
     */
    public static MessageFormat newMessageFormat(String messagePattern)
            throws NullPointerException {
        if (messagePattern == null) {
            throw new NullPointerException();
        }
        // The key contains the full pattern text, so each distinct pattern gets its own stored
        // instance.
        String id = createID(messagePattern);
        MessageFormat format = threadLocalContext.get(id);
        if (format == null) {
            format = new MessageFormat(messagePattern);
            threadLocalContext.set(id, format);
        }
        return format;
    }

    private static String createID(String messagePattern) {
        return MessageFormat.class.getName() + "@" + messagePattern;
    }

    public static String formatMessage(String messagePattern,
            List<Object> parameters) throws NullPointerException,
            IllegalArgumentException {
        // A null list throws NullPointerException from toArray before any formatting happens.
        return formatMessage(messagePattern, parameters.toArray());
    }

    public static String formatMessage(String messagePattern,
            Object... arguments) throws NullPointerException,
            IllegalArgumentException {
        MessageFormat format = newMessageFormat(messagePattern);
        return format.format(arguments);
    }

}
