/*
 * Drives offset-based paging for a list screen. initListView attaches the adapter, wires
 * pull-to-refresh and load-more on the PincheListView, and requests the first page. Subclasses
 * override onRequestList to fetch a page and call onSuccess when data arrives. They override
 * isTotal to say when no more pages remain.
 */
package cn.melbezo.pinche.base;

import android.widget.BaseAdapter;

import cn.melbezo.pinche.view.PincheListView;

/**
 * 带分页列表的Activity基类
 */
public class ListBase extends BaseActivity {


    private PincheListView mListView;
    private BaseAdapter mAdapter;

    /**
     * startIndex is the offset of the next page. With pageSize 10, two load-more requests give
     * offsets 10 and then 20, and a refresh returns to 0.
     */
    protected int startIndex = 0;
    protected int pageSize = 10;

    protected void initListView(PincheListView listView, BaseAdapter adapter) {
        mListView = listView;
        mAdapter = adapter;
        mListView.setAdapter(adapter);

        mListView.setonRefreshListener(new PincheListView.OnRefreshListener() {
            @Override
            public void onRequestLatest() {
                refresh();
                onRequestList(startIndex, pageSize);
            }

            @Override
            public void onLoadMore() {
                nextPage();
                onRequestList(startIndex, pageSize);
            }
        });
        // The first page is requested as soon as the list is set up.
        onRequestList(startIndex, pageSize);
    }

    protected void nextPage() {
        startIndex += pageSize;
    }

    protected void refresh() {
        mAdapter.notifyDataSetChanged();
        startIndex = 0;
    }

    protected void onRequestList(int startIndex, int pageSize) {

    }

    public void doRequest() {
        onRequestList(startIndex, pageSize);
    }

    /**
     * 请求成功后结束刷新并更新列表；全部加载后去掉加载更多
     */
    protected void onSuccess() {
        mListView.finishFootView();
        mListView.onRefreshComplete();
        if (isTotal()) {
            mListView.removeFootView();
        }
        mAdapter.notifyDataSetChanged();
    }

    protected boolean isTotal() {
        // Defaults to false, so the load-more footer stays unless a subclass overrides this.
        return false;
    }
}
