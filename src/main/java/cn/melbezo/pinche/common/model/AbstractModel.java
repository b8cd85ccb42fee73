/*
 * Base model that keeps weakly held listeners and tells them when loading starts, finishes or
 * fails. Subclasses do the real loading and call the protected notify methods. Every state query
 * returns false and loadData and cancelLoad do nothing here, so a subclass must override them to
 * report real state.
 */
package cn.melbezo.pinche.common.model;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Model定义
 */
public class AbstractModel implements IModel {

    /**
     * Weak keys mean a listener with no other strong reference may be dropped silently; adding the
     * same listener twice keeps one entry.
     */
    private WeakHashMap<ModelListener, Void> modelListeners = new WeakHashMap<>();

    public void addListener(ModelListener listener) {
        modelListeners.put(listener, null);
    }

    public void removeListener(ModelListener listener) {
        modelListeners.remove(listener);
    }

    public void removeAllListeners() {
        modelListeners.clear();
    }

    @Override
    public boolean isDataLoaded() {
        return false;
    }

    @Override
    public boolean isLoadingData() {
        return false;
    }

    @Override
    public boolean isLoadingMoreData() {
        return false;
    }

    @Override
    public boolean isDataOutdated() {
        return false;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void cancelLoad() {

    }

    protected void notifyModelStartLoad() {
        // Notifying from a copied key list lets listeners remove themselves inside the callback
        // without breaking the loop.
        ArrayList<ModelListener> listeners = new ArrayList<>(modelListeners.keySet());
        for (ModelListener aListener : listeners) {
            aListener.onModelDidStartLoad(this);
        }
    }

    protected void notifyModelFinishLoad() {
        ArrayList<ModelListener> listeners = new ArrayList<ModelListener>(modelListeners.keySet());
        for (ModelListener aListener : listeners) {
            aListener.onModelDidFinishLoad(this);
        }
    }

    protected void notifyModelLoadFailed(Exception error) {
        ArrayList<ModelListener> listeners = new ArrayList<ModelListener>(modelListeners.keySet());
        for (ModelListener aListener : listeners) {
            aListener.onModelDidFailed(this, error);
        }
    }
}
