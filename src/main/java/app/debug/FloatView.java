/*
 * Builds a small floating window holding one icon button; tapping the button opens a new
 * DebugPanel sized for the current orientation. The constructor inflates the layout into itself
 * and adds the view to the activity's WindowManager when either static float slot on GameSdk is
 * still null.
 */
package app.debug;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.core.PanelListener;
import app.resources.drawable.ResId;
import app.resources.drawable.ResLayout;
import app.core.GameSdk;
import app.util.AppUtil;

public class FloatView extends RelativeLayout {
	public WindowManager windowManager;
	public WindowManager.LayoutParams layoutParams;
	public final Button iconButton;
	public FloatView(Activity activity, int xPos, int yPos) {
		super(activity);

		LayoutInflater.from(activity).inflate(ResLayout.rentebex_floatview, this);

		this.iconButton = findViewById(ResId.rentebex_float_icon);
		// addToWindow may run once for each null slot, but its getParent check makes a second call
		// do nothing once the view is attached, so it is added at most once.
		if(GameSdk.topFloatView==null){
			addToWindow(activity,xPos,yPos);
		}
		if(GameSdk.sideFloatView==null){
			addToWindow(activity,xPos,yPos);
		}

	}

	public void addToWindow(Activity activity, int xPos, int yPos){
		if (this.iconButton != null && this.getParent() == null) {
			this.iconButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					DebugPanel debugPanel=new DebugPanel(AppUtil.context);

					debugPanel.setupButtons(ResLayout.rentebex_alertdialog_debug);
					debugPanel.setTitle("");
					debugPanel.setContent("",new PanelListener(debugPanel));
					// Scales the declared height: landscape keeps 80%, portrait doubles it. For
					// example, 300 becomes 240 in landscape or 600 in portrait.
					int height = debugPanel.getScrollHeight();
					if(AppUtil.isLandscape()){
						height=(int)(height*0.8);
					}else{
						height=height*2;
					}

					debugPanel.setScrollHeight(height);
					debugPanel.show();
				}
			});
			this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			this.layoutParams = new WindowManager.LayoutParams();
			layoutParams.format = PixelFormat.RGBA_8888;
			// With TOP|RIGHT gravity, x counts leftward from the right edge and y downward from
			// the top. FLAG_NOT_FOCUSABLE leaves key input to the window behind.
			layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			layoutParams.width = 220;
			layoutParams.height = 120;
			layoutParams.y = yPos;
			layoutParams.x = xPos;
			this.windowManager.addView(this, layoutParams);
		}
	}
}
