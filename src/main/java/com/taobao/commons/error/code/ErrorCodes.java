package com.taobao.commons.error.code;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.xml.jaxb.JAXBDeserializer;
import com.taobao.commons.xml.jaxb.JAXBDeserializerConfig;
import com.taobao.commons.xml.jaxb.util.JAXBUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.bind.JAXBException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;

/**
 *
 * 错误代码消息的配置用于描述系统或者模块中的异常,通过定义一个准确的错误代码
 * 便于问题的快速定位和系统的错误管理.</p>
 * <strong>主要功能:</strong>
 * <ul>
 *   <li>提供支持国际化的机制和功能</li>
 *   <li>提供错误代码消息来进行异常描述</li>
 *   <li>提供与异常错误码对应的带有参数替换功能的信息描述</li>
 * </ul>
 *
 * <p><strong>ErrorCode</strong><br/>
 * ErrorCode是错误代码描述对象，定义了系统或者模块所需的错误代码，
 * 一个错误码由<code>module</code>、<code>majorCode</code>和<code>minorCode</code>组成，其中
 * <code>module</code>定义了错误码所在的模块，
 * <code>majorCode</code>定义了错误所在的大类，
 * <code>minorCode</code>定义了错误的类型。
 * 错误码的键为 <code>module + "-" + majorCode + "-" + minorCode</code>。</p>
 *
 * <p>xml消息文件配置,这里就拿一个订单模块的错误配置作为例子:<br/>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;<br/>
 * &lt;error-code module="ORDER"<br/>
 *  xmlns="http://www.taobao.com/commons/error-code-messages"&gt;<br/>
 *  &lt;major-code value="10" description="订单不存在类似以下的错误!" &gt;<br/>
 *  &lt;minor-code value="1" label="订单不存在" &gt;<br/>
 *  &lt;message-pattern&gt;订单不存在!&lt;/message-pattern&gt;<br/>
 *  &lt;reference-url&gt;id=1&lt;/reference-url&gt;<br/>
 *  &lt;/minor-code&gt;<br/>
 *  &lt;/major-code&gt;<br/>
 * &lt;/error-code&gt;</p>
 *
 * <b>default configuration</b>
 * <pre>
 * The schema file path is <code>/schema/error-code-messages.xsd</code>
 * The default error code message xml configuration directory is <code>/error-code/messages/</code>
 * The encoding of error code message xml configuration file is <code>FILE_ENCODING</code>
 * Schema validation is enabled by the system property <code>error.code.schema.validation=true</code>.
 * </pre>
 *
 * <p>同一语言环境下相同的错误码键只保留首次登记的描述。</p>
 *
 * @see ErrorCode
 */
@SuppressWarnings("all")
public abstract class ErrorCodes {
    // JAXB deserializer
    private static final JAXBDeserializer jaxbDeserializer = JAXBUtil.loadJAXBDeserializer();
    /**
     * Assigned in the static block below, which runs after ERROR_CODE_MESSAGE_SCHEMA_URL because
     * static initializers run in textual order.
     */
    private static JAXBDeserializerConfig jaxbDeserializerConfig;

    //校验消息提示属性关键字 值为true时进行schema校验, 默认为false，不进行校验
    public static final String ERROR_CODE_MESSAGE_SCHEMA_VALIDATION_KEY = "error.code.schema.validation";

    //error code message rel path of schema
    public static final String ERROR_CODE_MESSAGE_SCHEMA_RELATIVE_CLASS_PATH = "/schema/error-code-messages.xsd";

    //error code message url of schema
    public static final URL ERROR_CODE_MESSAGE_SCHEMA_URL = ClassLoaderUtil.getResource(ERROR_CODE_MESSAGE_SCHEMA_RELATIVE_CLASS_PATH);

    static {
        // Read once at class initialization, so changing the property later has no effect.
        // Boolean.valueOf is true only for "true" in any letter case; any other value, including
        // "yes", leaves validation off.
        boolean requiredSchemaValidation = Boolean.valueOf(System.getProperty(ERROR_CODE_MESSAGE_SCHEMA_VALIDATION_KEY, "false"));
        if (requiredSchemaValidation) {
            jaxbDeserializerConfig = new JAXBDeserializerConfig();
            // This is the same platform encoding parseErrorCode(InputStream) uses to decode the
            // files.
            jaxbDeserializerConfig.setEncoding(SystemUtils.FILE_ENCODING);
            jaxbDeserializerConfig.setSchemaURL(ERROR_CODE_MESSAGE_SCHEMA_URL);
        } else {
            // Without validation, required elements and attributes are not checked, so a missing
            // message-pattern or label stays null.
            jaxbDeserializerConfig = JAXBDeserializerConfig.DEFAULT;
        }
    }

