/*
 * Response holder pairing one page of account trades with the overall trade total.
 */
package cn.melbezo.pinche.beans.array;

import cn.melbezo.pinche.beans.AccountTrade;

import java.util.ArrayList;

public class AccountTradeList {

    public int total;
    public ArrayList<AccountTrade> tradeList;
}
