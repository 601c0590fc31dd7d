package com.taobao.commons.util.placeholder;

import com.taobao.commons.util.expression.DefaultExpressionResolver;
import com.taobao.commons.util.expression.ExpressionConfiguration;
import com.taobao.commons.util.expression.ExpressionResolvedResult;
import com.taobao.commons.util.expression.ExpressionResolvedResults;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import javax.annotation.concurrent.ThreadSafe;

import org.apache.commons.lang.StringUtils;

/**
 * properties文件属性占位符处理器 <br>
 */
@ThreadSafe
public class PlaceholderPropertiesResolver {

	private final DefaultExpressionResolver<String> resolver;
	/**
	 * Passed only as a defaults chain and never written here.
	 */
	private static final Properties emptyProperties = new Properties();

	public PlaceholderPropertiesResolver() {
		this.resolver = new DefaultExpressionResolver<String>();
		this.resolver.setExpressionParser(PlaceholderParser.getSingleton());
	}

	/**
	 * A null extensionRanges is allowed and means no extension.
	 */
	public Properties resolve(String source,
			ExpressionConfiguration configuration, Properties defaultProperties,
			PlaceholderPropertiesExtensionRange... extensionRanges)
			throws IOException {

		// 文本读取器
		StringReader reader = new StringReader(source);

		// 以传入的默认属性作为底层默认值
		Properties sourceProperties = new Properties(defaultProperties);

		// 合并扩展域配置
		if (extensionRanges != null) {
			// Applied in array order, so a later range overwrites keys from an earlier one; the
			// source text loads after and overwrites all of them.
			for (PlaceholderPropertiesExtensionRange extensionRange : extensionRanges) {
				extensionRange.merge(sourceProperties);
			}
		}

		// 加载本身Properties（将覆盖默认的）
		sourceProperties.load(reader);

		// 执行对应的表达式处理动作
		PlaceholaderResolvedAction action = new PlaceholaderResolvedAction(
				sourceProperties, resolver.getExpressionParser());

		// 解析结果
		ExpressionResolvedResults<String> results = resolver.resolve(source,
				configuration, action);

		// 替换成对应的表达式结果值s
		// 输入的属性文件文本
		String resolvedSource = source;
		// Only successful results are substituted, at every occurrence in the raw text; failed
		// placeholders stay literal.
		for (ExpressionResolvedResult<String> result : results.valuesAsList()) {
			if (result.isSuccess()) {
				// 占位符解析验证
				PlaceholderResolvedResult placeholderResult = (PlaceholderResolvedResult) result;
				String placeholder = placeholderResult.getPlaceholder();
				String replacement = placeholderResult.getValue();

				resolvedSource = StringUtils.replace(resolvedSource,
						placeholder, replacement);
			}
		}

		// 清除当前的属性
		sourceProperties.clear();

		// 从替换后的文本重新加载属性
		Properties placeholderProperties = new Properties();
		// Reparsed from the substituted text, so the result holds only keys from source, without
		// defaults or extension entries.
		reader = new StringReader(resolvedSource);
		placeholderProperties.load(reader);

		return placeholderProperties;
	}

	public Properties resolve(String source,
			ExpressionConfiguration configuration,
			PlaceholderPropertiesExtensionRange... extensionRanges)
			throws IOException {
		return this.resolve(source, configuration, emptyProperties,
				extensionRanges);
	}

	public Properties resolve(String source,
			PlaceholderPropertiesExtensionRange... extensionRanges)
			throws IOException {
		return this.resolve(source, ExpressionConfiguration.DEFAULT,
				extensionRanges);
	}
}