    //配置错误信息的路径
    public static final String DEFAULT_ERROR_CODE_MESSAGE_CONFIG_DIRECTORY = "/error-code/messages/";

    //loader
    static final ClasspathErrorCodeMessageXmlConfigFileLoader loader = new ClasspathErrorCodeMessageXmlConfigFileLoader();

    //locale map
    static final ConcurrentMap<Locale, List<ErrorCode>> localedErrorCodesMap = Maps.newConcurrentMap();
    static final ConcurrentMap<Locale, ConcurrentMap<String, MinorCode>> localedErrorCodeKeyMinorCodesMap = Maps.newConcurrentMap();

    // language -> locales cache
    static final ConcurrentMap<String, SortedSet<Locale>> languageLocalesMap = Maps.newConcurrentMap();

    //load config file
    static {
        // Must stay below the config and the maps. Static initialization runs in textual order, so
        // anything reached from here would see null for fields declared later. EMPTY_LOCALES_SET
        // is still null while this runs.
        loader.loadDefault();
    }

    /**
     * It is shared and returned to callers, so nothing may be added to it.
     */
    private static final SortedSet<Locale> EMPTY_LOCALES_SET = Sets.newTreeSet(LocaleComparator.REVERSE);

    /**
     * Together with abstract, this keeps the class from being instantiated; all members are
     * static.
     */
    private ErrorCodes() {
    }

    //由Locale获得MinorCode
    @Nullable
    protected static MinorCode getMinorCode(final Locale locale, final String errorCodeKey) {
        // Looking up a locale with no codes registers an empty map for it as a side effect. A null
        // key throws NullPointerException from the concurrent map.
        final ConcurrentMap<String, MinorCode> errorCodeKeyMinorCodesMap = getNonnullErrorCodeKeyMinorCodesMap(locale);
        return errorCodeKeyMinorCodesMap.get(errorCodeKey);
    }

    /**
     * 加载指定资源路径的错误代码消息xml配置文件
     * @param errorCodeMessageXmlResourcePath
     *        the error code message xml configuration resource path
     * @param others
     *        the other error code message xml configuration resource paths
     */
    public static void loadErrorCodeMessageXmlConfigResourcePaths(final String errorCodeMessageXmlResourcePath, final String... others) {
        // The first path is loaded before the others, so its keys win on duplicates within a
        // locale.
        loader.loadErrorCodeMessageXmlConfigResourcePaths(errorCodeMessageXmlResourcePath);
        loader.loadErrorCodeMessageXmlConfigResourcePaths(others);
    }

    // locales of the language, sorted in reverse order; created on first use
    @Nonnull
    private static SortedSet<Locale> getLocalesSetFromCache(final String language) {
        // Locale.getLanguage never returns null, so addLocaleIntoCache never reaches this branch.
        if (null == language) {
            return EMPTY_LOCALES_SET;
        }
        SortedSet<Locale> localesSet = languageLocalesMap.get(language);
        if (localesSet == null) {
            // Reverse string order puts longer, more specific locales before the bare language.
            // For example, zh, zh_CN and zh_TW are held as zh_TW, zh_CN, zh. The set may be
            // iterated by lookups while a load adds to it.
            localesSet = new ConcurrentSkipListSet<Locale>(LocaleComparator.REVERSE);
            final SortedSet<Locale> existedLocalesSet = languageLocalesMap.putIfAbsent(language, localesSet);
            if (existedLocalesSet != null) {
                localesSet = existedLocalesSet;
            }
        }
        return localesSet;
    }

    //add into cache
    private static void addLocaleIntoCache(Locale locale) {
        final String language = locale.getLanguage();
        final SortedSet<Locale> localesSet = getLocalesSetFromCache(language);
        localesSet.add(locale);
    }

    /**
     * 使用系统默认的语言环境获取错误码信息
     * @param moduleErrorCode
     *        the module error code
     * @param majorErrorCode
     *        the major error code
     * @param minorErrorCode
     *        the minor error code
     * @param patternArguments
     *        the arguments of pattern of the message.
     * @return the error code message, or null if not found
     */
    @Nullable
    public static String getErrorCodeMessage(final String moduleErrorCode, final int majorErrorCode, final int minorErrorCode, final Object... patternArguments) throws NullPointerException, IllegalFormatException {
        final String errorCodeKey = toErrorCodeKey(moduleErrorCode, majorErrorCode, minorErrorCode);
        return getErrorCodeMessage(errorCodeKey, patternArguments);
    }


