/*
 * Builds and shows a single-field text input dialog: the setters only record options in fields,
 * and build() inflates the content view, applies those options to the edit text, then builds a
 * MaterialDialog from the host context's dialog builder with confirm, cancel and optional clear
 * buttons. The context is cast to TaskHost for the dialog builder, keyboard hiding and delayed
 * callbacks. Confirm passes the typed text to the input callback when enabled, and every button
 * ends in dismissInstantly. Dismissal runs the dismiss callback and then, 100 ms later, the host's
 * onInputDialogClosed.
 */
package com.garvolia.common.android.animation;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import common.functions.Action;
import common.functions.Callback;
import common.functions.Func1;

import com.weltelor.base.fragment.TaskHost;
import com.garvolia.common.android.AppResources;
import app.ui.viewutil.DisplayUtil;
import app.ui.viewutil.ViewUtils;
import widget.VEditText;

public class InputDialogBuilder {
   private View contentView;
   /**
    * Null until build() runs; onFocusChanged checks for that, but dismissInstantly and the text
    * watchers assume build() has already run.
    */
   private MaterialDialog dialog;
   private VEditText editText;
   private TextView messageView;
   protected final Context context;
   protected Callback<String> inputCallback = null;
   protected String title = null;
   /**
    * A value of 1 makes the field single-line, values above 1 cap the line count, and 0 or less
    * keeps the view's default.
    */
   protected int maxLines = 1;
   /**
    * Defaults to 0, which applies no length limit.
    */
   protected int maxLength;
   protected String hint = null;
   protected Action dismissCallback = null;
   protected String initialText = null;
   protected boolean showClearAction = false;
   protected boolean confirmWithCallback = true;
   /**
    * Maps the current text to an error message, or to null when the text is acceptable.
    */
   protected Func1<Spannable, String> textConverter = null;
   /**
    * 0 keeps the edit text's default type, and any other value is OR'ed into the existing type
    * rather than replacing it.
    */
   int inputType = 0;
   private boolean requireInput;

   public InputDialogBuilder(Context context) {
      this.context = context;
   }

   public InputDialogBuilder setInputType(int inputType) {
      this.inputType = inputType;
      return this;
   }

   public InputDialogBuilder setHint(String hint) {
      this.hint = hint;
      return this;
   }

   public InputDialogBuilder setShowClearAction(boolean showClearAction) {
      this.showClearAction = showClearAction;
      return this;
   }

   public InputDialogBuilder setConfirmWithCallback(boolean confirmWithCallback) {
      this.confirmWithCallback = confirmWithCallback;
      return this;
   }

   public InputDialogBuilder setInputCallback(Callback<String> inputCallback) {
      this.inputCallback = inputCallback;
      return this;
   }

   public InputDialogBuilder setDismissCallback(Action dismissCallback) {
      this.dismissCallback = dismissCallback;
      return this;
   }

   public InputDialogBuilder setTextConverter(Func1<Spannable, String> textConverter) {
      this.textConverter = textConverter;
      return this;
   }

   /**
    * Each call runs createDialog again, which inflates new views and overwrites the stored dialog
    * and view fields.
    */
   public MaterialDialog build() {
      return this.createDialog();
   }

   private void initViews() {
      contentView = LayoutInflater.from(context).inflate(AppResources.layout.md_edittext, null, false);
      int value;
      // Top padding is 24dp without a title and 4dp with one; a titled dialog also gets 8dp of
      // extra left padding.
      if (title == null) {
         value = 24;
      } else {
         value = 4;
      }

      ViewUtils.setPaddingTop(contentView, DisplayUtil.dpToPx((float) value));
      if (title != null) {
         ViewUtils.addPadding(contentView, DisplayUtil.dpToPx(8.0F), 0, 0, 0);
      }

      editText = contentView.findViewById(AppResources.id.edit_text);
      messageView = contentView.findViewById(AppResources.id.text);
      // Without a converter there is no message to show, so the message view is removed and the
      // edit text's background drawable is cleared.
      if (textConverter == null) {
         ViewUtils.removeFromParent(messageView);
         editText.setBackgroundDrawable(null);
      }

      value = maxLines;
      if (value == 1) {
         editText.setSingleLine();
      } else if (value > 0) {
         editText.setMaxLines(value);
      }

      value = maxLength;
      if (value > 0) {
         editText.setMaxLength(value);
      }

      String text = hint;
      if (text != null) {
         editText.setHint(text);
         editText.setHintTextColor(context.getResources().getColor(AppResources.ColorIds.text_light));
      }

      value = inputType;
      if (value != 0) {
         // For example, TYPE_CLASS_TEXT (0x1) OR'ed with TYPE_TEXT_FLAG_CAP_SENTENCES (0x4000)
         // gives 0x4001, so the class already set on the view is kept.
         value |= editText.getInputType();
         editText.setInputType(value);
      }

      text = initialText;
      if (text != null) {
         editText.setText(text);

         try {
            // Puts the caret after the last character; any failure is reported and does not stop
            // the dialog from being built.
            editText.setSelection(initialText.length());
         } catch (Exception e) {
            BaseApplication.instance.reportError(new Exception("initEditTextView ignored:" + e.getMessage(), e));
         }
      }

      InputDialogBuilder self = this;
      editText.setOnFocusChangeListener((view, hasFocus) -> {
         self.onFocusChanged(view, hasFocus);
      });
   }

