/*
 * Adds an address-picking round trip on top of BaseActivity. getAddress records a request code and
 * opens EditAddressActivity for a result. onActivityResult then hands the returned Address to the
 * onGetAddress hook, but only when the result carries that same code.
 */
package cn.melbezo.pinche.base;

import android.content.Intent;
import android.text.TextUtils;

import cn.melbezo.pinche.activity.EditAddressActivity;
import cn.melbezo.pinche.beans.Address;

/**
 * 搜索地址基类
 **/
public class AddressBase extends BaseActivity {

    protected Address mAddress = null;
    protected int mCode;

    /**
     * 获取地址的统一接口
     *
     * @param code 操作码
     */
    public void getAddress(int code) {
        getAddress(code, null);
    }

    /**
     * 获取地址的统一接口
     *
     * @param code  操作码
     * @param title 页面标题
     */
    public void getAddress(final int code, String title) {
        Intent intent = new Intent(getActivity(), EditAddressActivity.class);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        // Only the most recent code is kept, so a result for an earlier request is ignored.
        mCode = code;
        EditAddressActivity.startEditAddress(AddressBase.this, title, "", null, mCode);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data.hasExtra("selected_address")) {
            Address address = (Address) data.getSerializableExtra("selected_address");
            // Results with other request codes pass through untouched, leaving them to subclass
            // overrides of onActivityResult.
            if (requestCode == mCode) {
                mAddress = address;
                onGetAddress(mAddress, mCode);
            }
        }
    }

    /**
     * Empty hook; subclasses override it to use the chosen address, which is also kept in
     * mAddress.
     */
    protected void onGetAddress(Address address, int code) {

    }
}