    /**
     * 获取指定语言环境的错误码信息
     * @param locale
     *        the locale.
     * @param moduleErrorCode
     *        the module error code
     * @param majorErrorCode
     *        the major error code
     * @param minorErrorCode
     *        the minor error code
     * @param patternArguments
     *        the arguments of pattern of the message.
     * @return the error code message, or null if not found
     * @throws NullPointerException
     *        if locale or moduleErrorCode is null
     */
    public static String getErrorCodeMessage(final Locale locale, final String moduleErrorCode, final int majorErrorCode, final int minorErrorCode, final Object... patternArguments) throws NullPointerException, IllegalFormatException {
        // Only this overload checks for null. In the others, a null module becomes the text "null"
        // inside the key.
        if (locale == null || moduleErrorCode == null) {
            throw new NullPointerException("参数不能为null!");
        } else {
            final String errorCodeKey = toErrorCodeKey(moduleErrorCode, majorErrorCode, minorErrorCode);
            return getErrorCodeMessage(locale, errorCodeKey, patternArguments);
        }
    }

    /**
     * 获取错误码信息描述
     * @param locale
     *        the locale.
     * @param moduleErrorCode
     *        the module error code
     * @param majorErrorCode
     *        the major error code
     * @param minorErrorCode
     *        the minor error code
     * @return the error code label
     *
     */
    @Nullable
    public static String getErrorCodeLabel(final Locale locale, final String moduleErrorCode, final int majorErrorCode, final int minorErrorCode) {
        final String errorCodeKey = toErrorCodeKey(moduleErrorCode, majorErrorCode, minorErrorCode);
        return getErrorCodeLabel(locale, errorCodeKey);
    }

    /**
     * 获取错误码信息描述
     * @param locale
     *        the locale
     * @param errorCodeKey
     *        the error code key,example:moduleErrorCode + "-" + majorErrorCode + "-" + minorErrorCode<br/>
     * @return the error code label, or null if not found
     */
    public static String getErrorCodeLabel(final Locale locale, final String errorCodeKey) {
        final MinorCode minorCode = getMinorCode(locale, errorCodeKey);
        return minorCode == null ? null : minorCode.getLabel();
    }

    /**
     * 获取错误码信息参考url
     * @param locale
     *        the locale.
     * @param moduleErrorCode
     *        the module error code
     * @param majorErrorCode
     *        the major error code
     * @param minorErrorCode
     *        the minor error code
     * @return
     *        the error code reference url of specifed error code key.
     */
    @Nullable
    public static String getErrorCodeReferenceURL(final Locale locale, final String moduleErrorCode, final int majorErrorCode, final int minorErrorCode) {
        final String errorCodeKey = toErrorCodeKey(moduleErrorCode, majorErrorCode, minorErrorCode);
        return getErrorCodeReferenceURL(locale, errorCodeKey);
    }

    /**
     * 获取错误码信息参考url
     * @param locale
     *        the locale
     * @param errorCodeKey
     *        the error code key,example:moduleErrorCode + "-" + majorErrorCode + "-" + minorErrorCode<br/>
     * @return the reference url, or null if not found
     */
    public static String getErrorCodeReferenceURL(final Locale locale, final String errorCodeKey) {
        final MinorCode minorCode = getMinorCode(locale, errorCodeKey);
        return minorCode == null ? null : minorCode.getReferenceURL();
    }

    /**
     * 使用<code>Locale.getDefault()</code>获取错误码信息
     * @param errorCodeKey
     *        错误码的键.
     * @param patternArguments
     *        消息模板的参数.
     * @return the errorCodeMessage, or null if not found.
     * @exception IllegalFormatException
     *        if the format specifier contains a formatting error.  In the
     *        case of an unknown format conversion or a format flag,
     *        conversion-specific exceptions will be thrown.
     */
    @Nullable
    public static String getErrorCodeMessage(final String errorCodeKey, final Object... patternArguments) throws NullPointerException, IllegalFormatException {
        // Because the locale passed equals the default, the lookup searches every registered
        // locale of the default language.
        return getErrorCodeMessage(Locale.getDefault(), errorCodeKey, patternArguments);
    }

