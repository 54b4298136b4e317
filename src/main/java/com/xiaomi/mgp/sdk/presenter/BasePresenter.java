/*
 * Generic base that holds the view a presenter drives, available to subclasses as mView.
 */
package com.xiaomi.mgp.sdk.presenter;

/**
 * Presenter基类, 持有对应的界面
 */
public class BasePresenter<V> {

    protected V mView;

    public BasePresenter(V view) {
        this.mView = view;
    }
}
