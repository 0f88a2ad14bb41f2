/*
 * Callback contract for a pager: setup finished, a page released, and a page selected.
 */
package com.belnetia.control.widget.viewpager;

public interface OnViewPagerListener {

    /*当初始化完成时触发*/
    void onInitComplete();

    /*释放的事件*/
    void onPageRelease(boolean isNext, int position);

    /*选中的事件*/
    void onPageSelected(int position, boolean isBottom);

}
