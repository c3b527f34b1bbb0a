/*
 * Converts database row values in place into readable forms: Clob text is read out, dates are
 * formatted and then trimmed of a zero fraction or an all-zero time, Long becomes decimal text,
 * and nested maps get the same treatment recursively. Only the values of existing keys change.
 */
package com.lc.ibps.base.db.util;

import com.lc.ibps.base.core.util.time.DateFormatUtil;

import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataUtil {

	private final static Logger LOGGER = LoggerFactory.getLogger(DataUtil.class);
	
	/**
	 * 将字段格式重set到对应的map中
	 * @param dsAlias 数据源别名（未使用）
	 * @param data 数据
	 */
	public static void transferDataMap(String dsAlias,Map<String, Object> data) {
		// A null map fails this test, so the call does nothing.
		if(data instanceof Map) {
			transferDataMap(data);
		}
	}

	/**
	 * 将字段格式重set到对应的map中
	 * @param map 数据
	 */
	public static void transferDataMap(Map<String, Object> map) {
		for(String key : map.keySet()) {
			Object obj = map.get(key);
			if(obj instanceof Clob) {
				Clob clob = (Clob)obj;
				try {
					// Clob positions are 1-based, so this copies the whole text. Replacing the
					// value of an existing key leaves the key set being iterated unchanged.
					map.put(key,clob.getSubString(1, (int) clob.length()));
				} catch (SQLException e) {
					LOGGER.warn("Clob字段转换失败.");
					// If reading fails, the entry keeps its Clob object.
					continue;
				}
			} else if(obj instanceof Date) {
					Date date = (Date)obj;
					String dateStr  = DateFormatUtil.format(date);
					map.put(key,formatString(dateStr));
			} else if(obj instanceof Timestamp) {
					Timestamp date = (Timestamp)obj;
					String dateStr  = DateFormatUtil.format(date);
					map.put(key,formatString(dateStr));
			} else if(obj instanceof Long) {
				Long l = (Long)obj;
				map.put(key,String.valueOf(l));
			} else if(obj instanceof Map) {
				Map<String, Object> objMap = (Map<String, Object>) obj;
				transferDataMap(objMap);
			}
		}
	}
	
	/**
	 * 格式化时间类型的字段
	 * @param dateString 时间字符串
	 * @return 去掉无效毫秒及零时间部分后的字符串
	 */
    private static String formatString(String dateString) {  
    	String rtn = dateString;
        // Example, with D as the date part: D 00:00:00.0 splits on the dot into D 00:00:00 and 0.
        // The zero fraction is dropped and every time field is zero, so D is returned. D
        // 10:30:00.0 gives D 10:30:00, and a non-zero fraction keeps the input whole.
        if (dateString.trim().indexOf(" ")>0&&dateString.trim().indexOf(".")>0) {
        	String[] dStrings = dateString.split("\\.");
        	boolean isEffictTime=dStrings.length>1&&Integer.valueOf(dStrings[1])>0; // 日期包含有效毫秒
        	if(isEffictTime){
        		rtn = dateString;
        	}else{
        		rtn=dStrings[0];
                String[] d2Strings2=rtn.split(" ");
                String d2=d2Strings2[1];
                String[] d3Strings=d2.split("\\:");
                boolean flag=true;
                for (int i = 0; i < d3Strings.length; i++) {
                	if(Integer.valueOf(d3Strings[i])>0){
                        flag=false;
                        break;
                    }
    			}
                if(flag){
                	return d2Strings2[0];
                }else{
                	return rtn;
                }
        	}
        }else if(dateString.trim().indexOf(" ")>0){
            String[] d2Strings2=dateString.split(" ");
            String d2=d2Strings2[1];
            String[] d3Strings=d2.split("\\:");
            boolean flag=true;
            for (int i = 0; i < d3Strings.length; i++) {
            	if(Integer.valueOf(d3Strings[i])>0){
            		flag=false;
                    break;
                }
			}
            if(flag){
            	return d2Strings2[0];
            }else{
            	return rtn;
            }
        }
        return rtn;
    } 
}
