package io.xlink.wifi.ui.view;

/**
 * 滚轮适配器接口
 *
 */
public interface WheelAdapter {

	/**
	 * 获取项目数量
	 * @return 项目的数量
	 */
	public int getItemsCount();
	
	/**
	 * 获取项目
	 * @param index 项目索引
	 * @return 指定索引项的文本
	 */
	public String getItem(int index);

	/**
	 * 获取项目的最大长度
	 * @return 项目的最大长度
	 */
	public int getMaximumLength();
}
