package app.callback;

import app.account.ui.DialogHelper;

/** Answers a dialog's buttons; returning true closes the dialog. */
public interface AgreementCallback {
    Boolean onOk(DialogHelper dialog);

    Boolean onCancel(DialogHelper dialog);
}
