/*
 * Lists the stored orders whose state is 0, in reverse of their order in AccountStore.orders, or
 * shows a tip image when there are none. launch() opens the screen from AppUtil.activity. onCreate
 * filters the orders, wraps each one under "orderdata" in a row map and passes the rows to the
 * OrderAdapter from createAdapter. The close button only finishes the screen.
 */
package rentebex.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.debug.FullscreenActivity;
import app.debug.OrderAdapter;
import app.resources.drawable.ResId;
import app.resources.drawable.ResLayout;
import app.pay.loader.AccountStore;
import app.util.AppUtil;
import app.model.OrderData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PayOrderIDExchangeActivity extends FullscreenActivity {

    public LinearLayout listLayout;
    public ImageView tipsImage;
    public ListView listView;
    public OrderAdapter adapter;

    public Button closeButton;

    /**
     * Relies on AppUtil.activity being a live activity, because it is used both as the Intent's
     * context and to start the screen.
     */
    public static void launch() {
        Intent intent = new Intent(AppUtil.activity, PayOrderIDExchangeActivity.class);
        AppUtil.activity.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResLayout.rentebex_payorderexchange_view);

        // 控件获取
        listLayout = (LinearLayout) findViewById(ResId.payorder_listviewlayout);
        // Both the list and the tip start hidden; the order check below decides which of the two
        // becomes visible.
        listLayout.setVisibility(View.GONE);
        tipsImage = (ImageView) findViewById(ResId.payorder_viewtips);
        tipsImage.setVisibility(View.GONE);
        listView = (ListView) findViewById(ResId.payorder_listview);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        // 数据加载
        ArrayList<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
        ArrayList<OrderData> orderData = new ArrayList<OrderData>();

        // The pre-decrement starts at the last index and stops after index 0. For example, size 3
        // visits 2, 1, 0, and an empty list runs no iteration. Only orders with state 0 are kept,
        // so the rows come out in reverse stored order.
        for (int i = AccountStore.orders.size(); --i >= 0; ) {
            OrderData data = AccountStore.orders.get(i);
            if (data.state == 0) {
                orderData.add(data);
            }
        }

        if (orderData.size() == 0) {
            listLayout.setVisibility(View.GONE);
            tipsImage.setVisibility(View.VISIBLE);
        } else {

            listLayout.setVisibility(View.VISIBLE);
            tipsImage.setVisibility(View.GONE);

            for (int i = 0; i < orderData.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                // Each row map carries only the OrderData object itself, under "orderdata".
                map.put("orderdata", orderData.get(i));
                listData.add(map);
            }
        }

        adapter = createAdapter(listData);
        listView.setAdapter(adapter);


        closeButton = (Button) findViewById(ResId.payorder_view_closebtu);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Six keys map to six view ids by position, with "btu" bound to the row's button. Adding a
     * column means adding to both arrays at the same index.
     */
    public OrderAdapter createAdapter(ArrayList<Map<String, Object>> data) {
        return new OrderAdapter(this, data, ResLayout.rentebex_payorderexchange_listview_item,
                new String[]{"goodsmsg", "msgmsg", "mountmsg", "timemsg", "orderidmsg", "btu"},
                new int[]{ResId.payorder_listview_goodsmsg, ResId.payorder_listview_msgmsg, ResId.payorder_listview_mountmsg,
                        ResId.payorder_listview_timetmsg, ResId.payorder_listview_orderidmsg, ResId.payorder_listview_button});
    }
}
