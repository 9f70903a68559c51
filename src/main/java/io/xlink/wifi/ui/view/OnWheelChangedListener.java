package io.xlink.wifi.ui.view;

/**
 * 滚轮变更事件侦听器
 *
 */
public interface OnWheelChangedListener {

	/**
	 * 当前元素更改时调用
	 * @param wheel 已更改的滚轮
	 * @param oldValue 旧值
	 * @param newValue 新值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);

}
