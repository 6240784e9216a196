package rentebex.activitys.web;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.util.AppUtil;
import app.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class WebImageView extends ImageView {
	public WebImageView(Context context) {
		super(context);
		if (cache == null) {
			cache = new HashMap<>();
		}
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (cache == null) {
			cache = new HashMap<>();
		}
	}

	/**
	 * Shared by all instances and created by the first constructor call.
	 */
	public static Map<String, Bitmap> cache = null;

	/**
	 * Shared by all instances and created by the first request.
	 */
	public static RequestQueue queue = null;

	/** The address last set, the one whose image the view shows. */
	private String currentUrl;

	public void setUrl(final String url) {
		currentUrl = url;
		// A cached URL is shown at once without a request.
		if (cache.containsKey(url)) {
			setImageBitmap(cache.get(url));
			return;
		}
		Logger.info("setUrl:"+url);
		// A max width and height of 0 mean no scaling. RGB_565 uses two bytes per pixel and drops
		// alpha. Failures are ignored, so the image stays as it was, nothing is cached, and a
		// later call retries. An image that comes after another address was set is only cached.
		ImageRequest request = new ImageRequest(
				url,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						if (url.equals(currentUrl)) {
							setImageBitmap(response);
						}
						cache.put(url, response);
					}
				}, 0, 0, Bitmap.Config.RGB_565,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		if (queue == null) {
			queue = Volley.newRequestQueue(AppUtil.context);
		}
		queue.add(request);
	}
}
