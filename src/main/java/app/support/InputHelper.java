package app.support;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/** Watches a view's window for the soft keyboard and tells the listeners its height (0: hidden). */
public class InputHelper {
    public interface InputListener {
        default void onKeyboardHeight(int height) {
        }
    }

    public List<InputListener> listeners = new ArrayList<>();
    private int keyboardHeight;

    public InputHelper(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                View root = view.getRootView();
                root.getWindowVisibleDisplayFrame(visible);
                int height = Math.max(0, root.getHeight() - visible.bottom);
                if (height == keyboardHeight) return;
                keyboardHeight = height;
                for (InputListener listener : listeners) listener.onKeyboardHeight(height);
            }
        });
    }
}
