package com.platform.oms.ui;

/**
 * Fragment back 事件
 **/
public interface IFragmentBackHandler {
    /**
     * 处理Fragment返回键
     *
     * @return 是否处理
     */

    boolean onBackPressed();

}
