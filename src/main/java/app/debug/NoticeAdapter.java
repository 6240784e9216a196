/*
 * List adapter for a notice screen: each row shows a notice's tag, and tapping it shows that
 * notice's title and body in views owned by the hosting Activity. getView reads the row's
 * NoticeData from the "apkdata" map entry and stores the Activity's title, text and web views in
 * shared fields. On its first call it also loads item 0, so a notice is visible before any tap.
 * loadContent picks a web URL, inline HTML or plain text, in that order, and buildImageTag adds an
 * image chosen for the current orientation.
 */
package app.debug;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import app.common.text.util.StrUtil;
import app.pay.loader.AccountStore;
import app.resources.drawable.DrawableRes;
import app.resources.drawable.ResId;
import app.model.NoticeData;
import app.util.AppUtil;
import app.util.Logger;

public class NoticeAdapter extends SimpleAdapter{
	/**
	 * The same list given to SimpleAdapter; each map must hold a NoticeData under "apkdata".
	 */
	public List<Map<String, Object>> dataList;	
	public Context context;
	/**
	 * These views belong to the hosting Activity and are reassigned on every getView, so
	 * loadContent works only after getView has run once.
	 */
	public TextView noticeTitle;
	public TextView noticeContent;
	public WebView webView;
	/**
	 * While below 1, getView loads item 0 into the detail views and then increments it, so this
	 * happens once per adapter.
	 */
	public int loadCount = 0;//加载出列表后，默认加载第一项数据
	/**
	 * Holds the last result of buildImageTag; getView resets it to null for each row.
	 */
	public String imageTag;
	public NoticeAdapter(Context context, List<Map<String, Object>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.dataList = data;	
		this.context = context;
	}
    /**
     * 构建出图片的html格式，横屏优先使用横屏图片，竖屏优先使用竖屏图片
     * @param imageH 横屏图片
     * @param imageV 竖屏图片
     * @return 图片的html，两张图片都为null时返回null
     */
	public String buildImageTag(String imageH,String imageV){
		String imageSrc = null;
		// Both a null reference and the literal string "null" count as missing. For example, in
		// landscape with imageH "null" and imageV "a.png", the result is an img tag whose src is
		// a.png.
		if(AppUtil.isLandscape()){
			//横屏
			if(imageH==null||imageH.equals("null")){
				//横屏图片为null，使用竖屏图片
				if(imageV==null||imageV.equals("null")){
					//横屏和竖屏都为null
					return null;
                } else {
					imageSrc = "<img style='max-width:100%;height:auto' " + "src='"
							+ imageV + "'" + ">";

				}

            } else {
				//横屏图片不为null，直接使用横屏图片
				imageSrc = "<img style='max-width:100%;height:auto' " + "src='"
						+ imageH + "'" + ">";
			}
        } else {
			//竖屏
			if(imageV==null||imageV.equals("null")){
				//竖屏图片为null，使用横屏图片
				if(imageH==null||imageH.equals("null")){
					//横屏和竖屏都为null
					return null;
                } else {
					imageSrc = "<img style='max-width:100%;height:auto' " + "src='"
							+ imageH + "'" + ">";

				}

            } else {
				//竖屏图片不为null，直接使用竖屏图片
				imageSrc = "<img style='max-width:100%;height:auto' " + "src='"
						+ imageV + "'" + ">";
			}

		}

		// The result is kept in the field as well as being returned.
		imageTag = imageSrc;
		return imageTag;
	}
	 /**
	* 根据不同的公告内容格式，加载出公告
	* @param url
	* @param html
	* @param imageV
	* @param imageH
	* @param content
	  */
	public void loadContent(String url,String html,String imageV,String imageH,String content){

		// A URL wins over HTML, and HTML wins over plain content; a null or "null" value falls
		// through to the next branch.
		if(url!=null&&(!url.equals("null"))){
			Logger.info("1");
			webView.setVisibility(View.VISIBLE);
			noticeContent.setVisibility(View.GONE);
			webView.loadUrl(url);
    	}else if(html!=null && (!html.equals("null"))){
	    	//处理图片相关的静态html
	    	Logger.info("2");
			webView.setVisibility(View.VISIBLE);
			noticeContent.setVisibility(View.GONE);
	    	String image = buildImageTag(imageH, imageV);
	    	// The image tag, when present, is prepended so it renders above the HTML body.
	    	html = (image == null ? "" : image) + html;
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    		
    	}else{
    		if(content!=null&&(!content.equals("null"))){
    			Logger.info("3");
				webView.setVisibility(View.GONE);
				noticeContent.setVisibility(View.VISIBLE);
    			noticeContent.setText(content);
    			// Plain text goes in the TextView while the web view is hidden, but the image tag
    			// is still loaded into that hidden web view.
    			webView.loadDataWithBaseURL(null, buildImageTag(imageH, imageV), "text/html", "UTF-8", null);
    		}else{
    			Logger.info("4");
    			// With all three values missing, the views keep whatever the previous notice
    			// showed.
    			return;
    		}
    	}
    	
    	
    }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			View retView=super.getView(position, convertView, parent);  
		    final String tag;
        	final String title;
        	final String content;
        	final String url;
        	final String html;
        	final String imageH;
        	final String imageV;
			// Each value comes from the NoticeData under "apkdata"; an entry that is missing or of
			// another type throws here.
			tag = ((NoticeData) dataList.get(position).get("apkdata")).get("tag");
			title = ((NoticeData) dataList.get(position).get("apkdata")).get("title");
			content = ((NoticeData) dataList.get(position).get("apkdata")).get("content");
			url = ((NoticeData) dataList.get(position).get("apkdata")).get("url");
			html = ((NoticeData) dataList.get(position).get("apkdata")).get("html");
			imageH = ((NoticeData) dataList.get(position).get("apkdata")).get("imageH");
			imageV = ((NoticeData) dataList.get(position).get("apkdata")).get("imageV");
			imageTag = null;
			//在公告侧边栏显示title
			TextView itemTitle=retView.findViewById(ResId.notice_listview_title);
						itemTitle.setText(tag); 
			final ImageView clickImage = retView.findViewById(ResId.notice_listview_clickimage); 
			clickImage.setTag(position);
			// The detail views are looked up on the context, so it must be an Activity whose
			// layout holds these ids.
			noticeTitle = ((Activity)context).findViewById(ResId.notice_textview);  
			noticeContent = ((Activity)context).findViewById(ResId.notice_textcontent);
			webView = ((Activity)context).findViewById(ResId.webview);
			 
