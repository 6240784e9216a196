/*
 * Reuses the parent dialog with fixed text and both buttons. Either press forwards to the
 * AuthCallback and returns true, so the dialog always closes.
 */
package app.account.ui;

import android.view.LayoutInflater;
import android.widget.CheckBox;

import app.callback.AgreementCallback;
import app.callback.AuthCallback;
import app.resources.drawable.ResId;
import app.resources.drawable.ResLayout;
import app.util.AppUtil;

/** The privacy confirmation with its agreement box; confirm → onAuthentication, cancel → onCancel. */
public class PrivacyDialog extends DialogHelper {

    public PrivacyDialog(final AuthCallback callback) {
        super("温馨提示", "请确认您已阅读并同意用户协议和隐私协议。", "确定", "取消", new AgreementCallback() {
            @Override
            public Boolean onOk(DialogHelper dialog) {
                callback.onAuthentication();
                return true;
            }

            @Override
            public Boolean onCancel(DialogHelper dialog) {
                callback.onCancel();
                return true;
            }
        });
    }

    @Override
    public void inflateContent() {
        // Called from the parent constructor, this inflates the agreement checkbox layout into the
        // dialog's box group, where getCheckBox then finds it by id.
        LayoutInflater.from(AppUtil.context).inflate(ResLayout.rentebex_privacy_check, findGroup(ResId.box));
    }

    public CheckBox getCheckBox(int id) {
        return (CheckBox) view.findViewById(id);
    }
}
