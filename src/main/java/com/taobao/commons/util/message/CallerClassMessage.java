package com.taobao.commons.util.message;

import com.google.common.collect.Maps;
import com.taobao.commons.lang.ClassUtil;
import com.taobao.commons.util.resource.ResourceBundleUtil;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * CallerClass Message 通过调用者的进行模板格式化<br>
 * 用于获取{@link CallerClassMessage#DEFAULT_MESSAGE_RESOURCE_DIRECTORY_PATH}
 * 下面的properties文件内容<br>
 * 例如：调用{@link CallerClassMessage#getMessage(String, Object...)},则访问
 * 'DEFAULT_MESSAGE_RESOURCE_DIRECTORY_PATH'+{@link ClassUtil#getCallerClassName(int)}
 * 所获取的类名，把.替换为/后并在后面追加_{@link Locale}参数后，
 * 通过{@link String#format(String, Object...)}来获取的值<br>
 * 例如：在 xx.yy.Test调用时， java.util.Locale.SIMPLIFIED_CHINESE,在资源目录
 * classpath://META-INF/messages/下创建xx/yy/Test_zh_CN.properties，内容设置如下<br>
 * message.1不存在=不存在%s中的key
 * <p>
 * 
 * @see ClassUtil#getCallerClassName(int)
 */
public class CallerClassMessage {

    /**
     * 默认的资源目录路径
     */

    public static final String DEFAULT_MESSAGE_RESOURCE_DIRECTORY_PATH = "/META-INF/messages/";

    /**
     * 缓存的Map
     */
    private static final ConcurrentMap<String, CallerClassMessage> callerClassMessageCache = Maps
            .newConcurrentMap();

    /**
     * 默认的实现
     */
    public static final CallerClassMessage DEFAULT = new CallerClassMessage(
            DEFAULT_MESSAGE_RESOURCE_DIRECTORY_PATH);

    /**
     * 构造方法<br>
     * 通过传递的参数来设置{@link #messageResourceDirectoryPath}的值<br>
     * 1、如果传递的字符串中有'//',会替换为'/'<br>
     * 2、如果开头有'/',将去除1个'/'<br>
     * 3、如果结尾没有'/',将追加'/'<br>
     * 
     * @param messageResourceDirectoryPath
     *            资源所在的路径目录
     * @throws NullPointerException
     *             如果messageResourceDirectoryPath为NULL的话
     */
    protected CallerClassMessage(@Nonnull String messageResourceDirectoryPath)
            throws NullPointerException {
        super();
        // Null is rejected here because the replace call below returns null for null input, and
        // the next step would then fail with a less obvious error.
        if (messageResourceDirectoryPath == null) {
            throw new NullPointerException();
        }
        // StringUtils.replace makes a single left-to-right pass, so "///" collapses only to "//".
        // Example: "//META-INF//messages" becomes "/META-INF/messages", then "META-INF/messages",
        // then "META-INF/messages/".
        String resolvedPath = StringUtils.replace(messageResourceDirectoryPath,
                "//", "/");
        if (resolvedPath.startsWith("/")) {
            resolvedPath = resolvedPath.substring(1);
        }
        if (!resolvedPath.endsWith("/")) {
            resolvedPath = resolvedPath + "/";
        }
        this.messageResourceDirectoryPath = resolvedPath;
        // Class initialization depends on declaration order. The cache field is declared before
        // DEFAULT, so it already exists when DEFAULT's constructor registers itself here. Moving
        // DEFAULT above the cache would make this put fail during class initialization.
        callerClassMessageCache.put(messageResourceDirectoryPath, this);
    }

    /**
     * 获取CallerClassMessage实例，可通过messageResourceDirectoryPath的值来定制路径<br>
     * 1、内部会调用{@link #CallerClassMessage(String)}<br>
     * 2、相同的messageResourceDirectoryPath，会返回缓存实例<br>
     * 3、单例
     * 
     * @param messageResourceDirectoryPath
     *            资源所在的路径目录
     * @return CallerClassMessage实例
     * @throws NullPointerException
     *             如果messageResourceDirectoryPath为NULL的话
     */
    @Nonnull
    public static CallerClassMessage getSingleton(
            String messageResourceDirectoryPath) throws NullPointerException {
        if (messageResourceDirectoryPath == null) {
            throw new NullPointerException();
        }
        // The lookup uses the exact string given. Paths that differ only in slashes are cached as
        // separate instances.
        CallerClassMessage cachedCallerClassMessage = callerClassMessageCache
                .get(messageResourceDirectoryPath);
        if (cachedCallerClassMessage == null) {
            // The constructor already adds the new instance to the cache, so the put below stores
            // the same pair again.
            CallerClassMessage newCallerClassMessage = new CallerClassMessage(
                    messageResourceDirectoryPath);
            callerClassMessageCache.put(messageResourceDirectoryPath,
                    newCallerClassMessage);
            cachedCallerClassMessage = newCallerClassMessage;
        }
        return cachedCallerClassMessage;
    }

    /**
     * 具体参见 {@link CallerClassMessage}<br>
     * 默认的Locale为{@link Locale#getDefault()}
     * 
     * @see CallerClassMessage
     * @see #getMessage(Locale, String, Object...)
     * @param messageKey
     *            properties文件中的key
     * @param formatArguments
     *            占位符变量
     * @return 返回key and language对应的值
     */
    @Nullable
    public String getMessage(String messageKey, Object... formatArguments) {
        // The depth counts stack frames from this point. Keep this call directly inside the public
        // method, because any wrapper method in between would change which caller's class is
        // reported.
        String className = ClassUtil.getCallerClassName(3);
        return getMessage(Locale.getDefault(), className, messageKey, formatArguments);
    }

    /**
     * 具体参见 {@link CallerClassMessage}
     * 
     * @see CallerClassMessage
     * @see #getMessage(Locale, String, Object...)
     * @param locale
     *            语言
     * @param messageKey
     *            properties文件中的key
     * @param formatArguments
     *            占位符变量
     * @return 返回key and language对应的值
     */
    @Nullable
    public String getMessage(Locale locale, String messageKey,
            Object... formatArguments) {
        // Uses the same depth as the other overload. Both must stay one call away from the caller
        // for it to resolve to the same frame.
        String className = ClassUtil.getCallerClassName(3);
        return getMessage(locale, className, messageKey, formatArguments);
    }

    /**
     * 获取消息
     * 
     * @see ResourceBundleUtil#getBundle(String, Locale, String)
     * @param locale
     *            语言
     * @param className
     *            类名信息
     * @param key
     *            properties文件中的key
     * @param formatArguments
     *            占位符变量
     * @return 返回key and language对应的值
     */
    protected String getMessage(@Nonnull Locale locale,
            @Nonnull String className, @Nullable String key,
            Object... formatArguments) {
        String message = null;
        // If the key, class name or locale is null, no bundle is read and null is returned.
        if ((key != null && className != null && locale != null)) {
            String baseName = getResourceBundleBaseName(className.trim());
            // Any failure returns null instead of throwing. This covers a missing bundle, a
            // missing key and a bad format pattern.
            try {
                ResourceBundle resourceBundle = ResourceBundleUtil.getBundle(
                        baseName, locale, SystemUtils.FILE_ENCODING);
                String messagePattern = resourceBundle.getString(key.trim());
                // The stored value is a java.util.Formatter pattern, e.g. "不存在%s中的key". A literal
                // percent sign must be written as %%.
                message = String.format(messagePattern, formatArguments);
            } catch (Exception ignored) {
                // nothing
            }
        }
        return message;
    }

    /**
     * 根据参数获取对应的BaseName形如'messages/xx/xx/Test'
     * <p>
     * 
     * @see #getMessageResourceDirectoryPath()
     * @param className
     *            CalleClassName
     * @return BaseName
     */
    protected String getResourceBundleBaseName(String className) {
        // The path always ends in '/', so this is plain concatenation. Example:
        // "META-INF/messages/" plus "xx.yy.Test" gives "META-INF/messages/xx.yy.Test".
        return getMessageResourceDirectoryPath() + className;
    }

    /**
     * 注册的资源路径
     */
    private final String messageResourceDirectoryPath;

    /**
     * 获取资源的路径 形如'META-INF/messages/',以'/'结尾
     * 
     * @return {@link #messageResourceDirectoryPath}
     */
    @Nonnull
    public String getMessageResourceDirectoryPath() {
        return messageResourceDirectoryPath;
    }

}
