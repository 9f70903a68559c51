package io.xlink.wifi.ui.view;

/**
 * 滚轮滚动侦听器接口
 */
public interface OnWheelScrollListener {

	/**
	 * 滚轮开始滚动
	 * @param wheel 滚轮
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 滚轮停止滚动
	 * @param wheel 滚轮
	 */
	void onScrollingFinished(WheelView wheel);
}
