/*
 * Callbacks a model sends when loading starts, finishes or fails.
 */
package cn.melbezo.pinche.common.model;

/**
 * Model 数据加载代理接口
 */
public interface ModelListener {

    void onModelDidStartLoad(IModel model);

    void onModelDidFinishLoad(IModel model);

    void onModelDidFailed(IModel model, Exception error);
}
