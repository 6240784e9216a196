/*
 * Shows the notice list that the SDK has already fetched, or a tip image when there are no
 * notices, on a fullscreen screen with a close button. onCreate wraps each notice object from
 * SdkCore's HTTP data in its own row map and hands the rows to the NoticeAdapter that
 * createAdapter builds. The layout's WebView starts hidden. Each time a page finishes loading, the
 * WebView stays hidden behind the loading image for 800 ms and is then shown, scrolled to the top.
 */
package rentebex.activitys;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.debug.FullscreenActivity;
import app.debug.NoticeAdapter;
import app.resources.drawable.ResId;
import app.resources.drawable.ResLayout;
import sdk.core.SdkCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NoticeAcyivity extends FullscreenActivity {

    public LinearLayout listLayout;
    public ImageView tipsImage;
    public ListView listView;
    public NoticeAdapter adapter;

    public Button closeButton;
    public ImageView loadingImage;

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResLayout.rentebex_notice_view);

        listView = (ListView) findViewById(ResId.notice_listview);
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        tipsImage = (ImageView) findViewById(ResId.notice_viewtips);
        listLayout = (LinearLayout) findViewById(ResId.notice_listview_msg);
        loadingImage = (ImageView) findViewById(ResId.notice_loading);
        // The loading image starts hidden; only the page-finished handler below shows it again.
        loadingImage.setVisibility(View.GONE);

        // 数据加载
        ArrayList<Map<String, Object>> listInfoData = new ArrayList<>();

        // A null list and an empty list both lead to the tip image. The adapter is still created
        // from the empty row list, so the ListView always gets an adapter.
        ArrayList<?> noticeList = SdkCore.instance.getHttpData().notices;
        if (noticeList == null || noticeList.size() == 0) {
            listLayout.setVisibility(View.GONE);
            tipsImage.setVisibility(View.VISIBLE);
        } else {
            listLayout.setVisibility(View.VISIBLE);
            tipsImage.setVisibility(View.GONE);

            for (int i = 0; i < noticeList.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                // Each row map holds only the raw notice object under "apkdata". No "title" or
                // "msg" entries are put, even though createAdapter names those keys.
                map.put("apkdata", noticeList.get(i));
                listInfoData.add(map);
            }
        }

        adapter = createAdapter(listInfoData);
        listView.setAdapter(adapter);

        closeButton = (Button) findViewById(ResId.moregame_view_closebtu);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webView = (WebView) findViewById(ResId.webview);
        webView.setVisibility(View.GONE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                // The page is kept hidden behind the loading image and revealed 800 ms later. For
                // example, a page that finishes at time t becomes visible at t+800 ms, scrolled
                // back to 0,0.
                loadingImage.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingImage.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        view.scrollTo(0, 0);
                    }
                }, 800);

            }
        });
    }

    /**
     * The from-keys and view ids pair up by array position, so "title" goes to the title view and
     * "msg" to the click image. Both arrays must keep the same length and order. Because the
     * method is public and non-final, a subclass can change the row binding without touching
     * onCreate.
     */
    public NoticeAdapter createAdapter(ArrayList<Map<String, Object>> listInfoData) {
        return new NoticeAdapter(this, listInfoData, ResLayout.rentebex_notice_listview_item,
                new String[]{"title", "msg"},
                new int[]{ResId.notice_listview_title,
                        ResId.notice_listview_clickimage});
    }

}
