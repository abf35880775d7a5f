/*
 * Implementers receive the exact LocalResItem that was touched.
 */
package com.transsion.theme.mine.resource;

/**
 *
 * 该接口用于接收本地资源项的长按和点击。
 */

public interface ResourceObserver {
    void onItemLongClick(LocalResItem localResItem);
    void onItemClick(LocalResItem localResItem);
}
