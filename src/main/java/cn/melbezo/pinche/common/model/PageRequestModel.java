/*
 * Paged model that always requests page 0 with the configured page size and turns the response
 * into a typed list. The list size decides whether more pages may exist, and the page result is
 * reported before the generic finish notification from the parent class.
 */
package cn.melbezo.pinche.common.model;

import cn.melbezo.pinche.common.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页Model定义
 */
public abstract class PageRequestModel<T> extends HttpRequestModel {

    private int mCurrentPage;
    private ArrayList<T> mObjects;
    private boolean mHasMoreData = false;
    private int mPageSize;

    public PageRequestModel(int pageSize) {
        this.mPageSize = pageSize;
    }

    @Override
    protected ApiRequest onCreateLoadDataRequest() {
        // Page index 0 is fixed here, so each loadData fetches the first page.
        return createRequest(0, mPageSize);
    }

    public void loadNextPage() {

    }

    @Override
    protected void onLoadSuccess(Object response) {
        List<T> objects = objectsFromResponse(response);
        // A full page implies more data: with page size 20, 20 items gives true and 7 gives false.
        // objectsFromResponse must not return null, since its size is read here.
        mHasMoreData = !(objects.size() < mPageSize);
        notifyDidLoadPageObjects(0, objects, mHasMoreData);
        // The parent call clears the request and notifies finish after the page result has been
        // reported.
        super.onLoadSuccess(response);
    }

    protected void notifyDidLoadPageObjects(int pageNumber, List<T> objects, boolean hasNextPage) {

    }

    protected abstract ApiRequest createRequest(int pageNumber, int pageSize);

    protected abstract List<T> objectsFromResponse(Object response);

    /**
     * Listener variant that also receives each page's objects and whether a next page is expected.
     */
    public interface PageRequestModelListener<T> extends ModelListener {
        void onModelDidLoadPage(int pageNumber, List<T> objects, boolean hasNextPage);
    }
}
