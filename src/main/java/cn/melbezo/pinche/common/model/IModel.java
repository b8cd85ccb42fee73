/*
 * Contract for models that load, cancel and report loading state.
 */
package cn.melbezo.pinche.common.model;

/**
 * Model接口
 */
public interface IModel {

    void loadData();

    void cancelLoad();

    boolean isDataLoaded();

    boolean isLoadingData();

    boolean isLoadingMoreData();

    boolean isDataOutdated();
}
