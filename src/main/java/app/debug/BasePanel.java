package app.debug;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.drawable.ResId;
import app.resources.drawable.ResLayout;

/** A panel over the current activity: a title, a text, an input field (hidden), a body and a close button. */
public class BasePanel extends Dialog {
    public View root;

    public BasePanel(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = LayoutInflater.from(context).inflate(ResLayout.rentebex_panel, null);
        setContentView(root);
    }

    /** Inflates a layout (its buttons) into the panel's body. */
    public BasePanel setupButtons(int layoutId) {
        LayoutInflater.from(getContext()).inflate(layoutId, (ViewGroup) root.findViewById(ResId.panel_body));
        return this;
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) root.findViewById(ResId.panel_title)).setText(title);
    }

    /** The panel's text, and what its close button does. */
    public void setContent(CharSequence text, View.OnClickListener closeListener) {
        ((TextView) root.findViewById(ResId.panel_content)).setText(text);
        root.findViewById(ResId.panel_close).setOnClickListener(closeListener);
    }

    /** The text typed into the panel's input field. */
    public String getSelection() {
        return ((EditText) root.findViewById(ResId.panel_input)).getText().toString();
    }
}
