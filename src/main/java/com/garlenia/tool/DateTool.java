package com.garlenia.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTool {
	
	/**
	 * 将格式为 yyyy/MM/dd 的日期字符串转成毫秒数，解析失败返回 0
	 * @param time 日期字符串
	 * @param time_format 未使用
	 * @return 毫秒数
	 */
	public static long getTime(String time,String time_format){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		long time2 = 0L;
		try {
			// time_format is ignored; for example "2015/03/01" parses as local midnight of that
			// day, while "2015-03-01" fails.
			Date d = sdf.parse(time);
			time2 = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 0 on failure cannot be told apart from the epoch itself.
		return time2;
	}

}
