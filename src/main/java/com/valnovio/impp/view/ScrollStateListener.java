package com.valnovio.impp.view;

/**
 * Reports that a SlipSwitch was turned on or off.
 */
public interface ScrollStateListener {
	/**
	 * 开关状态改变时被调用
	 * 
	 * @param isOn
	 *            true: 打开<br>
	 *            false: 关闭
	 */
	public void onStateChanged(boolean isOn);
}