   /**
    * Has an effect only once the dialog exists, because focus can change while the views are set
    * up before build() assigns the dialog.
    */
   private void onFocusChanged(View view, boolean hasFocus) {
      MaterialDialog current = dialog;
      if (current != null) {
         // Keep the soft keyboard visible while the dialog is shown
         current.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      }

   }

   /**
    * Clearing the window animations makes the dialog close without its exit animation; the dismiss
    * call itself is handed to runOnMainThread.
    */
   public void dismissInstantly() {
      dialog.getWindow().setWindowAnimations(0);
      InputDialogBuilder self = this;
      AndroidUtils.runOnMainThread(() -> {
         self.dismissDialog();
      });
   }

   private void dismissDialog() {
      dialog.dismiss();
   }

   private MaterialDialog createDialog() {
      this.initViews();
      // With auto-dismiss off, the buttons do not close the dialog by themselves, so each button
      // callback ends in dismissInstantly.
      MaterialDialog.Builder builder = ((TaskHost)context).dialogBuilder().setAutoDismiss(false);
      String text;
      // The neutral label and its action are both null unless the clear action is enabled.
      if (showClearAction) {
         text = context.getString(AppResources.DistanceUnit.ACTION_CLEAR);
      } else {
         text = null;
      }

      Runnable clearAction;
      if (showClearAction) {
         InputDialogBuilder self = this;
         clearAction = () -> {
            self.clearText();
         };
      } else {
         clearAction = null;
      }

      InputDialogBuilder self = this;
      builder = builder.setNeutralTextCallback(text, clearAction).setCustomView(contentView, false).setOnDismissListener((dialogInterface) -> {
         self.onDialogDismissed(dialogInterface);
      }).setPositiveTextResCallback(AppResources.DistanceUnit.ALERT_OK, () -> {
         self.onConfirm();
      }).setNegativeTextResCallback(AppResources.DistanceUnit.ACTION_CANCEL, () -> {
         self.onCancel();
      }).setTitle(title);
      dialog = builder.build();
      if (requireInput) {
         // The confirm button is only enabled while the input is not empty
         editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
               boolean enabled;
               if (!TextUtils.isEmpty(editText.getText())) {
                  enabled = true;
               } else {
                  enabled = false;
               }

               ViewUtils.setEnabledAndClickable(dialog.findPositiveButton(), enabled);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
         });
         // Sets the confirm button's starting state from the initial text, so an empty initial
         // text starts with confirm disabled.
         AndroidUtils.runOnMainThread(() -> {
            self.updateConfirmButton();
         });
      }

      // When requireInput is also set, both watchers run on each edit in the order they were
      // added, so the converter's enable or disable call is the one that takes effect.
      if (textConverter != null) {
         // Shows the message for the initial text; the confirm button's state is only changed by
         // this converter once the text is edited.
         text = textConverter.call(editText.getText());
         messageView.setText(text);
         // A non-null converter result is shown as a message and blocks confirming
         editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
               String message = textConverter.call(editable);
               if (message != null) {
                  messageView.setText(message);
                  ViewUtils.setEnabledAndClickable(dialog.findPositiveButton(), false);
               } else {
                  messageView.setText("");
                  ViewUtils.setEnabledAndClickable(dialog.findPositiveButton(), true);
               }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
         });
      }

      editText.requestFocus();
      return dialog;
   }

   private void clearText() {
      editText.setText("");
   }

   /**
    * The dismiss callback runs first, and the host's onInputDialogClosed is scheduled 100 ms later
    * through runDelayed.
    */
   private void onDialogDismissed(DialogInterface dialogInterface) {
      Action callback = dismissCallback;
      if (callback != null) {
         callback.run();
      }

      Context host = context;
      ((TaskHost)host).runDelayed(((TaskHost)host)::onInputDialogClosed, 100L);
   }

   private void onConfirm() {
      // The text is read before the keyboard is hidden and the dialog is dismissed; when
      // confirmWithCallback is false it is discarded and the input callback is never called.
      String input = editText.getText().toString();
      ((TaskHost)context).hideSoftInput(editText);
      if (confirmWithCallback) {
         inputCallback.call(input);
         this.dismissInstantly();
      } else {
         this.dismissInstantly();
      }

   }

   private void onCancel() {
      ((TaskHost)context).hideSoftInput(editText);
      this.dismissInstantly();
   }

   /**
    * Uses the same emptiness rule as the requireInput watcher: any non-empty text enables the
    * confirm button.
    */
   private void updateConfirmButton() {
      boolean enabled;
      if (!TextUtils.isEmpty(editText.getText())) {
         enabled = true;
      } else {
         enabled = false;
      }

      ViewUtils.setEnabledAndClickable(dialog.findPositiveButton(), enabled);
   }

   public InputDialogBuilder setRequireInput(boolean requireInput) {
      this.requireInput = requireInput;
      return this;
   }

   public InputDialogBuilder setTitle(String title) {
      this.title = title;
      return this;
   }

   public InputDialogBuilder setMaxLines(int maxLines) {
      this.maxLines = maxLines;
      return this;
   }

   public InputDialogBuilder setMaxLength(int maxLength) {
      this.maxLength = maxLength;
      return this;
   }

   public InputDialogBuilder setInitialText(String initialText) {
      this.initialText = initialText;
      return this;
   }
}
