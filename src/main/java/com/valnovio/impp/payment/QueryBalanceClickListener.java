/*
 * Routes clicks on the balance-query screen by view id. The back button leaves with RESULT_OK. The
 * PIN field opens the on-screen keyboard. The query button submits. The cancel, back-to-query and
 * confirm buttons post empty messages 2, 4 and 3 to activity.resultHandler.
 */
package com.valnovio.impp.payment;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.valnovio.impp.R;
import com.valnovio.impp.framework.IMPP;

/**
 * 点击监听类
 * 
 */
class QueryBalanceClickListener implements View.OnClickListener {

    final QueryBalanceActivity activity;

    QueryBalanceClickListener(QueryBalanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnQueryBalanceBack:
            IMPP.getInstance().getNavigator()
                    .goBackWithResult(Activity.RESULT_OK, null,
                            R.anim.in_from_left, R.anim.out_to_right);
            break;
        case R.id.tvQueryBalancePassword:
            // The keyboard popup is anchored to pinText at the bottom, centred horizontally with
            // no offset, then expanded.
            activity.keyboard.showAtLocation(activity.pinText,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            activity.keyboard.expand();
            // 延时滚动到顶部
            if (activity.scrollView != null) {
                // The scroll to the top is posted 200 ms later instead of running at once, so it
                // comes after the keyboard has been shown and expanded.
                activity.scrollView.postDelayed(new ScrollToTopRunnable(this), 200);
            }
            break;
        case R.id.btnQueryBalance:
            activity.submitQuery();
            break;
        case R.id.btnCancelQueryBalance:
            Log.d("[IMPP]", "取消查询...");
            activity.resultHandler.sendEmptyMessage(2);
            break;
        case R.id.btnBackToQueryBalance:
            Log.d("[IMPP]", "返回查询...");
            activity.resultHandler.sendEmptyMessage(4);
            break;
        case R.id.btnSureQueryBalanceResult:
            Log.d("[IMPP]", "确定成功...");
            activity.resultHandler.sendEmptyMessage(3);
            break;
        }
    }
}
