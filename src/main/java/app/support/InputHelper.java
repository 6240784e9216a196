package app.support;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The soft-keyboard helper of a text screen: it holds the screen's listeners. The one listener the
 * SDK adds (EditActivity's) reacts to nothing, so nothing is measured or told.
 */
public class InputHelper {
    public interface InputListener {
    }

    public List<InputListener> listeners = new ArrayList<>();

    public InputHelper(View view) {
    }
}
