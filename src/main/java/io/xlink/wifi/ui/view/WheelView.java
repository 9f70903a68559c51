package io.xlink.wifi.ui.view;

/**
 * 滚轮控件，仅供 OnWheelChangedListener 和 OnWheelScrollListener 引用
 */
public class WheelView {
}
