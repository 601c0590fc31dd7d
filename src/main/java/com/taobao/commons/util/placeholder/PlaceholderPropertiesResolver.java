package com.taobao.commons.util.placeholder;

import com.taobao.commons.util.expression.DefaultExpressionResolver;
import com.taobao.commons.util.expression.ExpressionConfiguration;
import com.taobao.commons.util.expression.ExpressionResolvedResult;
import com.taobao.commons.util.expression.ExpressionResolvedResults;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import javax.annotation.concurrent.ThreadSafe;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

@ThreadSafe
public class PlaceholderPropertiesResolver {

    /**
     * 空的{@link Properties}对象，禁止修改
     */
    private static final Properties emptyProperties = new Properties();

    private final DefaultExpressionResolver<String> resolver = new DefaultExpressionResolver<String>();

    public PlaceholderPropertiesResolver() {
        resolver.setExpressionParser(PlaceholderParser.getSingleton());
    }

    /**
     * 解析传入并输出占位符的结果
     * 
     * @param source
     *            需要解析的资源
     * @param configuration
     *            处理的配置
     * @param defaultProperties
     *            作为占位符取代值的配置
     * @param extensionRanges
     *            扩展的属性范围
     * @return 返回值的对象
     * @throws IOException
     */
    public Properties resolve(String source,
            ExpressionConfiguration configuration,
            Properties defaultProperties,
            PlaceholderPropertiesExtensionRange... extensionRanges)
            throws IOException {

        // A null source makes this throw NullPointerException.
        StringReader reader = new StringReader(source);
        // 实例并 defaultsProperties 更新
        Properties sourceProperties = new Properties(defaultProperties);
        /**
         * 合并扩展的属性
         */
        if (extensionRanges != null) {
            // Lookup precedence is fixed by the order of these steps. Loaded source entries
            // override extension values, extension values override earlier ranges, and
            // defaultProperties is consulted only as a fallback through the Properties
            // constructor.
            for (PlaceholderPropertiesExtensionRange extensionRange : extensionRanges) {
                extensionRange.merge(sourceProperties);
            }
        }
        // 把变量的值添加上
        sourceProperties.load(reader);

        // 关联 辅助的值和解析器
        PlaceholderResolvedAction action = new PlaceholderResolvedAction(
                sourceProperties, resolver.getExpressionParser());
        // The action may write expanded values back into sourceProperties, but never into
        // defaultProperties.
        ExpressionResolvedResults<String> results = resolver.resolve(source,
                configuration, action);
        /** 源 */
        String resolvedSource = source;
        for (ExpressionResolvedResult<String> result : results.valuesAsList()) {
            // Failed placeholders are skipped, so their original text stays in the output.
            if (result.isSuccess()) {
                // The cast relies on PlaceholderResolvedAction creating every result.
                PlaceholderResolvedResult placeholderResult = (PlaceholderResolvedResult) result;
                String placeholder = placeholderResult.getPlaceholder();
                // The value is already loaded, so it is escaped to load back as it is.
                String replacement = StringEscapeUtils.escapeJava(placeholderResult.getValue());
                // 构造 解析后的占位符对象
                resolvedSource = StringUtils.replace(resolvedSource,
                        placeholder, replacement);
            }
        }
        // 清理
        sourceProperties.clear();
        // Clearing removes only the entries sourceProperties holds itself. The shared
        // emptyProperties passed as defaults is never written.
        Properties placeholderProperties = new Properties();
        
        // The text is loaded a second time, so its own escapes read as in the first load. Example:
        // the text p=C:\\x loads as C:\x, and so does q=${p}, whose value was escaped above.
        reader = new StringReader(resolvedSource);
        placeholderProperties.load(reader);
        return placeholderProperties;
    }

    /**
     * 同上 不设置 默认值
     * 
     * @param source
     * @param configuration
     * @param extensionRanges
     * @return
     * @throws IOException
     */
    public Properties resolve(String source,
            ExpressionConfiguration configuration,
            PlaceholderPropertiesExtensionRange... extensionRanges)
            throws IOException {
        return resolve(source, configuration, emptyProperties, extensionRanges);
    }

    /**
     * 使用默认配置，不设置默认值
     * 
     * @param source
     * @param extensionRanges
     * @return
     * @throws IOException
     */
    public Properties resolve(String source,
            PlaceholderPropertiesExtensionRange... extensionRanges)
            throws IOException {
        // Uses ExpressionConfiguration.DEFAULT with no defaults. Extension ranges may be empty or
        // null.
        return resolve(source, ExpressionConfiguration.DEFAULT, extensionRanges);
    }
}
