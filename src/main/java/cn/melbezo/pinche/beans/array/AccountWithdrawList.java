/*
 * Response holder pairing one page of withdrawal records with the overall withdrawal total.
 */
package cn.melbezo.pinche.beans.array;

import cn.melbezo.pinche.beans.AccountWithdraw;

import java.util.ArrayList;

public class AccountWithdrawList {

    public int total;
    public ArrayList<AccountWithdraw> withdrawList;
}
