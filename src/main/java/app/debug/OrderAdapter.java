/*
 * List adapter for pending orders: each row shows an OrderData's goods, message, amount, time and
 * id, plus a button that requests delivery. On a tap, the order is looked up in AccountStore by
 * its id and passed to OrderApi.deliverOrder. The callback maps the result code to store updates,
 * a toast and a restyle through updateButtonState, with the button and listener work posted to the
 * Activity's UI thread.
 */
package app.debug;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import app.pay.loader.AccountStore;
import app.resources.drawable.DrawableRes;
import app.resources.drawable.ResId;
import app.host.AppHost;
import app.model.OrderData;
import app.api.OrderApi;
import app.callback.ResultCallback;
import app.util.AppUtil;
import app.util.Logger;
import app.core.SdkConfig;

public class OrderAdapter extends SimpleAdapter{
	public Context context;
	public List<Map<String, Object>> dataList;
	/**
	 * Holds the button of the most recently bound row; click handlers use their own clicked view
	 * instead.
	 */
	public Button payButton;
	public OrderAdapter(Context context, List<Map<String, Object>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.dataList = data;
		this.context = context;
	}
	/**
	 * Maps an order state to the button look: 0 re-enables it, 1 and 2 disable it with a blue or
	 * red background, and any other value changes nothing.
	 */
	public void updateButtonState(Button payButton, int state){
		switch (state){
			case 0:
				payButton.setText("");
				payButton.setEnabled(true);
				break;
			case 1:
				payButton.setText("");
				payButton.setBackgroundResource(DrawableRes.rentebex_alert_dialog_right_selector_bule);
				payButton.setEnabled(false);
				break;
			case 2:
				payButton.setText("");
				payButton.setBackgroundResource(DrawableRes.rentebex_alert_dialog_right_selector_red);
				payButton.setEnabled(false);
				break;
			default:
				break;
		}

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
			// Each row's map must hold an OrderData under "orderdata".
			final String goodsmsg = ((OrderData) dataList.get(position).get("orderdata")).goodsName;
			final String msgmsg = ((OrderData) dataList.get(position).get("orderdata")).message;
			// The float amount is shown through Float.toString; for example, 6 appears as "6.0".
			final String mountmsg = Float.toString(((OrderData) dataList.get(position).get("orderdata")).amount);
			final String timemsg = ((OrderData) dataList.get(position).get("orderdata")).time;
			final String orderid = ((OrderData) dataList.get(position).get("orderdata")).orderId;
			TextView goodsTV = row.findViewById(ResId.payorder_listview_goodsmsg);
			TextView msgTV = row.findViewById(ResId.payorder_listview_msgmsg);
			TextView mountTV = row.findViewById(ResId.payorder_listview_mountmsg);
			TextView timeTV = row.findViewById(ResId.payorder_listview_timetmsg);
			TextView orderidTV = row.findViewById(ResId.payorder_listview_orderidmsg);
			goodsTV.setText(goodsmsg);
			msgTV.setText(msgmsg);
			mountTV.setText(mountmsg);
			timeTV.setText(timemsg);
			orderidTV.setText(orderid);

			payButton = row.findViewById(ResId.payorder_listview_button);
			payButton.setTag(position);

			payButton.setText("");
			payButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					final OrderData orderData = AccountStore.findOrder(orderid);
					// Without a stored order the click stops here, unless test pay is enabled in
					// SdkConfig.
					if (orderData == null && !SdkConfig.instance.isTestPayEnabled()) {
						AppUtil.showToast("");
						return;
					}
					Logger.debug("订单正在处理中。。。");
					ResultCallback resultCallback = new ResultCallback() {
						@Override
						public void onResult(int code, String message) {
							// Code 200 means the order was delivered: the host pay listener is
							// told of success and the order is completed on the UI thread.
							if (code == 200) {
								((Activity)context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AppHost.payListener.onPostPay(true, orderData.payExtra);
										AccountStore.completeOrder(orderData.orderId);
										// The clicked view is cast back to Button and styled from
										// orderData.state as read after completeOrder.
										updateButtonState((Button) v, orderData.state);
									}
								});

								AppUtil.showToast("订单已发货成功，请进入游戏查看道具发放情况！");
							} else {
								// Code 402 marks the order failed, 401 completes it as already
								// redeemed, and 400 only shows a toast; any other code leaves the
								// store unchanged.
								if (code == 402) {
									AccountStore.markOrderFailed(orderData.orderId);
									AppUtil.showToast("");
								} else if (code == 401) {
									AccountStore.completeOrder(orderData.orderId);
									AppUtil.showToast("订单已经完成兑换，无法二次发货！");
								} else if (code == 400) {
									AppUtil.showToast("");
								}
								((Activity)context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The null check matters when test pay let the click
										// through without a stored order: code 600 then reaches
										// this branch with orderData null.
										if (orderData != null) updateButtonState((Button) v, orderData.state);
									}
								});
							}
						}

						@Override
						public void onError(int code, String message) {
							// On error the store and the button stay as they were; only a toast
							// and a log entry result.
							AppUtil.showToast("");
							Logger.error("" + code + "" + message);
						}
					};

					// The order is read again before sending; when it is absent, the callback gets
					// code 600, which matches none of the handled codes.
					final OrderData localData = AccountStore.findOrder(orderid);
					if (localData != null) {
						OrderApi.deliverOrder(localData.orderId, resultCallback);
					} else {
						resultCallback.onResult(600, "local is null order data.");
					}
				}
			});
			return row;
	}

}