    /**
     * 获取指定语言环境的错误码信息，并用参数格式化消息模板.
     * 若locale为系统默认语言环境，则在同一语言的所有已登记语言环境中查找.
     *
     * @param locale
     *        the locale
     * @param errorCodeKey
     *        the error code key
     * @param patternArguments
     *        the arguments of pattern of the message.
     * @return the error code message, or null if not found
     * @exception IllegalFormatException
     *        if the has pattern and the format specifier contains a
     *        formatting error.  In the case of an unknown format
     *        conversion or a format flag, conversion-specific
     *        exceptions will be thrown.
     */
    public static String getErrorCodeMessage(final Locale locale, final String errorCodeKey, final Object... patternArguments) throws NullPointerException, IllegalFormatException {
        final String pattern = getErrorCodeMessagePattern(locale, errorCodeKey);
        if (pattern == null) {
            return null;
        } else {
            // A pattern with no format specifiers ignores extra arguments. A specifier without a
            // matching argument throws an IllegalFormatException, and a literal percent sign must
            // be written as %%. Numbers are formatted using the default format locale, not the
            // lookup locale.
            return String.format(pattern, patternArguments);
        }
    }


    /**
     * Convert to error key
     * @param moduleErrorCode
     *        the module error code
     * @param majorErrorCode
     *        the major error code
     * @param minorErrorCode
     *        the minor error code
     * @return the combined error code key
     */
    public static String toErrorCodeKey(final String moduleErrorCode, final int majorErrorCode, final int minorErrorCode) {
        // For example, ("ORDER", 10, 1) gives "ORDER-10-1", and a null module gives "null-10-1".
        // The XML files must produce the same text for lookups to match.
        return moduleErrorCode + "-" + majorErrorCode + "-" + minorErrorCode;
    }

    /**
     * 添加新的错误码，并重新登记该语言环境下所有错误码的键.
     * @param locale
     *          the locale
     * @param newErrorCode
     *        错误码信息描述
     */
    protected static synchronized void addErrorCode(final Locale locale, final ErrorCode newErrorCode) {
        // The locale is cached by language before any key is stored, so default-locale lookups can
        // find it.
        addLocaleIntoCache(locale);
        List<ErrorCode> errorCodesList = getNonnullErrorCodesList(localedErrorCodesMap, locale);
        errorCodesList.add(newErrorCode);
        // Re-sorted on every addition. The loop below then walks every code of the locale, not
        // just the new one.
        Collections.sort(errorCodesList, ErrorCodeComparator.SINGLETON);
        for (final ErrorCode errorCode : errorCodesList) {
            final String moduleErrorCode = errorCode.getModule();
            final List<MajorCode> majorCodeList = errorCode.getMajorCode();
            for (MajorCode majorCode : majorCodeList) {
                final int majorErrorCode = majorCode.getValue();
                final List<MinorCode> minorCodeList = majorCode.getMinorCode();
                for (final MinorCode minorCode : minorCodeList) {
                    // Keys that are already registered are kept. A later file therefore never
                    // replaces an earlier description, whatever order the sort produces.
                    addErrorCode(locale, moduleErrorCode, majorErrorCode, minorCode);
                }
            }
        }
    }

    /**
     * Creates and stores an empty linked list on first use, so callers can always append.
     */
    @Nonnull
    static List<ErrorCode> getNonnullErrorCodesList(final Map<Locale, List<ErrorCode>> localedErrorCodesMap, final Locale locale) {
        List<ErrorCode> errorCodesList = localedErrorCodesMap.get(locale);
        if (errorCodesList == null) {
            errorCodesList = Lists.newLinkedList();
            localedErrorCodesMap.put(locale, errorCodesList);
        }
        return errorCodesList;
    }

    /**
     * <p>Adds a new error code; an existing key is kept.</p>
     */
    private static void addErrorCode(final Locale locale, final String moduleErrorCode, final int majorErrorCode, final MinorCode minorCode) {
        final int minorErrorCode = minorCode.getValue();
        final String errorCodeKey = toErrorCodeKey(moduleErrorCode, majorErrorCode, minorErrorCode);
        final ConcurrentMap<String, MinorCode> errorCodeKeyMinorCodesMap = getNonnullErrorCodeKeyMinorCodesMap(locale);
        // First registration wins, as the class documentation promises for duplicate keys.
        errorCodeKeyMinorCodesMap.putIfAbsent(errorCodeKey, minorCode);
    }

    //get the error code key -> minor code map of the locale
    private static ConcurrentMap<String, MinorCode> getNonnullErrorCodeKeyMinorCodesMap(final Locale locale) {
        ConcurrentMap<String, MinorCode> errorCodeKeyMinorCodesMap = localedErrorCodeKeyMinorCodesMap.get(locale);
        // On first use, an empty map is created and registered for the locale.
        if (errorCodeKeyMinorCodesMap == null) {
            errorCodeKeyMinorCodesMap = Maps.newConcurrentMap();
            final ConcurrentMap<String, MinorCode> existedErrorCodeKeyMinorCodesMap = localedErrorCodeKeyMinorCodesMap.putIfAbsent(locale, errorCodeKeyMinorCodesMap);
            if (existedErrorCodeKeyMinorCodesMap != null) {
                errorCodeKeyMinorCodesMap = existedErrorCodeKeyMinorCodesMap;
            }
        }
        return errorCodeKeyMinorCodesMap;
    }

