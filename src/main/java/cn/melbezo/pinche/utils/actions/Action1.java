/*
 * Callback that takes one value of type T and returns nothing.
 */
package cn.melbezo.pinche.utils.actions;

/**
 * 带一个参数的回调
 */
public interface Action1<T> {
    void run(T item);
}
