/*
 * Binds a mixed list of wallet records to rows: AccountWithdraw items use the withdrawal layout
 * with ViewHolder, and every other item uses the order-history layout with TradeHolder. Each row
 * is inflated with the holder that matches its item's class and stored as the row's tag. Later
 * binds read the tag back using the current item's class. Withdrawals show bank, time, amount and
 * a status text colored by getStatusColor. AccountTrade items show counterpart details chosen by
 * trade type.
 */
package cn.melbezo.pinche.view.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.beans.AccountTrade;
import cn.melbezo.pinche.beans.AccountWithdraw;
import cn.melbezo.pinche.beans.TradeStatus;
import cn.melbezo.pinche.common.utils.StringUtils;
import cn.melbezo.pinche.utils.TimeUtil;
import cn.melbezo.pinche.utils.Util;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 钱包明细适配器（提现记录与交易记录）
 *
 */
public class MyWalletAdapter<T> extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Generic so the same adapter can hold either record class. The list may mix both, because
     * each row is chosen by runtime class.
     */
    private List<T> data;

    public MyWalletAdapter(Context context, List<T> data) {
        mInflater = LayoutInflater.from(context);
        this.data = data;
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
        ViewHolder holder = null;
        TradeHolder tradeHolder = null;
        if (convertView == null) {
            // The layout is picked from the item at this position, so the tag set below always
            // matches the class of the item that first inflated the row.
            if (data.get(position) instanceof AccountWithdraw) {
                convertView = mInflater.inflate(R.layout.withdraw_item, null);
                holder = new ViewHolder();
                holder.desc = (TextView) convertView.findViewById(R.id.tv_withdraw_desc);
                holder.money = (TextView) convertView.findViewById(R.id.tv_withdraw_money);
                holder.time = (TextView) convertView.findViewById(R.id.tv_withdraw_time);
                holder.status = (TextView) convertView.findViewById(R.id.tv_withdraw_status);
                convertView.setTag(holder);
            } else {
                convertView = mInflater.inflate(R.layout.item_orderlist_history, null);
                tradeHolder = new TradeHolder();
                tradeHolder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
                // A default avatar is set when the row is created. The bind step below replaces it
                // with the plain resource before any trade-specific image.
                tradeHolder.img_head
                        .setImageBitmap(Util.convertHeadPicture(BitmapFactory.decodeResource(EDJApp.getInstance()
                                .getResources(), R.drawable.default_pic)));
                tradeHolder.tx_carnumber = (TextView) convertView.findViewById(R.id.tx_carnumber);
                tradeHolder.tx_cost = (TextView) convertView.findViewById(R.id.tx_cost);
                tradeHolder.tx_name = (TextView) convertView.findViewById(R.id.tx_name);
                tradeHolder.tx_status = (TextView) convertView.findViewById(R.id.tx_status);
                tradeHolder.tx_time = (TextView) convertView.findViewById(R.id.tx_time);
                tradeHolder.tv_carmodel = (TextView) convertView.findViewById(R.id.tv_carmodel);
                tradeHolder.tx_head = (TextView) convertView.findViewById(R.id.tx_head);
                convertView.setTag(tradeHolder);
            }
        } else {
            // The holder type cast here is chosen from the current item, not from the layout the
            // recycled row was inflated with.
            if (data.get(position) instanceof AccountWithdraw) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                tradeHolder = (TradeHolder) convertView.getTag();
            }
        }

        if (data.get(position) instanceof AccountWithdraw) {
            AccountWithdraw info = (AccountWithdraw) data.get(position);
            holder.desc.setText("提现到" + info.bank);
            holder.time.setText(TimeUtil.formatTime(info.createdTime));
            // Up to two decimals, with no trailing zeros: 12.5 shows as 12.5 and 12 as 12.
            holder.money.setText(new DecimalFormat("0.##").format(info.amount));
            // TradeStatus maps the numeric status to its display text. The same number picks the
            // text color.
            holder.status.setText(TradeStatus.valueOf(info.status).getStatus());
            holder.status.setTextColor(getStatusColor(info.status));
        } else if (data.get(position) instanceof AccountTrade) {
            AccountTrade trade = (AccountTrade) data.get(position);
            tradeHolder.tx_time.setText(TimeUtil.formatTime(trade.createdTime));
            // Reset the avatar, amount, number and head text before binding so a recycled row never
            // shows the previous trade's. Types 1, 2 and 5 then overwrite them.
            tradeHolder.img_head.setImageResource(R.drawable.default_pic);
            tradeHolder.tx_status.setText("");
            tradeHolder.tx_carnumber.setText("");
            tradeHolder.tx_head.setText("");
            String modelName = trade.modelName;
            if (!TextUtils.isEmpty(modelName)) {
                // Names longer than 7 characters are cut: a 10-character name shows its first 7
                // characters plus "...". A name of exactly 7 characters shows unchanged.
                if (modelName.length() > 7) {
                    tradeHolder.tv_carmodel.setText(modelName.substring(0, 7) + "...");
                } else {
                    tradeHolder.tv_carmodel.setText(modelName);
                }
            } else {
                // 复用的行需清掉上一条的车型
                tradeHolder.tv_carmodel.setText("");
            }
            // Types 1, 2 and 5 show the amount with a yuan suffix. Type 1 shows the counterpart's
            // phone through convertToSecretPhone, and types 2 and 5 show the plate number. Other
            // types leave the status and number fields blank.
            if (trade.type == 1) {
                // The amount is concatenated directly, so a double amount shows in Java's default
                // form, e.g. 12.0元, unlike the two-decimal withdrawal format above.
                tradeHolder.tx_status.setText(trade.amount + "元");
                Util.showHeadImage(tradeHolder.img_head, tradeHolder.tx_head, trade.targetAvatar, trade.targetName,
                        trade.targetSex);
                tradeHolder.tx_carnumber.setText(StringUtils.convertToSecretPhone(trade.targetPhone));
            } else if (trade.type == 2) {
                tradeHolder.tx_status.setText(trade.amount + "元");
                tradeHolder.tx_carnumber.setText(trade.plateNumber);
                Util.showHeadImage(tradeHolder.img_head, tradeHolder.tx_head, trade.targetAvatar, trade.targetName,
                        trade.targetSex);
            } else if (trade.type == 5) {
                tradeHolder.tx_status.setText(trade.amount + "元");
                Util.showHeadImage(tradeHolder.img_head, tradeHolder.tx_head, trade.targetAvatar, trade.targetName,
                        trade.targetSex);
                tradeHolder.tx_carnumber.setText(trade.plateNumber);
            }
            // Runs for every trade type. Sex 2 appends the title for women, and any other value,
            // including unset, appends the title for men.
            tradeHolder.tx_name.setText(trade.targetName + (trade.targetSex == 2 ? "女士" : "先生"));
        }
        return convertView;
    }

    /**
     * Holds the withdrawal row's views. It is kept in the row tag so recycled rows skip
     * findViewById.
     */
    public static class ViewHolder {
        TextView desc;
        TextView time;
        TextView money;
        TextView status;
    }

    /**
     * Holds the trade row's views. tx_cost is looked up but not written in getView.
     */
    public static class TradeHolder {
        ImageView img_head;
        TextView tx_status;
        TextView tx_name;
        TextView tx_time;
        TextView tx_carnumber;
        TextView tx_cost;
        TextView tv_carmodel;
        TextView tx_head;
    }

    /**
     * Status 1 uses orange_normal, 2 and 3 use c999, and 4 uses f76120. Any other value, including
     * 0 or an unknown code, falls back to c333.
     */
    private int getStatusColor(int status) {
        int color;
        switch (status) {
            case 1:
                color = EDJApp.getInstance().getResources().getColor(R.color.orange_normal);
                break;
            case 2:
                color = EDJApp.getInstance().getResources().getColor(R.color.c999);
                break;
            case 3:
                color = EDJApp.getInstance().getResources().getColor(R.color.c999);
                break;
            case 4:
                color = EDJApp.getInstance().getResources().getColor(R.color.f76120);
                break;
            default:
                color = EDJApp.getInstance().getResources().getColor(R.color.c333);
                break;
        }
        return color;
    }
}
