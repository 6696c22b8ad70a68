package com.dalrator.sdk.tools.ayshare.interfaces;

/**
 * 宏实例数据更新监听
 *
 */
public interface NotifyMacroDataInterface {
	
	/**
	 * 宏实例数据更新时通知
	 */
	public void notifyMacro();

}
