package com.garvolia.common.android.animation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.garvolia.common.android.AppResources;

/**
 * The base of the library's dialogs: a titleless Dialog whose whole window is one view, on the
 * rounded card background when rounded. It listens to its own show: a subclass reacts in
 * {@link #onShow(DialogInterface)}, and a listener set with setOnShowListener is called from there
 * too, so neither replaces the other.
 */
public abstract class BaseDialog extends Dialog implements DialogInterface.OnShowListener {
    protected final boolean rounded;
    private OnShowListener externalShowListener;

    public BaseDialog(Context context, boolean rounded) {
        super(context);
        this.rounded = rounded;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (rounded && getWindow() != null) {
            getWindow().setBackgroundDrawableResource(AppResources.Drawable.abc_dialog_material_background_roundedbig);
        }
    }

    /** Puts view in as the dialog's whole content. */
    protected void setDialogView(View view) {
        setContentView(view);
    }

    /** Replaces the dialog's content with view. */
    public void setView(View view) {
        setDialogView(view);
    }

    /** Starts listening to this dialog's own show. */
    protected void attachShowListener() {
        super.setOnShowListener(this);
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
        externalShowListener = listener;
        super.setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (externalShowListener != null) {
            externalShowListener.onShow(dialog);
        }
    }

    /** The button for DialogInterface.BUTTON_POSITIVE, _NEUTRAL or _NEGATIVE, or null when absent. */
    public abstract Button getButton(int which);

    public abstract void setIconResource(int res);

    public abstract void setIconDrawable(Drawable icon);

    /** The icon from a theme attribute. */
    public abstract void setIconThemeResource(int attr);
}
