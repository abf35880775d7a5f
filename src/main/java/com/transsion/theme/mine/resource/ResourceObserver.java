package com.transsion.theme.mine.resource;

/**
 *
 * 该接口用于注册和移除本地资源项的观察者（观察者模式）。
 */

public interface ResourceObserver {
    void onItemLongClick(LocalResItem localResItem);
    void onItemClick(LocalResItem localResItem);
}
