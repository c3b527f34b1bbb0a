/*
 * Helpers based on regular expressions. One collects the matched fragments into a map; the other
 * puts map values back in place of the matched fragments. The keys collected by the first can be
 * given values and then passed to the second.
 */
package com.lc.ibps.base.core.util.string;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 按正则表达式提取和替换字符串中的片段。
 */
public class StringFormater {

	/**
	 * 提取文本中所有匹配正则的片段，键和值都为整个匹配串，按匹配顺序存放
	 */
	public static Map<String, String> transferKeyAndToReplace(String text, String regex) {
		// LinkedHashMap keeps first-seen order, and a fragment matched twice is stored only once.
		Map<String, String> map = new LinkedHashMap<String, String>();
		Matcher matcher = Pattern.compile(regex).matcher(text);
		while (matcher.find()) {
			map.put(matcher.group(), matcher.group());
		}
		return map;
	}

	/**
	 * 将文本中匹配正则的片段替换为 map 中的值：先按整个匹配串取值，没有则按第一个分组取值，都没有时保持原样
	 */
	public static String replaceByMap(String text, Map<String, String> map, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		StringBuffer buffer = new StringBuffer();
		while (matcher.find()) {
			String replacement = matcher.group();
			if (map.containsKey(matcher.group())) {
				replacement = map.get(matcher.group());
			} else if (matcher.groupCount() > 0 && map.containsKey(matcher.group(1))) {
				replacement = map.get(matcher.group(1));
			}
			// quoteReplacement keeps $ and \ in values literal instead of treating them as group
			// references.
			matcher.appendReplacement(buffer, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(buffer);
		return buffer.toString();
	}
}
