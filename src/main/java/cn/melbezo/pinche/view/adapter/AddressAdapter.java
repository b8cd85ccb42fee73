/*
 * Lists address rows, one name per row, for either history results or POI search results. The type
 * chosen through setType decides whether each row shows its leading icon. The last row hides its
 * bottom divider.
 */
package cn.melbezo.pinche.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.model.AddressModel;

import java.util.List;

/**
 * 地址搜索适配器
 *
 */
public class AddressAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<AddressModel> data;
    public static final int type_HISTORY = 0;
    public static final int type_POISEARCH = 1;
    /**
     * Starts as history, so the icon is shown until setType switches to POI search. Rows already
     * on screen pick up a new type only when they are bound again.
     */
    private int type = type_HISTORY;

    public AddressAdapter(Context context, List<AddressModel> data) {
        mInflater = LayoutInflater.from(context);
        this.data = data;
    }

    public void setType(int t) {
        type = t;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int index) {
        return index;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TextView tvAddress;
        if (convertView == null) {
            // The TextView is stored as the row's tag so a recycled row skips the lookup. The
            // divider and icon are looked up again on every call.
            convertView = mInflater.inflate(R.layout.item_address, null);
            tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(tvAddress);
        } else {
            tvAddress = (TextView) convertView.getTag();
        }

        // Expects data to be non-null here. getCount returns 0 for null data, so no row is
        // requested in that case.
        tvAddress.setText(data.get(position).name);
        View line = convertView.findViewById(R.id.line_bottom);
        View ico = convertView.findViewById(R.id.address_ico);

        if (type == type_HISTORY) {
            ico.setVisibility(View.VISIBLE);
        } else {
            ico.setVisibility(View.GONE);
        }

        // For example, with 3 items only position 2 hides the divider, and with 1 item the single
        // row hides it.
        if (position == getCount() - 1) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
