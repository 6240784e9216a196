/*
 * Base Activity that keeps its window in sticky immersive mode and swallows the back key. Each
 * time the window gains focus, onWindowFocusChanged calls enableFullscreen, so the bars are hidden
 * again whenever focus returns. On API 28 and later the layout also extends into the display
 * cutout.
 */
package app.debug;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * 全屏显示的 Activity，获得焦点时隐藏状态栏和导航栏，并屏蔽返回键。
 */
public class FullscreenActivity extends Activity {

	/**
	 * 创建全屏Activty
	 */
	public FullscreenActivity() {
	}

	/**
	 * 隐藏状态栏和导航栏（沉浸式粘性模式）。
	 * <p/>
	 * Android Pie (Android 9, API 28) 之后，支持异形屏，
	 * 此时使用 LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES 让内容延伸到刘海区域。
	 */
	public void enableFullscreen() {

		int flag = 0;

		// 定义 UI 交互的常量
		flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		// Sticky immersive lets a swipe reveal the bars briefly and then hides them again; the
		// other two flags hide the status bar and the navigation bar.
		flag |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

		View decorView = getWindow().getDecorView();

		// ->> *Hide* the navigation with System UI flags
		decorView.setSystemUiVisibility(flag);

		// The cutout mode field exists only from API 28, so older versions skip it; the edited
		// attributes must be set back on the window to take effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams attributes = getWindow().getAttributes();
			attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(attributes);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			enableFullscreen();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so it never finishes the activity; every other key
		// goes to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
