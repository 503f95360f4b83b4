/*
 * Runs one card operation on a background thread by matching an action string to a BankCardManager
 * worker method. The return value, or null for operations without one, goes to the handler through
 * notifyResult. Any exception is logged and its message goes through notifyStatus instead.
 */
package com.valnovio.impp.bankcard;

import android.os.Handler;

import com.dramenia.UnionPayLib.exception.SdCardException;

import java.util.ArrayList;

class CardTask implements Runnable {
    final BankCardManager manager;
    private final String action;
    private final ArrayList args;
    /**
     * May be null; the manager's notify methods then send nothing.
     */
    private Handler handler;

    public CardTask(BankCardManager bankCardManager, Handler handler, String action, ArrayList args) {
        this.manager = bankCardManager;
        this.handler = handler;
        this.action = action;
        this.args = args;
    }

    @Override
    public void run() {
        // Stays null for void actions and unknown action strings, so the handler still gets a null
        // result.
        Object object = null;
        try {
            // Matching ignores case, so "Balance" and "BALANCE" both run queryBalance.
            if (this.action.equalsIgnoreCase("balance")) {
                object = this.manager.queryBalance(this.handler, this.args);
            } else if (this.action.equalsIgnoreCase("repayForCreditCard")) {
                this.manager.repayCreditCard(this.handler, this.args);
            } else if (this.action.equalsIgnoreCase("purchase")) {
                this.manager.purchase(this.handler, this.args);
            } else if (this.action.equalsIgnoreCase("load")) {
                this.manager.loadCard(this.handler, this.args);
            } else if (this.action.equalsIgnoreCase("getBankCardList")) {
                object = this.manager.getBankCardList();
            } else if (this.action.equalsIgnoreCase("getDefaultBankCardIndex")) {
                object = Integer.valueOf(this.manager.getDefaultBankCardIndex());
            } else if (this.action.equalsIgnoreCase("setDefaultBankCard")) {
                this.manager.setDefaultCard(this.args);
            } else if (this.action.equalsIgnoreCase("cardVerify")) {
                this.manager.loginSmartCard(this.args);
            } else if (this.action.equalsIgnoreCase("")) {
                object = this.manager.getCardCsn();
            } else if (this.action.equalsIgnoreCase("getCashBalance")) {
                object = this.manager.getCardInfo();
            } else if (this.action.equalsIgnoreCase("getM1Balance")) {
                object = this.manager.getM1Balance();
            } else if (this.action.equalsIgnoreCase("getPayTypeList")) {
                object = this.manager.getPayTypeList(this.handler, this.args);
            } else if (this.action.equalsIgnoreCase("getPayDATA")) {
                object = this.manager.getPayData(this.handler, this.args);
            }
            this.manager.notifyResult(this.handler, object);
        } catch (SdCardException sdCardException) {
            sdCardException.printStackTrace();
            this.manager.notifyStatus(this.handler, sdCardException.getMessage());
        } catch (Exception exception) {
            exception.printStackTrace();
            this.manager.notifyStatus(this.handler, exception.getMessage());
        }
    }
}
