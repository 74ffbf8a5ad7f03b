/*
 * Single-method callback interface; implementers receive one int argument each time a caller
 * reports a view change.
 */
package com.garlenia.welecome;

/**
 * 滚动图片监听事件接口
 */

public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
