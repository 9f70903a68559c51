package io.xlink.airpurifier;

/**
 * Command strings sent to the purifier as bytes. Each starts with "&A", then a command code, then
 * "|"-separated arguments.
 */
public class cloud_wifi_tool {
	
	public static  final String zlopen="&A1|1";//开机
	public static  final String zlclose="&A1|0";//关机
	/**
	 * Mode commands share code A4; the second field picks the mode and the third picks the fan
	 * level.
	 */
	public static  final String zlauto="&A4|1|0";//自动
	public static  final String zlmanual="&A4|0|0";//手动
	public static  final String zlstatices="&A4|0|1";//静音
	public static  final String zllow="&A4|0|2";//低风
	public static  final String zlcentre="&A4|0|3";//中风
	public static  final String zlhigh="&A4|0|4";//高风
	public static  final String zlstrong="&A4|0|5";//强劲
	public static  final String zlpen="&A4|3|0";//加湿
	public static  final String zlsleep="&A4|2|0";//睡眠
	public static  final String zltime0="&A8|0";//关闭定时
	public static  final String zltime1="&A8|1";//定时1小时
	public static  final String zltime2="&A8|2";//定时2小时
	/**
	 * The argument is an index, not a number of hours: 3 means four hours and 4 means eight.
	 */
	public static  final String zltime4="&A8|3";//定时4小时
	public static  final String zltime8="&A8|4";//定时8小时
	public static  final String zlcheck="&A7|0";//自检
	public static  final String zllighton="&A9|1";//开灯
	public static  final String zllightoff="&A9|0";//关灯
	public static  final String zlopenlock="&A2|1";//开锁
	public static  final String zlcloselock="&A2|0";//关锁
	public static final String retfilter="&A6|1";//复位滤网
	public static final String vupdate="&A0|1";//检测是否更新
	public static final String gversion="&AE|1";//获取版本
}
