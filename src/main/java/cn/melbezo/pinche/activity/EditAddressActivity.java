/*
 * Lets the user pick an address, either from saved history read from the local database or from
 * Baidu map POI search results for the typed text, and returns it to the caller. Each edit of the
 * input starts a city POI search. MKSearch later calls onGetPoiResult, which turns each POI into
 * an AddressModel and merges the page into the shared `addresses` list through addData. The list
 * footer asks for more pages through goToPoiPage. A tapped row is saved back to the database and
 * returned as "selected_address" with RESULT_OK; the back key returns RESULT_CANCELED.
 */
package cn.melbezo.pinche.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.beans.Address;
import cn.melbezo.pinche.model.AddressModel;
import cn.melbezo.pinche.model.EDJDataBaseHelper;
import cn.melbezo.pinche.utils.EDJUtils;
import cn.melbezo.pinche.view.CanClearEditText;
import cn.melbezo.pinche.view.MoreFooterListView;
import cn.melbezo.pinche.view.adapter.AddressAdapter;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;

import java.util.ArrayList;
import java.util.List;

public class EditAddressActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener,
        MKSearchListener, CanClearEditText.CanClearEditTextListener {
    private CanClearEditText edtInput;
    private MoreFooterListView lvAddresses;
    private View viewNoData;

    public String mHint;
    private AddressAdapter adapter;
    private MKSearch mkSearch;
    /**
     * Rows shown by the adapter; item clicks index into this list by position, so it must stay in
     * step with what the adapter displays.
     */
    private List<AddressModel> addresses = new ArrayList<AddressModel>();

    private String title;

    /**
     * Starts the picker from an Activity, whose onActivityResult then receives the choice under
     * reqCode. The extras are keyed "title", "hint" and "default_address".
     */
    public static void startEditAddress(Activity activity, String title, String hint, Address defaultAddress, int reqCode) {
        Intent it = new Intent(activity, EditAddressActivity.class);
        it.putExtra("title", title);
        it.putExtra("default_address", defaultAddress);
        it.putExtra("hint", hint);
        activity.startActivityForResult(it, reqCode);
    }

    /**
     * Same as the Activity variant, but the result is routed back to this fragment's
     * onActivityResult.
     */
    public static void startEditAddress(Fragment fragment, String title, String hint, Address defaultAddress,
            int reqCode) {
        Intent it = new Intent(fragment.getActivity(), EditAddressActivity.class);
        it.putExtra("title", title);
        it.putExtra("hint", hint);
        it.putExtra("default_address", defaultAddress);
        fragment.startActivityForResult(it, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_edit_address);
        initView();
        // The search is bound to the app's map manager with this activity as listener, so every
        // search result arrives in the onGet... callbacks below; the manager is then started.
        mkSearch = new MKSearch();
        mkSearch.init(mApp.getmBMapMan(), this);
        mApp.getmBMapMan().start();
        lvAddresses.setLoadCallback(new MoreFooterListView.LoadCallback() {
            @Override
            public void loadSuccess(int itemCount) {
            }

            @Override
            public void loadRequest(int pageNo) {
                // Reruns the last POI search for the requested page; the page arrives again in
                // onGetPoiResult and is appended by addData.
                mkSearch.goToPoiPage(pageNo);
            }

            @Override
            public void loadFailure(final String error) {
            }
        });
        initData();
        // Focus and the soft keyboard are requested 500 ms later, after onCreate has returned,
        // rather than during creation.
        EDJApp.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                edtInput.getEditText().requestFocus();
                EDJUtils.showKeyboard(EditAddressActivity.this, edtInput.getEditText());
            }
        }, 500);

        checkIntent(getIntent());
    }

    @Override
    public void onBackPressed() {
        // An explicit cancel lets the caller tell a back press apart from a selection.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the search object bound in onCreate.
        mkSearch.destory();
    }

    @Override
    protected void initView() {
        edtInput = (CanClearEditText) findViewById(R.id.edt_address_input);
        edtInput.getEditText().setTextSize(13);
        lvAddresses = (MoreFooterListView) findViewById(R.id.lv_addresses);
        viewNoData = findViewById(R.id.view_no_data);
        lvAddresses.setOnItemClickListener(this);
        edtInput.setTextListener(this);
    }

    /**
     * The top title changes only when a "title" extra is present.
     */
    private void checkIntent(Intent intent) {
        if (intent != null && intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
            setTopTopic(title);
        }
    }

    private void initData() {
        // Starts with saved addresses (query argument 0) in adapter mode 0; onGetPoiResult
        // switches the adapter to mode 1 for search results.
        addresses = EDJDataBaseHelper.getInstance().getAddressModels(0);
        adapter = new AddressAdapter(this, addresses);
        adapter.setType(0);
        lvAddresses.setAdapter(adapter);
        viewNoData.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("start_address", addresses.get(position).name);
        AddressModel addr = addresses.get(position);
        // Saving the tapped row stores it in the history shown by initData, including search
        // results, whose lastUseTime was set when the result arrived.
        EDJDataBaseHelper.getInstance().saveAddress(addr);
        onSelectedAddress(addr);
        finish();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        try {
            // Clearing the text hides the empty view and footer but leaves the last rows in place;
            // any other text starts a new search in the literal city on every keystroke.
            // Exceptions are printed so a failing call does not break typing.
            if (TextUtils.isEmpty(edtInput.getText().trim())) {
                viewNoData.setVisibility(View.GONE);
                lvAddresses.removeFooterView();
            } else {
                mkSearch.poiSearchInCity("北京", edtInput.getText().trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetAddrResult(MKAddrInfo result, int iError) {

    }

    @Override
    public void onGetBusDetailResult(MKBusLineResult result, int iError) {

    }

    @Override
    public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {

    }

    @Override
    public void onGetPoiDetailSearchResult(int type, int iError) {

    }

    @Override
    public void onGetPoiResult(MKPoiResult res, int type, int iError) {
        // A result that arrives after the input was cleared is dropped, so a late search cannot
        // refill the list.
        if (TextUtils.isEmpty(edtInput.getText().toString().trim())) {
            return;
        }
        if (iError != 0 || res == null || res.getAllPoi() == null || res.getAllPoi().size() == 0) {
            viewNoData.setVisibility(View.VISIBLE);
            lvAddresses.loadFailure("");

            // With pageIndex 0 and pageNum 1, addData clears the list, removes the footer (0 == 1
            // - 1) and adds nothing, leaving an empty list behind the no-data view.
            addData(null, 0, 1);
            return;
        }
        viewNoData.setVisibility(View.GONE);
        if (res != null) {
            try {

                List<AddressModel> addrs = new ArrayList<AddressModel>();
                for (MKPoiInfo info : res.getAllPoi()) {
                    AddressModel addr = new AddressModel();
                    addr.name = info.name;
                    addr.city = info.city;
                    addr.addressDetail = info.address;
                    // E6 coordinates to degrees
                    addr.lng = info.pt.getLongitudeE6() / 1000000d;
                    // For example, a latitude of 39915000 in E6 gives 39.915 degrees.
                    addr.lat = info.pt.getLatitudeE6() / 1000000d;
                    addr.lastUseTime = System.currentTimeMillis();
                    addrs.add(addr);
                }
                adapter.setType(1);
                // The page index tells addData whether to replace or append, and the page count
                // tells it whether this is the last page.
                this.addData(addrs, res.getPageIndex(), res.getNumPages());
                lvAddresses.loadSuccess(res.getAllPoi().size());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {

    }

    @Override
    public void onGetSuggestionResult(MKSuggestionResult res, int iError) {
    }

    @Override
    public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {

    }

    @Override
    public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {

    }

    /**
     * Page 0 replaces the list; later pages append. On the last page the footer goes away, e.g.
     * with 3 pages it is removed when pageIndex is 2. A null or empty page adds nothing, but the
     * adapter is still notified.
     */
    private void addData(List<AddressModel> addrs, int pageIndex, int pageNum) {
        if (pageIndex == 0) {
            addresses.clear();
        }
        if (pageIndex == pageNum - 1) {
            lvAddresses.removeFooterView();
        }
        if (addrs != null && addrs.size() > 0) {
            addresses.addAll(addrs);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A null address does nothing; otherwise it hides the keyboard, shows the name in the input
     * and returns the address converted to an Address under "selected_address".
     */
    private void onSelectedAddress(AddressModel addr) {
        if (addr != null) {
            EDJUtils.hideKeyboard(this);
            edtInput.setText(addr.name);
            Intent data = new Intent();
            data.putExtra("selected_address", Address.convertToModel(addr));
            setResult(RESULT_OK, data);
            finish();
        }
    }

}
