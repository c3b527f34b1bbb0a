/*
 * Splits a string array into consecutive chunks of a fixed size.
 */
package com.lc.ibps.base.framework.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 分页工具类。
 */
public class PageUtils {

	/**
	 * 按每页条数把数组分成多页
	 */
	public static List<String[]> getAllPageDatas(int size, String[] datas) {
		// size must be positive. Example: size 2 over five items copies [0,2), [2,4) and [4,5),
		// giving chunks of 2, 2 and 1. An empty array gives an empty list.
		List<String[]> pageDatas = new ArrayList<String[]>();
		for (int from = 0; from < datas.length; from += size) {
			pageDatas.add(Arrays.copyOfRange(datas, from, Math.min(from + size, datas.length)));
		}
		return pageDatas;
	}
}