    /**
     * Returns the raw pattern, or null when no registered locale has one.
     */
    @Nullable
    protected static String getErrorCodeMessagePattern(final Locale locale, final String errorCodeKey) {
        String pattern;
        // Fallback applies only when the requested locale is the current default. It tries that
        // locale first, then each registered locale of that language in descending string order,
        // and returns the first pattern found. With default zh_CN and codes under zh_TW, zh_CN and
        // zh, zh_CN is tried first, then zh_TW and zh.
        if (Locale.getDefault().equals(locale)) {
            final MinorCode exactMinorCode = getMinorCode(locale, errorCodeKey);
            if (exactMinorCode != null && exactMinorCode.getMessagePattern() != null) {
                return exactMinorCode.getMessagePattern();
            }
            final String language = locale.getLanguage();
            final SortedSet<Locale> localesSetFromCache = getLocalesSetFromCache(language);
            for (final Locale cachedLocale : localesSetFromCache) {
                final MinorCode minorCode = getMinorCode(cachedLocale, errorCodeKey);
                pattern = minorCode == null ? null : minorCode.getMessagePattern();
                if (pattern != null) {
                    return pattern;
                }
            }
            return null;
        } else {
            // Any other locale needs an exact match and has no language fallback.
            final MinorCode minorCode = getMinorCode(locale, errorCodeKey);
            pattern = minorCode == null ? null : minorCode.getMessagePattern();
            return pattern;
        }
    }

    /**
     * 使用系统默认编码<code>SystemUtils.FILE_ENCODING</code>解析错误码配置
     * @param errorCodeMessageConfigURL
     *        error code message config URL
     * @throws JAXBException
     * @see #parseErrorCode(String)
     */
    static ErrorCode parseErrorCode(final URL errorCodeMessageConfigURL) throws JAXBException, IOException {
        // The stream is closed even when parsing throws. closeQuietly also accepts the null left
        // when openStream fails.
        ErrorCode errorCode = null;
        InputStream inputStream = null;
        try {
            inputStream = errorCodeMessageConfigURL.openStream();
            errorCode = parseErrorCode(inputStream);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return errorCode;
    }

    /**
     * 使用系统默认编码<code>SystemUtils.FILE_ENCODING</code>解析错误码配置
     * @param inputStream
     * @throws JAXBException
     * @see #parseErrorCode(String)
     */
    static ErrorCode parseErrorCode(final InputStream inputStream) throws JAXBException, IOException {
        // The file is decoded with the platform encoding, not the encoding named in the XML
        // declaration.
        final String xmlContent = IOUtils.toString(inputStream, SystemUtils.FILE_ENCODING);
        return parseErrorCode(xmlContent);
    }

    /**
     * 解析错误码xml配置内容
     * @param xmlContent
     * @throws JAXBException
     */
    static ErrorCode parseErrorCode(String xmlContent) throws JAXBException {
        // Uses the configuration chosen at class initialization, with or without schema
        // validation.
        return jaxbDeserializer.deserialize(xmlContent, ErrorCode.class, jaxbDeserializerConfig);
    }

    /**
     * 创建指定语言环境的错误码异常
     * @param locale
     * @param moduleErrorCode
     *      the error code module
     * @param majorErrorCode
     *      the error major code value
     * @param minorErrorCode
     *      the error minor code value
     * @param arguments
     *      the error code message pattern's arguments
     * @return the new exception
     */
    @Nonnull
    public static ErrorCodeException newErrorCodeException(final Locale locale, final String moduleErrorCode,
                                                           final int majorErrorCode, final int minorErrorCode, final Object... arguments) throws NullPointerException {
        // The exception is only built, not thrown; callers throw the returned instance.
        return new ErrorCodeException(locale, moduleErrorCode, majorErrorCode, minorErrorCode, arguments);
    }

    @Nonnull
    public static ErrorCodeException newErrorCodeException(final String moduleErrorCode, final int majorErrorCode,
                                                           final int minorErrorCode, final Object... arguments) throws NullPointerException {
        // Takes no locale.
        return new ErrorCodeException(moduleErrorCode, majorErrorCode, minorErrorCode, arguments);
    }
}