			// The first getView call, for whichever row, loads item 0; this needs dataList to be
			// non-empty.
			if(loadCount<1){
				String title_First = ((NoticeData) dataList.get(0).get("apkdata")).get("title");
				String content_First = ((NoticeData) dataList.get(0).get("apkdata")).get("content");
				String url_First = ((NoticeData) dataList.get(0).get("apkdata")).get("url");
				String html_First = ((NoticeData) dataList.get(0).get("apkdata")).get("html");
				String imageH_First = ((NoticeData) dataList.get(0).get("apkdata")).get("imageH");
				String imageV_First = ((NoticeData) dataList.get(0).get("apkdata")).get("imageV");
				noticeTitle.setText(title_First);
				
				loadContent(url_First, html_First, imageV_First, imageH_First, content_First);
			   //记录时加一
				loadCount ++;
			}
			//显示出点击状态
			String clickState = AccountStore.getString("k_click_Notice");
			Logger.info(StrUtil.concat("公告是否已经点击：",clickState));
			// The flag is shared by all notices, so once any notice has been tapped, every row's
			// image shows the clicked background.
			if(clickState.equals("click")){
				clickImage.setBackgroundResource(DrawableRes.rentebex_unclickbtu);
			}
			// The listener captures this row's final values, so a tap reloads exactly this notice
			// even though the shared fields change as other rows bind.
			itemTitle.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	clickImage.setBackgroundResource(DrawableRes.rentebex_unclickbtu);
			    	AccountStore.putString("k_click_Notice", "click");
			    	noticeTitle.setText(title);
			    	//加载url
			    	Logger.info("" + url);
			    	
			    	loadContent(url, html, imageV, imageH, content);
				}
			});
			return retView;
	}

}
