/*
 * Runs a full-screen text editor that returns its text to the caller through static fields on
 * GameSdk. onCreate reads the starting text, the length limit and two callbacks from GameSdk,
 * shows the keyboard, and allows only letters, digits, underscores and hyphens. A tap on the root
 * view calls submitText, which passes the text to the EditCallback, calls the CloseCallback and
 * then finishes with a close animation.
 */
package rentebex.activitys;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.callback.CloseCallback;
import app.callback.EditCallback;
import app.core.GameSdk;
import app.debug.FullscreenActivity;
import app.resources.drawable.AnimResources;
import app.resources.drawable.ResId;
import app.resources.drawable.ResLayout;
import app.support.InputHelper;
import app.util.AppUtil;

public class EditActivity extends FullscreenActivity {
   public RelativeLayout activityRoot;
   public RelativeLayout bgView;
   public String defaultText;
   public int maxLength;
   public EditText editText;
   public EditCallback textCallback;
   public CloseCallback closeCallback;

   public EditActivity() {
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(AppUtil.isLandscape()?ResLayout.rentebex_editview2:ResLayout.rentebex_editview);
      this.defaultText = null;
      this.maxLength = 7;
      // The starting text comes from GameSdk.editLevelKey and the limit from GameSdk.editValue, so
      // both are read only at creation.
      this.defaultText = GameSdk.editLevelKey;
      this.maxLength =  GameSdk.editValue;
      // A limit of 0 counts as unset and becomes 120.
      if(this.maxLength == 0) {
         this.maxLength = 120;
      }

      this.closeCallback =  GameSdk.editCallback;
      this.textCallback = GameSdk.editListener;
      this.editText = this.findViewById(ResId.rentebex_editview);
      this.activityRoot = this.findViewById(ResId.rentebex_editactivityview);
      this.bgView = this.findViewById(ResId.rentebex_editbgview);
      this.editText.setText(new SpannableString( this.defaultText));
      this.editText.requestFocus();
      // The keyboard opens with the screen.
      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      this.editText.setFilters(new InputFilter[]{new InputFilter() {
         // Checks each inserted character. One disallowed character rejects the whole insertion by
         // returning empty, while null keeps it as typed. Letters follow
         // Character.isLetterOrDigit, so non-Latin letters pass. Example: pasting "ab-1" is kept,
         // but "ab c" is dropped entirely because of the space.
         public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for(int i = start; i < end; ++i) {
               if(!Character.isLetterOrDigit(source.charAt(i)) && !Character.toString(source.charAt(i)).equals("_") && !Character.toString(source.charAt(i)).equals("-")) {
                  return "";
               }
            }

            return null;
         }
      }, new InputFilter.LengthFilter(this.maxLength)});
      this.editText.addTextChangedListener(new TextWatcher() {
         public void afterTextChanged(Editable s) {
            Editable editable = EditActivity.this.editText.getText();
            int len = editable.length();
            String str = EditActivity.this.editText.getText().toString();
         }

         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }
      });
      // A tap on the root view is the submit action.
      this.activityRoot.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            EditActivity.this.submitText();
         }
      });
      if(AppUtil.isLandscape()) {
         // This keeps the full-screen edit view off in landscape.
         this.editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
      }

      InputHelper inputHelper = new InputHelper(this.bgView);
      inputHelper.listeners.add(new InputHelper.InputListener() {
      });
   }

   /**
    * The text goes out first, then the close notification, then the activity finishes. Both
    * callbacks were taken from GameSdk in onCreate and must be non-null here.
    */
   public void submitText() {
      this.textCallback.getText(this.editText.getText().toString());
      this.closeCallback.onClose();
      this.finish();
   }

   /**
    * Every finish, including the one in submitText, plays the close animation with no enter
    * animation for the screen below.
    */
   @Override
   public void finish() {
      super.finish();
      this.overridePendingTransition(0, AnimResources.activityclose_anim);
   }
}
