/*
 * Builds a Material-style dialog entirely in code from the settings held in a Builder. The view
 * tree is a title row with an optional icon or header view, then a subtitle, content text, a
 * custom view, a list, and up to three action buttons. The constructor stacks the content views
 * into contentLayout inside rootLayout, then refreshButtons appends a button row and wires the
 * list clicks. onShow later runs updateStacking, which rebuilds the row vertically when any button
 * frame is wider than its share of the window. Clicks on button frames and list rows all reach
 * onClick, which dispatches on the view's String tag to the Builder's callbacks; the dialog keeps
 * reading and writing the Builder's fields after construction. show() must be called on the main
 * thread, and for rounded dialogs it can set up a circular reveal animation first.
 */
package com.garvolia.common.android.animation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.AttrRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.weltelor.base.fragment.TaskHost;
import com.garvolia.common.android.AppResources;
import com.garvolia.common.android.util3.CollectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import widget.FitItemsList;
import widget.ForegroundLinearLayout;
import widget.TypefaceUtils;
import widget.VButton;
import widget.VList;
import widget.VText;
import app.ui.viewutil.DisplayUtil;
import app.ui.viewutil.ViewUtils;

/**
 * Extends BaseDialog and acts as the one click listener for the action button frames; list rows
 * reach onClick indirectly through the item-click listeners that setupListClicks installs.
 */
public class MaterialDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Decides which style wraps the context (MD_Dark or MD_Light) and the default list item text
     * color: opaque black for LIGHT, opaque white for DARK.
     */
    public enum Theme {
        LIGHT,
        DARK
    }

    /**
     * Used only by setActionButtonText; any value other than POSITIVE or NEUTRAL falls into the
     * negative branch there.
     */
    public enum ActionButton {
        POSITIVE,
        NEUTRAL,
        NEGATIVE
    }

    /**
     * Read once, when the class is first loaded, from BaseApplication.instance resources, so that
     * instance must exist before this class is touched. createTextColorList substitutes it for any
     * button color of 0.
     */
    public static int defaultColor = BaseApplication.instance.getResources().getColor(AppResources.ColorIds.aqua_red);

    /**
     * The dialog writes back into this object after construction (theme, adapter, backgroundColor,
     * button colors, selectedIndex, items), so those changes are visible to anything else holding
     * the same Builder.
     */
    protected final Builder builder;
    /**
     * Child 0 is always contentLayout; child 1, when present, is the current button row, which
     * refreshButtons removes and replaces on each rebuild.
     */
    public final ForegroundLinearLayout rootLayout;
    /**
     * Holds the title row, subtitle, content frame, custom view frame and list frame, added in
     * that order by the constructor.
     */
    protected LinearLayout contentLayout;
    protected LinearLayout titleLayout;
    /**
     * Ends up as the builder's header view when one is set, otherwise as the icon ImageView; the
     * setIcon methods cast it to ImageView and need it to exist.
     */
    protected View headerView;
    public TextView titleView;
    public TextView subTitleView;

    protected FrameLayout contentFrame;
    protected TextView contentView;
    protected FrameLayout customViewFrame;
    protected FrameLayout listFrame;
    protected VList listView;

    /**
     * A vertical LinearLayout when stacked and a RelativeLayout otherwise; a new container is
     * created every time refreshButtons runs with at least one button text.
     */
    protected ViewGroup buttonsContainer;
    protected FrameLayout positiveFrame;
    /**
     * A VButton when materialButtons is set, otherwise a VText. refreshButtons creates a new one
     * on each rebuild, so a reference returned earlier by setButtonText no longer points at the
     * shown button afterwards.
     */
    TextView positiveButton;
    protected FrameLayout neutralFrame;
    protected FrameLayout negativeFrame;
    /**
     * Starts false, so the row built by the constructor is horizontal; only updateStacking changes
     * it, based on measured frame widths.
     */
    protected boolean stacked;

    /**
     * Used as the fallback text color for ItemAdapter when the theme has no md_item_color
     * attribute.
     */
    protected int itemColor;
    /**
     * Stays null when the builder supplied its own adapter; setupListClicks, getView and onClick
     * use this to choose between the generated-adapter paths and the plain listCallback path.
     */
    protected ListType listType;
    protected boolean alwaysCallSingleChoice;
    /**
     * Created only for MULTI lists, as a mutable copy, so adding and removing indices never
     * changes the builder's Integer array.
     */
    protected List<Integer> selectedIndices;
    protected boolean alwaysCallMultiChoice;

    /**
     * Writes straight into the builder, so it governs every click handled after this call.
     */
    public MaterialDialog setAutoDismiss(boolean autoDismiss){
        builder.autoDismiss = autoDismiss;
        return this;
    }

    /**
     * Upper-cases the text only for material buttons. It returns null when no button row was
     * built, and the next refreshButtons replaces this text with builder.positiveText.
     */
    public TextView setButtonText(String text){
        if (positiveButton != null) {
            if (builder.materialButtons)
                positiveButton.setText(text.toUpperCase());
            else
                positiveButton.setText(text);
        }
        return positiveButton;
    }

    /**
     * onClick reads builder.positiveCallback on each click, so the new callback applies to the
     * next positive click.
     */
    public void setPositiveCallback(Runnable callback){
        builder.positiveCallback = callback;
    }

    /**
     * Returns the frame rather than the text view, because refreshButtons puts the id on the
     * frame; the result is null when no button row exists.
     */
    public View findPositiveButton() {
        return findViewById(AppResources.id.buttonDefaultPositive);
    }
    /**
     * Like findPositiveButton, finds the neutral frame by the id that refreshButtons assigns.
     */
    public View findNeutralButton() {
        return findViewById(AppResources.id.buttonDefaultNeutral);
    }

    /**
     * Like findPositiveButton, finds the negative frame by the id that refreshButtons assigns.
     */
    public View findNegativeButton() {
        return findViewById(AppResources.id.buttonDefaultNegative);
    }

    /**
     * An explicit DARK in the builder wins. Otherwise the md_dark_theme attribute of the caller's
     * theme decides, and the result is written back into b.theme so the constructor's default item
     * color uses the final theme.
     */
    private static ContextThemeWrapper wrapWithTheme(MaterialDialog.Builder b) {
        TypedArray a = b.context.getTheme().obtainStyledAttributes(new int[]{AppResources.Attr.md_dark_theme});
        boolean darkTheme = b.theme == MaterialDialog.Theme.DARK;
        if (!darkTheme) {
            try {
                // Reached only when the builder's theme is not DARK; a missing attribute reads as
                // false and keeps LIGHT.
                darkTheme = a.getBoolean(0, false);
                b.theme = darkTheme ? MaterialDialog.Theme.DARK : MaterialDialog.Theme.LIGHT;
            } finally {
                a.recycle();
            }
        }

        // The wrapper is what BaseDialog receives, so lookups through getContext() resolve against
        // MD_Dark or MD_Light, while lookups through builder.context use the caller's own theme.
        return new ContextThemeWrapper(b.context, darkTheme ? AppResources.Styles.MD_Dark : AppResources.Styles.MD_Light);
    }

    /**
     * Adds views to contentLayout in a fixed order: title row, subtitle, content, custom view,
     * list. It then sets listeners, the cancel flags and colors, builds the button row with
     * refreshButtons, and finally installs rootLayout with setDialogView.
     */
    @SuppressLint("InflateParams")
    protected MaterialDialog(final MaterialDialog.Builder builder) {
        super(wrapWithTheme(builder), builder.rounded);
        this.builder = builder;
        this.rootLayout = new ForegroundLinearLayout(builder.context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout = new LinearLayout(builder.context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        // A title or subtitle made only of whitespace counts as absent; for example "  " creates
        // no title row and leaves titleView null.
        final boolean hasTitle = builder.title != null && builder.title.toString().trim().length() != 0;
        final boolean hasSubTitle = builder.subTitle != null && builder.subTitle.toString().trim().length() != 0;

        if (hasTitle) {
            titleLayout = new LinearLayout(builder.context);
            titleLayout.setOrientation(builder.vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            titleLayout.setGravity(Gravity.CENTER_VERTICAL);
            titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Top padding is dpToPx(20) plus titlePaddingTop added as raw pixels; with
            // titlePaddingTop 10 and a density of 3, this gives 60 + 10 = 70 px. The bottom is 0
            // when a subtitle follows, because the subtitle brings its own 12dp top margin.
            titleLayout.setPadding(
                    DisplayUtil.dpToPx(24),
                    (int)(DisplayUtil.dpToPx(20) + builder.titlePaddingTop),
                    DisplayUtil.dpToPx(24),
                    hasSubTitle ? DisplayUtil.dpToPx(0) : DisplayUtil.dpToPx(16));

            // An icon and a header view can both be added to the row; the headerView field then
            // keeps the builder's header view, added second.
            if (builder.icon != null) {
                ImageView imageView = new ImageView(builder.context);
                headerView = imageView;
                imageView.setImageDrawable(builder.icon);
                // In the horizontal row the icon is stretched with FIT_XY and gets a 16dp right
                // margin; in the vertical row it keeps the default scale and is centered with 16dp
                // on every side.
                if (!builder.vertical) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (!builder.vertical) {
                    params.setMargins(0, 0, DisplayUtil.dpToPx(16), 0);
                } else {
                    params.setMargins(DisplayUtil.dpToPx(16), DisplayUtil.dpToPx(16), DisplayUtil.dpToPx(16), DisplayUtil.dpToPx(16));
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                }
                imageView.setLayoutParams(params);
                titleLayout.addView(imageView);
            }

            // The builder's header view takes the same margins as the icon and replaces it in the
            // headerView field.
            if (builder.headerView != null) {
                headerView = builder.headerView;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (!builder.vertical) {
                    params.setMargins(0, 0, DisplayUtil.dpToPx(16), 0);
                } else {
                    params.setMargins(DisplayUtil.dpToPx(16), DisplayUtil.dpToPx(16), DisplayUtil.dpToPx(16), DisplayUtil.dpToPx(16));
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                }
                headerView.setLayoutParams(params);
                titleLayout.addView(headerView);
            }

            {

                // titleView is created only inside the hasTitle branch, so setTitle and
                // setTitleDrawableLeft/Right need a title at build time.
                titleView = new VText(builder.context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (builder.vertical) {
                    params.gravity = Gravity.CENTER_VERTICAL;
                }
                titleView.setLayoutParams(params);
                titleView.setTextSize(20);
                titleView.setTypeface(TypefaceUtils.getTypeface(android.graphics.Typeface.BOLD));
                titleView.setText(builder.title);
                // -1 marks an unset color, so an explicit opaque white, whose int value is also
                // -1, falls through to the theme color as well.
                if (builder.titleColor != -1) {
                    titleView.setTextColor(builder.titleColor);
                } else {
                    // textColorPrimary from the wrapped theme is used only when md_title_color is
                    // missing from that theme.
                    int defColor = getThemeColor(getContext(), android.R.attr.textColorPrimary);
                    titleView.setTextColor(resolveThemeColor(getContext(), AppResources.Attr.md_title_color, defColor));
                }

                titleView.setGravity(builder.titleGravity);
                // setTextAlignment exists only from API 17; on older versions the gravity alone
                // places the text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    titleView.setTextAlignment(toTextAlignment(builder.titleGravity));
                titleView.setCompoundDrawablesWithIntrinsicBounds(builder.titleDrawableLeft, null, builder.titleDrawableRight, null);
                titleView.setCompoundDrawablePadding(DisplayUtil.dpToPx(8));
                titleLayout.addView(titleView);
                contentLayout.addView(titleLayout);
            }

        }
        // The subtitle goes straight into contentLayout and does not depend on a title being
        // present.
        if (hasSubTitle) {
            subTitleView = new VText(builder.context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (builder.vertical) {
                params.gravity = Gravity.CENTER_VERTICAL;
            }
            params.setMargins(0, DisplayUtil.dpToPx(12), 0, DisplayUtil.dpToPx(6));
            subTitleView.setLayoutParams(params);
            subTitleView.setTextSize(14);
            subTitleView.setTypeface(TypefaceUtils.getTypeface(Typeface.NORMAL));
            subTitleView.setText(builder.subTitle);
            subTitleView.setPadding(DisplayUtil.dpToPx(24),0,DisplayUtil.dpToPx(24),DisplayUtil.dpToPx(16));
            if (builder.subTitleColor != -1) {
                subTitleView.setTextColor(builder.subTitleColor);
            } else {
                // Unlike the title, the default color here comes from a fixed color resource, not
                // from a theme attribute.
                int color = getContext().getResources().getColor(AppResources.ColorIds.text_medium);
                subTitleView.setTextColor(color);
            }

            subTitleView.setGravity(builder.subTitleGravity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                subTitleView.setTextAlignment(toTextAlignment(builder.subTitleGravity));
            contentLayout.addView(subTitleView);
        }

        {
            // contentFrame and contentView exist only when builder.content is non-null, and
            // setContentText relies on that view's id.
            if (builder.content != null) {
                // Setup content
                contentFrame = new FrameLayout(builder.context);
                contentFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                contentFrame.setPadding(
                        DisplayUtil.dpToPx(24), 0,
                        DisplayUtil.dpToPx(24), DisplayUtil.dpToPx(14));
                contentView = new VText(builder.context);
                contentView.setId(AppResources.id.content);
                contentView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                contentView.setTypeface(TypefaceUtils.getTypeface(Typeface.NORMAL));
                // A positive lineSpacing is used as the text size in sp; for example 16 gives
                // 16sp, while the default -1 gives 18sp.
                contentView.setTextSize(builder.lineSpacing > 0 ? builder.lineSpacing : 18);
                contentView.setText(builder.content);
                if (builder.contentColor != -1) {
                    contentView.setTextColor(builder.contentColor);
                } else {
                    int defColor = getThemeColor(getContext(), android.R.attr.textColorSecondary);
                    int contentColor = resolveThemeColor(getContext(), AppResources.Attr.md_content_color, defColor);
                    contentView.setTextColor(contentColor);
                }
                // With a title, contentGravity is applied; without one, gravity is left at its
                // default and the frame gains 24dp of top padding to stand in for the missing
                // title row.
                if (hasTitle) {
                    contentView.setGravity(builder.contentGravity);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        contentView.setTextAlignment(MaterialDialog.toTextAlignment(builder.contentGravity));
                } else {
                    contentFrame.setPadding(DisplayUtil.dpToPx(24),
                            DisplayUtil.dpToPx(24),
                            DisplayUtil.dpToPx(24), DisplayUtil.dpToPx(14));
                }
                contentFrame.addView(contentView);
                contentLayout.addView(contentFrame);

            }
        }
        // The 8dp top margin is added only when a title row or a content frame precedes the custom
        // view; a subtitle alone does not trigger it.
        if (builder.customView != null) {
            customViewFrame = new FrameLayout(builder.context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (titleLayout != null || contentFrame != null) {
                params.setMargins(0, DisplayUtil.dpToPx(8), 0, 0);
            }
            customViewFrame.setLayoutParams(params);
            customViewFrame.addView(builder.customView);
            contentLayout.addView(customViewFrame);
        }

        // A list is built when items has at least one entry or an adapter exists; an empty items
        // array with no adapter produces no listView.
        if ((builder.items != null && builder.items.length > 0) || builder.adapter != null) {
            listFrame = new FrameLayout(builder.context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            listFrame.setLayoutParams(params);
            listView = new FitItemsList(builder.context);
            listView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            listView.setDivider(null);
            listView.setDividerHeight(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Scroll bars fade 1000 ms after scrolling stops.
                listView.setScrollBarDefaultDelayBeforeFade(1000);
            }
            listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_INSET);
            listView.setFastScrollEnabled(builder.fastScroll);
            listView.setSelector(MaterialDialog.getThemeDrawable(getContext(), AppResources.Attr.md_selector));
            // An itemColor of 0 means unset. The default follows builder.theme as resolved by
            // wrapWithTheme: 0xFF000000 for LIGHT and 0xFFFFFFFF for DARK.
            if (builder.itemColor != 0)
                itemColor = builder.itemColor;
            else
                itemColor = builder.theme == MaterialDialog.Theme.LIGHT ? 0xFF000000 : 0xFFFFFFFF;
            // The list type is chosen only when no adapter was supplied, with single choice taking
            // precedence over multi choice and multi over regular; a custom adapter leaves
            // listType null.
            if (builder.adapter == null) {
                if (builder.singleChoiceCallback != null) {
                    listType = MaterialDialog.ListType.SINGLE;
                    alwaysCallSingleChoice = builder.alwaysCallSingleChoice;
                } else if (builder.multiChoiceCallback != null) {
                    listType = MaterialDialog.ListType.MULTI;
                    // Arrays.asList returns a fixed-size view, so it is copied into an ArrayList
                    // to allow the add and remove calls made by list clicks.
                    if (builder.selectedIndices != null)
                        selectedIndices = new ArrayList<>(Arrays.asList(builder.selectedIndices));
                    else selectedIndices = new ArrayList<>();
                    alwaysCallMultiChoice = builder.alwaysCallMultiChoice;
                } else listType = MaterialDialog.ListType.REGULAR;
                // The generated adapter is stored back into the builder, where setupListClicks,
                // onClick and setItems later look for it.
                builder.adapter = new MaterialDialog.ItemAdapter(builder.context, MaterialDialog.ListType.getLayoutRes(listType), AppResources.id.title, builder.items);
            }
            // When a list follows the title, the title padding is reset to 20dp top and 4dp
            // bottom; this also drops titlePaddingTop and the subtitle-dependent bottom value.
            if (hasTitle) {
                titleLayout.setPadding(DisplayUtil.dpToPx(24), DisplayUtil.dpToPx(20), DisplayUtil.dpToPx(24), DisplayUtil.dpToPx(4));
            }

            listFrame.addView(listView);
            contentLayout.addView(listFrame);
        }

        // show() may register a different show listener later, when the reveal animation is
        // enabled.
        if (builder.showListener != null) {
            setOnShowListener(builder.showListener);
        }
        if (builder.cancelListener != null) {
            setOnCancelListener(builder.cancelListener);
        }
        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }
        if (builder.keyListener != null) {
            setOnKeyListener(builder.keyListener);
        }

        rootLayout.addView(contentLayout);
        // One flag drives both back-button cancelling and cancelling on an outside touch.
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable);

        // A backgroundColor of 0 means unset and is filled from md_background_color in the
        // caller's theme (builder.context). If that is also 0, the root keeps no background color.
        if (builder.backgroundColor == 0)
            builder.backgroundColor = getThemeColor(builder.context, AppResources.Attr.md_background_color);
        if (builder.backgroundColor != 0)
            rootLayout.setBackgroundColor(builder.backgroundColor);
        // A nonzero md_accent_color in the caller's theme overrides all three button colors,
        // including any set through setButtonsColor or setNeutralColor.
        int accentColor = getThemeColor(builder.context, AppResources.Attr.md_accent_color);
        if (accentColor != 0) {
            builder.positiveColor = accentColor;
            builder.neutralColor = accentColor;
            builder.negativeColor = accentColor;
        }


        // Must run after contentLayout is added, because refreshButtons treats everything after
        // child 0 as the old button row. It also wires the list clicks.
        refreshButtons();

        attachShowListener();
        setDialogView(rootLayout);
    }

    /**
     * Runs once the window has been shown and laid out, which is when the button frames report
     * real widths for updateStacking.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        updateStacking();

    }

    /**
     * Every refreshButtons path ends here, so the adapter and listener are set again on each
     * rebuild. With a list type, a click first updates the selection state and then passes the row
     * view to onClick; with a custom adapter, it calls listCallback directly.
     */
    private void setupListClicks() {
        // listView exists only when this condition is false, matching the constructor's check.
        if ((builder.items == null || builder.items.length == 0) && builder.adapter == null) return;
        listView.setAdapter(builder.adapter);
        if (listType != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int index, long id) {
                    if (listType == ListType.MULTI) {
                        // Reads the row's CheckBox before onClick toggles it. Clicking unchecked
                        // row 2, when 2 is not selected, adds 2; clicking checked row 2, when 2 is
                        // selected, removes it.
                        boolean allowSelection = !((CheckBox) view.findViewById(AppResources.id.control)).isChecked();
                        boolean doSelection = !selectedIndices.contains(index);
                        if (allowSelection) {
                            if (doSelection) {
                                // -1 means no limit. With maxSelection 3 and three rows selected,
                                // a fourth click runs maxSelectionCallback and returns before
                                // onClick, so the checkbox stays unchecked; setMaxSelection
                                // therefore has to supply a callback along with a limit.
                                if (builder.maxSelection == -1 || selectedIndices.size() < builder.maxSelection) {
                                    selectedIndices.add(index);
                                } else {
                                    builder.maxSelectionCallback.run();
                                    return;
                                }
                            }
                        } else if (!doSelection) {
                            selectedIndices.remove(Integer.valueOf(index));
                        }
                    } else if (listType == ListType.SINGLE) {
                        if (builder.selectedIndex != index) {
                            // selectedIndex is updated before onClick, so a notifySingleChoice it
                            // triggers reports the new row. The cast holds because listType is set
                            // only when the dialog built its own ItemAdapter, and the refresh
                            // redraws each RadioButton from selectedIndex.
                            builder.selectedIndex = index;
                            ((ItemAdapter) builder.adapter).notifyDataSetChanged();
                        }
                    }
                    // For SINGLE and MULTI, listCallback is null because the builder setters clear
                    // it, so onClick takes its choice branch; for REGULAR it parses the row tag
                    // set in getView.
                    MaterialDialog.this.onClick(view);
                }
            });
        } else {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    // On the custom-adapter path the dialog dismisses before calling back, and the
                    // text argument is always null because there is no tag to parse.
                    if (builder.listCallback != null) {
                        if (builder.autoDismiss) dismiss();
                        builder.listCallback.onSelection(MaterialDialog.this, view, index, null);
                    }
                }

            });
        }
    }

    /**
     * Walks the children from last to first, skips any that are not VISIBLE, and returns the first
     * whose bottom equals the layout's bottom; returns null if none matches.
     */
    @Nullable
    private static View findBottomVisibleChild(ViewGroup layout) {
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            View child = layout.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) continue;
            if (child.getBottom() == layout.getBottom()) {
                return child;
            }
        }
        return null;
    }

    /**
     * Walks the children from last to first, skipping non-VISIBLE ones, and returns the first
     * whose top equals the layout's top; returns null if none matches.
     */
    @Nullable
    private static View findTopVisibleChild(ViewGroup layout) {
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            View child = layout.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) continue;
            if (child.getTop() == layout.getTop()) {
                return child;
            }
        }
        return null;
    }

    private static boolean isWebViewScrollable(WebView webView) {
        if (webView.getMeasuredHeight() > webView.getContentHeight()) {
            return true;
        } else return false;
    }

    /**
     * Returns false when nothing is laid out (last visible position -1) and true when either end
     * of the data is off screen. When both ends are visible, it returns true only if the first
     * child starts above the top padding or the last child ends below the bottom padding. Example:
     * 10 items with rows 0 to 5 visible gives onLast false, so true.
     */
    private static boolean isListScrollable(AdapterView<?> list) {
        if (list.getLastVisiblePosition() == -1) return false;
        boolean onFirst = list.getFirstVisiblePosition() == 0;
        boolean onLast = list.getLastVisiblePosition() == list.getCount() - 1;
        if (onFirst) {
            if (onLast) { //both first and last are visible, scrollable only if either top or bottom is out of bounds
                return list.getChildAt(0).getTop() < list.getPaddingTop() ||
                        list.getChildAt(list.getChildCount() - 1).getBottom() > list.getHeight() - list.getPaddingBottom();
            } else { //last isn't visible
                return true;
            }
        } else { //first isn't visible
            return true;
        }

    }

    /**
     * Splits the decor view's measured width, minus md_button_padding_frame_side on both sides,
     * evenly among the visible buttons. Example: 1080 px width, 24 px padding and 2 buttons give
     * (1080 - 48) / 2 = 516. It is called only when there are at least two buttons, so the divisor
     * is never 0.
     */
    private int computeButtonWidth(){
        int bw = (getWindow().getDecorView().getMeasuredWidth() -
                ((int) getContext().getResources().getDimension(AppResources.Dimen.md_button_padding_frame_side) * 2)) / countButtons();
        return bw;
    }

    /**
     * This runs from onShow because it compares laid-out frame widths. A frame that has not been
     * laid out yet reports width 0 and never triggers stacking. A call with two or more buttons
     * that changes the stacking rebuilds all buttons through refreshButtons.
     */
    private void updateStacking() {
        if (countButtons() <= 1) return;
        if (builder.alwaysStacked) {
            stacked = true;
            refreshButtons();
            return;
        }
        // Any single frame wider than its share stacks the row; with a share of 516, a positive
        // frame 540 px wide sets stacked even if the others fit.
        int bw = computeButtonWidth();
        boolean wasStacked = stacked;
        stacked = false;
        if (builder.positiveText != null) {
            stacked = positiveFrame.getWidth() > bw;
        }
        if (!stacked && builder.neutralText != null) {
            stacked = neutralFrame.getWidth() > bw;
        }
        if (!stacked && builder.negativeText != null) {
            stacked = negativeFrame.getWidth() > bw;
        }
        // The row is rebuilt only when the result changes, so an unchanged horizontal row keeps
        // its views.
        if (stacked != wasStacked) refreshButtons();

    }

    /**
     * A stacked row uses the list-style selector (builder.selector, then md_selector) and a
     * horizontal row uses buttonSelector, then md_btn_selector. Each is looked up first in the
     * caller's theme, then in the wrapped MD theme, and the result is null if neither defines it.
     */
    private Drawable getButtonBackground() {
        if (stacked) {
            if (builder.selector != null)
                return builder.selector;

            Drawable drawable = MaterialDialog.getThemeDrawable(builder.context, AppResources.Attr.md_selector);
            if (drawable != null) return drawable;
        } else {
            if (builder.buttonSelector != null)
                return builder.buttonSelector;
            Drawable drawable = MaterialDialog.getThemeDrawable(builder.context, AppResources.Attr.md_btn_selector);
            if (drawable != null) return drawable;
        }
        return MaterialDialog.getThemeDrawable(getContext(),
                stacked ? AppResources.Attr.md_selector : AppResources.Attr.md_btn_selector);
    }

    /**
     * Styles the material positive button as a filled, full-width control: white bold 16sp text,
     * at least 48dp tall, an optional custom background, and a state-list animator on API 21 and
     * later.
     */
    private void setupPositiveButton() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        positiveFrame.setLayoutParams(params);

        positiveButton.setTextSize(16);
        positiveButton.setTextColor(Color.WHITE);
        positiveButton.setSingleLine(true);
        positiveButton.setTypeface(TypefaceUtils.getTypeface(Typeface.BOLD));
        positiveButton.setGravity(Gravity.CENTER);

        positiveButton.setEnabled(true);

        if (builder.positiveButtonBackground != null)
            positiveButton.setBackgroundDrawable(builder.positiveButtonBackground);

        positiveButton.setMinHeight(DisplayUtil.dpToPx(48));
        // The frame holds the click listener, so its pressed state has to be passed down for the
        // button's background and animator to react.
        positiveButton.setDuplicateParentStateEnabled(true);

        positiveButton.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
        // Clipping is turned off on both the frame and the container, so drawing that goes past
        // the button's bounds is not cut off.
        positiveFrame.setClipChildren(false);
        positiveFrame.setClipToPadding(false);

        buttonsContainer.setClipChildren(false);
        buttonsContainer.setClipToPadding(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            positiveButton.setStateListAnimator(AnimatorInflater.loadStateListAnimator(BaseApplication.instance, AppResources.Animator.widget_button_sla));

        positiveFrame.addView(positiveButton);

        // The id is set here too because the negative frame's START_OF or LEFT_OF rule later
        // refers to positiveFrame.getId().
        positiveFrame.setId(AppResources.id.buttonDefaultPositive);
    }

    /**
     * With no action texts, it only wires the list, optionally pads it, and returns false.
     * Otherwise it builds three new frames and buttons, lays them out stacked or in a
     * RelativeLayout row, applies texts, colors, tags and listeners, swaps the row into rootLayout
     * and returns true. Callers are the constructor, updateStacking and setActionButtonText.
     */
    private boolean refreshButtons() {
        if (!hasButtons()) {
            setupListClicks();
            // Fewer than two root children means there is no button row under the list, so padding
            // keeps the list from meeting the dialog edge. Without a title the padding is added
            // only for more than 3 items: 4 items get 8dp top and bottom, 3 get none.
            if (rootLayout.getChildCount() < 2 && listFrame != null) {
                if (titleLayout == null) {
                    if (listView.getAdapter().getCount() > 3)
                        listView.setPadding(0, DisplayUtil.dpToPx(8), 0, DisplayUtil.dpToPx(8));
                } else {
                    listView.setPadding(0, 0, 0, DisplayUtil.dpToPx(8));
                }
                listView.setClipToPadding(false);
            }
            return false;
        }

        positiveFrame = new FrameLayout(builder.context);
        negativeFrame = new FrameLayout(builder.context);
        neutralFrame = new FrameLayout(builder.context);
        // Buttons are recreated on every call, so any text set earlier through setButtonText is
        // replaced by the builder texts below.
        positiveButton = builder.materialButtons ? new VButton(builder.context) : new VText(builder.context);
        VText negativeButton = new VText(builder.context);
        VText neutralButton = new VText(builder.context);

        // Stacked order is positive, negative, neutral, each frame full width and 48dp tall; only
        // the negative frame gets an extra 8dp top margin.
        if (stacked) {
            buttonsContainer = new LinearLayout(builder.context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, DisplayUtil.dpToPx(8), 0, DisplayUtil.dpToPx(8));

            buttonsContainer.setLayoutParams(params);
            ((LinearLayout) buttonsContainer).setOrientation(LinearLayout.VERTICAL);
            setupButtonFrame(positiveFrame, false);
            if (builder.materialButtons)
                setupPositiveButton();
            else {
                setupButton(positiveButton);
                positiveFrame.addView(positiveButton);
            }
            setupButtonFrame(negativeFrame, true);
            setupButton(negativeButton);
            negativeFrame.addView(negativeButton);
            setupButtonFrame(neutralFrame, false);
            setupButton(neutralButton);
            neutralFrame.addView(neutralButton);
            buttonsContainer.addView(positiveFrame);
            buttonsContainer.addView(negativeFrame);
            buttonsContainer.addView(neutralFrame);
            neutralFrame.setId(AppResources.id.buttonDefaultNeutral);
            positiveFrame.setId(AppResources.id.buttonDefaultPositive);
            negativeFrame.setId(AppResources.id.buttonDefaultNegative);

        } else { //Horizontal layout

            // The horizontal row places frames by RelativeLayout rules: neutral at the left edge,
            // positive at the right, negative just before positive.
            buttonsContainer = new RelativeLayout(builder.context);

            if (builder.materialButtons) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // With material buttons, the container pads 12dp on the sides and bottom, and 24dp
                // on top only when there is no custom view.
                buttonsContainer.setPadding(DisplayUtil.dpToPx(12),
                        builder.customView == null ? DisplayUtil.dpToPx(24) : 0,
                        DisplayUtil.dpToPx(12), DisplayUtil.dpToPx(12));
                buttonsContainer.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, DisplayUtil.dpToPx(7), DisplayUtil.dpToPx(12), DisplayUtil.dpToPx(8));
                buttonsContainer.setLayoutParams(params);
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    DisplayUtil.dpToPx(48));
            // -1 has the same value as RelativeLayout.TRUE, so this aligns the neutral frame to
            // the parent's left edge.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            params.setMargins(DisplayUtil.dpToPx(12), 0, 0, 0);
            neutralFrame.setLayoutParams(params);

            styleButtonBase(neutralButton);

            neutralButton.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
            neutralFrame.addView(neutralButton);
            neutralFrame.setId(AppResources.id.buttonDefaultNeutral);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    DisplayUtil.dpToPx(48));

            // These params are temporary; when negative text exists, the block further down
            // replaces them with height and position rules.
            negativeFrame.setLayoutParams(params2);
            styleButtonBase(negativeButton);
            negativeButton.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
            negativeFrame.addView(negativeButton);
            negativeFrame.setId(AppResources.id.buttonDefaultNegative);

            // setupPositiveButton gives the material positive frame MATCH_PARENT width; the plain
            // frame is instead pinned to the right edge.
            if (builder.materialButtons)
                setupPositiveButton();
            else {
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        DisplayUtil.dpToPx(48));
                p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

                positiveFrame.setLayoutParams(p);

                styleButtonBase(positiveButton);
                positiveButton.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
                positiveFrame.addView(positiveButton);
                positiveFrame.setId(AppResources.id.buttonDefaultPositive);

            }

            // Add order does not decide position in a RelativeLayout; the rules set above do.
            buttonsContainer.addView(neutralFrame);
            buttonsContainer.addView(negativeFrame);
            buttonsContainer.addView(positiveFrame);
        }

        if (builder.positiveIcon != null) {
            ViewUtils.setLeftDrawable(positiveButton, builder.positiveIcon);
            positiveButton.setCompoundDrawablePadding(DisplayUtil.dpToPx(6));
        }

        if (builder.positiveText != null) {
            // Upper-cases with the default locale, so "ok" becomes "OK". Only frames whose text is
            // present get a tag and the click listener; hidden frames get neither.
            positiveButton.setText(builder.positiveText.toString().toUpperCase()); //Apply string to button
            positiveFrame.setTag("POSITIVE");
            positiveFrame.setOnClickListener(this);
            // The material positive button keeps the white text and background set in
            // setupPositiveButton; only plain buttons take the colored text list and the selector
            // background.
            if (!builder.materialButtons) {
                positiveButton.setTextColor(createTextColorList(builder.positiveColor));
                positiveFrame.setBackgroundDrawable(getButtonBackground());
            }
        } else {
            positiveFrame.setVisibility(View.GONE); //Not used, hide it.
        }

        // The neutral frame gets the selector background even with material buttons, unlike the
        // negative frame below.
        if (builder.neutralText != null) {
            neutralButton.setTextColor(createTextColorList(builder.neutralColor));
            neutralFrame.setBackgroundDrawable(getButtonBackground());
            neutralButton.setText(builder.neutralText.toString().toUpperCase());
            neutralFrame.setTag("NEUTRAL");
            neutralFrame.setOnClickListener(this);
        } else {
            neutralFrame.setVisibility(View.GONE);
        }

        if (builder.negativeText != null) {
            negativeButton.setTextColor(createTextColorList(builder.negativeColor));
            if (!builder.materialButtons)
                negativeFrame.setBackgroundDrawable(getButtonBackground());
            negativeButton.setText(builder.negativeText.toString().toUpperCase());
            negativeFrame.setTag("NEGATIVE");
            negativeFrame.setOnClickListener(this);
            // In the horizontal row, the negative frame sits directly before the positive frame,
            // or at the end edge when there is no positive button. Its height comes from
            // md_button_height. START_OF and ALIGN_PARENT_END follow right-to-left layouts on API
            // 17 and later.
            if (!stacked) {
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int) getContext().getResources().getDimension(AppResources.Dimen.md_button_height));
                if (builder.positiveText != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        params2.addRule(RelativeLayout.START_OF, positiveFrame.getId());
                    else
                        params2.addRule(RelativeLayout.LEFT_OF, positiveFrame.getId());
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        params2.addRule(RelativeLayout.ALIGN_PARENT_END);
                    else
                        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                negativeFrame.setLayoutParams(params2);
            }
        } else {
            negativeFrame.setVisibility(View.GONE);
        }

        // On the first pass rootLayout holds only contentLayout, so the button row becomes child
        // 1. A later pass removes the earlier row and appends the new row in its place.
        if (rootLayout.getChildCount() > 1) {
            rootLayout.removeViews(1, rootLayout.getChildCount() - 1);
        }
        rootLayout.addView(buttonsContainer);
        // List wiring runs again after the new row is in place, matching the no-button path above.
        setupListClicks();
        return true;
    }

    /**
     * Prepares a frame for the stacked layout: full width, 48dp tall, content at the end edge,
     * 12dp horizontal padding and an optional 8dp top margin.
     */
    private void setupButtonFrame(FrameLayout frame, boolean topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(48));
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        if (topMargin)
            params.setMargins(0, DisplayUtil.dpToPx(8), 0, 0);
        frame.setLayoutParams(params);
        frame.setEnabled(true);
        frame.setPadding(DisplayUtil.dpToPx(12), 0, DisplayUtil.dpToPx(12), 0);
    }

    /**
     * Adds 8dp horizontal padding to the base style; the label is centered for material buttons
     * and right-aligned otherwise.
     */
    private void setupButton(TextView view) {
        styleButtonBase(view);
        view.setPadding(DisplayUtil.dpToPx(8), 0, DisplayUtil.dpToPx(8), 0);

        view.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                builder.materialButtons ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.RIGHT));
    }

    /**
     * Resets a text view into a plain label: 14sp bold single line, no background and no
     * state-list animator, at least 42dp wide. Duplicating the parent state lets the frame's
     * enabled state select a color from the list built by createTextColorList.
     */
    private void styleButtonBase(TextView view) {
        view.setTextSize(14);
        view.setSingleLine(true);
        view.setTypeface(TypefaceUtils.getTypeface(Typeface.BOLD));
        view.setGravity(Gravity.CENTER);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            view.setStateListAnimator(null);
        }

        view.setEnabled(true);
        view.setBackgroundDrawable(null);

        view.setMinWidth(DisplayUtil.dpToPx(42));
        view.setDuplicateParentStateEnabled(true);
    }

    /**
     * Each list mode maps to its own row layout; the SINGLE and MULTI layouts provide the control
     * view that getView and onClick look up.
     */
    private enum ListType {
        REGULAR,
        SINGLE,
        MULTI;

        /**
         * setItems reaches this only with the dialog's own adapter, whose listType is never null.
         */
        public static int getLayoutRes(MaterialDialog.ListType type) {
            switch (type) {
                case SINGLE:
                    return AppResources.Layout.md_listitem_singlechoice;
                case MULTI:
                    return AppResources.Layout.md_listitem_multichoice;
                case REGULAR:
                    return AppResources.Layout.md_listitem;
                default:
                    throw new IllegalArgumentException("Not a valid list type");
            }
        }
    }

    /**
     * Binds the builder's item texts into the layout chosen by ListType and adds the radio or
     * check state for the choice modes. The constructor creates it only after itemColor and
     * listType are set, and both are read here.
     */
    private class ItemAdapter extends ArrayAdapter<CharSequence> {

        final int textColor;

        public ItemAdapter(Context context, int resource, int textViewResourceId, CharSequence[] objects) {
            super(context, resource, textViewResourceId, objects);
            // Resolved once per adapter from md_item_color in the wrapped theme, with the dialog's
            // itemColor used when the attribute is missing.
            textColor = MaterialDialog.resolveThemeColor(getContext(), AppResources.Attr.md_item_color, MaterialDialog.this.itemColor);
        }

        @Override
        @SuppressLint("WrongViewCast")
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ArrayAdapter superclass inflates the row layout or reuses convertView and fills
            // the title view; the text is then set again below.
            View row = super.getView(position, convertView, parent);
            TextView textView = row.findViewById(AppResources.id.title);
            // For REGULAR lists the switch does nothing, because those rows have no control view.
            switch (MaterialDialog.this.listType) {
                case SINGLE:
                    ((RadioButton) row.findViewById(AppResources.id.control)).setChecked(builder.selectedIndex == position);
                    break;
                case MULTI:
                    ((CheckBox) row.findViewById(AppResources.id.control)).setChecked(selectedIndices.contains(position));
                    break;
            }
            // Text and tag are read from builder.items, not from the adapter's own array, so
            // builder.items must always match the adapter contents. setItems replaces both
            // together for this reason.
            textView.setText(MaterialDialog.this.builder.items[position]);
            textView.setTextColor(textColor);
            // The tag carries "position:text" for the click listener
            row.setTag(position + ":" + MaterialDialog.this.builder.items[position]);

            // Each bind resolves the row background in order: builder.selector, then md_selector
            // from the caller's theme, then md_selector from the wrapped theme.
            Drawable selector = builder.selector;
            if (selector == null) {
                selector = getThemeDrawable(builder.context, AppResources.Attr.md_selector);
                if (selector == null)
                    selector = getThemeDrawable(getContext(), AppResources.Attr.md_selector);

            }
            row.setBackgroundDrawable(selector);


            return row;
        }


        @Override
        public long getItemId(int position) {
            // Ids equal positions, which is what hasStableIds below reports as stable.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * A callback used for regular and single choice list dialogs. Override the method to handle item
     * selects.
     */
    public interface ListCallback {
        /**
         * position is the row index. text comes from the row tag when the dialog built the
         * adapter, is empty for a malformed tag, and is null on the custom-adapter path.
         */
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    /**
     * A callback used for multiple choice list dialogs. Receives the selected indices and their texts.
     */
    public interface MultiChoiceCallback {
        /**
         * which and text are parallel arrays in the order indices were added to selectedIndices:
         * the builder's initial indices first, then each row as it was checked.
         */
        void onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text);
    }

    /**
     * Dispatches on the clicked view's tag. Button frames carry "POSITIVE", "NEGATIVE" or
     * "NEUTRAL"; rows from the dialog's adapter carry "position:text". Any other view passed here
     * must have a String tag or none.
     */
    @Override
    public final void onClick(View v) {
        final String tag = (String) v.getTag();
        if ("POSITIVE".equals(tag)) {
            // The positive click runs positiveCallback first, then any single or multi choice
            // notification, and only then dismisses, so every callback runs while the dialog is
            // still showing.
            if (builder.positiveCallback != null) {
                builder.positiveCallback.run();
            }
            if (builder.singleChoiceCallback != null) {
                notifySingleChoice(v);
            }
            if(builder.multiChoiceCallback!=null){
                notifyMultiChoice();
            }
            if (builder.autoDismiss) dismiss();
        } else if ("NEGATIVE".equals(tag)) {
            if (builder.negativeCallback != null) {
                builder.negativeCallback.run();
            }
            if (builder.autoDismiss) dismiss();
        } else if ("NEUTRAL".equals(tag)) {
            if (builder.neutralCallback != null) {
                builder.neutralCallback.run();
            }
            if (builder.autoDismiss) dismiss();
        } else {
            // On this path the dialog is dismissed before listCallback runs.
            if (builder.listCallback != null) { //Listeners are given the tag as the text, since they don't actually have access to the ArrayAdapter
                if (builder.autoDismiss)
                    dismiss();
                int position = 0;
                String text = "";
                if (tag != null) {
                    // The split limit of 2 keeps any colons inside the item text. Example: the tag
                    // "3:Time: 10:00" yields position 3 and text "Time: 10:00".
                    String[] split = tag.split(":", 2);
                    if (split.length == 2) {
                        position = Integer.parseInt(split[0]);
                        text = split[1];
                    } else {
                        // A tag without a colon is parsed whole as the position. A text report of
                        // the builder's fields and the default locale's language is built and sent
                        // through BaseApplication.instance.reportError, and the callback then
                        // receives empty text.
                        position = split.length == 1 ? Integer.parseInt(split[0]) : 0;
                        StringBuilder sb = new StringBuilder();
                        sb.append("com.p1.mobile.android.app.Dialog.onClick():\n");
                        if (builder.items != null) {
                            sb.append("builder.items[" + builder.items.length + "] = {");
                            for (CharSequence item : builder.items) {
                                sb.append(item + ", ");
                            }
                            sb.append("}");
                            sb.append("\n");
                        } else {
                            sb.append("builder.items = null;");
                            sb.append("\n");
                        }
                        sb.append("tag = " + tag)
                                .append("\n")
                                .append("builder.title = " + builder.title)
                                .append("\n")
                                .append("builder.subTitle = " + builder.subTitle)
                                .append("\n")
                                .append("builder.content = " + builder.content)
                                .append("\n")
                                .append("builder.positiveText = " + builder.positiveText)
                                .append("\n")
                                .append("builder.neutralText = " + builder.neutralText)
                                .append("\n")
                                .append("builder.negativeText = " + builder.negativeText)
                                .append("\n")
                                .append("builder.listType = " + ((listType == null) ? "null" : listType.ordinal() + ""))
                                .append("\n")
                                .append("Locale.getDefault().getLanguage() = " + Locale.getDefault().getLanguage());

                        BaseApplication.instance.reportError(new Exception(
                                sb.toString()));
                        text = "";
                    }
                    builder.listCallback.onSelection(this, v, position, text);
                }
            } else {
                // Treats the row's first child as the RadioButton, so the single-choice row layout
                // needs a LinearLayout root with the control first; selectedIndex was already set
                // by the item-click listener.
                if (builder.singleChoiceCallback != null) {
                    RadioButton radio = (RadioButton) ((LinearLayout) v).getChildAt(0);
                    if (!radio.isChecked()) {
                        radio.setChecked(true);
                    }
                    // With autoDismiss and no positive button, a row click commits at once:
                    // dismiss, then notify. With a positive button, the row notifies only when
                    // alwaysCallSingleChoice is set; otherwise the choice is reported on the
                    // positive click.
                    if (builder.autoDismiss && builder.positiveText == null) {
                        dismiss();
                        notifySingleChoice(v);
                    }else if(alwaysCallSingleChoice)
                        notifySingleChoice(v);
                } else if (builder.multiChoiceCallback != null) {
                    // selectedIndices was already updated by the item-click listener, so flipping
                    // the checkbox here brings the view in line with that list.
                    CheckBox cb = (CheckBox) ((LinearLayout) v).getChildAt(0);
                    cb.setChecked(!cb.isChecked());
                    if(alwaysCallMultiChoice){
                        notifyMultiChoice();
                    }
                } else if (builder.autoDismiss) dismiss();
            }
        }
    }

    /**
     * Reads the text from builder.items at selectedIndex and passes null when the index is -1,
     * meaning nothing was picked.
     */
    private void notifySingleChoice(View v) {
        CharSequence text = builder.selectedIndex >= 0?builder.items[builder.selectedIndex]:null;
        builder.singleChoiceCallback.onSelection(this, v,builder.selectedIndex,text);
    }
    /**
     * Builds parallel arrays in selection order. Example: selectedIndices [2, 0] over items {A, B,
     * C} gives which {2, 0} and text {C, A}.
     */
    private void notifyMultiChoice() {
        List<CharSequence> texts = new ArrayList<>();
        for (Integer i : selectedIndices)
            texts.add(builder.items[i]);
        MaterialDialog.this.builder.multiChoiceCallback.onSelection(MaterialDialog.this, selectedIndices.toArray(new Integer[selectedIndices.size()]), texts.toArray(new CharSequence[texts.size()]));
    }

    /**
     * Moves each direct child of vg, not vg itself; the reveal animation uses this to shift
     * contentLayout and the button row together.
     */
    public void setChildrenTranslationY(ViewGroup vg, float distance){
        for(int i=0;i<vg.getChildCount();i++){
            vg.getChildAt(i).setTranslationY(distance);
        }
    }
    /**
     * Like setChildrenTranslationY, changes each direct child of vg and leaves vg unchanged.
     */
    public void setChildrenAlpha(ViewGroup vg, float value){
        for(int i=0;i<vg.getChildCount();i++){
            vg.getChildAt(i).setAlpha(value);
        }
    }



    @Override
    public void show() {
        // Checked first, so an off-main-thread call throws before any window or view state
        // changes.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Dialogs can only be shown from the UI thread.");
        }
        // -1 means unset and leaves the window's gravity as the theme gives it.
        if (builder.windowGravity != -1) {
            Window window = getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = builder.windowGravity;
            window.setAttributes(wlp);
        }
        // The reveal needs API 22 and revealEnabled (set only by setRevealOrigin), and it runs
        // only for rounded dialogs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && builder.revealEnabled) {

            if(builder.rounded){
                rootLayout.setBackgroundResource(AppResources.Drawable.abc_dialog_material_background_roundedbig_revealinner);
                Drawable background = this.getContext().getDrawable(AppResources.Drawable.abc_dialog_material_background_roundedbig_revealinner);
                // A LightingColorFilter with add 0 multiplies each color channel of the inner
                // drawable by revealColor, so white areas take exactly revealColor.
                background.setColorFilter(new LightingColorFilter(builder.revealColor, 0));
                // Children start 48dp lower and fully opaque; the update listener of alphaAnim
                // moves them back to 0 while the foreground fades.
                final int offset = DisplayUtil.dpToPx(48);
                setChildrenTranslationY(rootLayout, offset);
                setChildrenAlpha(rootLayout, 1f);
                getWindow().setBackgroundDrawableResource(AppResources.Drawable.abc_dialog_material_background_roundedbig_reveaoutter);
                rootLayout.setForeground(background);
                getWindow().setDimAmount(0.7f);
                getWindow().setWindowAnimations(AppResources.Styles.DialogAnimationNoEnter);
                // The reveal waits for the show callback because it needs rootLayout's laid-out
                // width and height.
                setOnShowListener(new DialogInterface.OnShowListener() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onShow(DialogInterface dialog) {
                        getWindow().setDimAmount(0.7f);

                        int w = rootLayout.getWidth();
                        int h = rootLayout.getHeight();

                        // The final radius is half the diagonal, enough to cover the corners from
                        // the center. Example: w 800 and h 600 give sqrt(160000 + 90000) = 500.
                        float finalRadius = (float) Math.sqrt(w*w/4 + h*h/4);
                        Animator anim = ViewAnimationUtils.createCircularReveal(rootLayout, w / 2, h / 2, builder.revealStartRadius, finalRadius);
                        rootLayout.setVisibility(View.VISIBLE);
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // builder.context must be a TaskHost for the delayed restore; if
                                // the cast or the post throws, the exception goes to
                                // BaseApplication.instance.reportError and the reveal backgrounds
                                // stay in place.
                                try {

                                    ((TaskHost) builder.context).postDelayed(() -> restoreBackground(), 100);

                                }catch (Exception e){
                                    BaseApplication.instance.reportError(e);
                                }
                            }

                            // Runs 100 ms after the reveal ends, removing the root's reveal
                            // background and putting the plain rounded drawable on the window.
                            private void restoreBackground() throws Exception {
                                // 蹭完事儿了还帮人家把背景拿掉
                                rootLayout.setBackgroundDrawable(null);
                                getWindow().setBackgroundDrawableResource(AppResources.Drawable.abc_dialog_material_background_roundedbig);
                            }

                        });
                        // scaleDuration(250) is 225 ms, which is also the length of xAnim and
                        // yAnim below.
                        anim.setDuration(scaleDuration(250));
                        anim.setInterpolator(new AccelerateDecelerateInterpolator());

                        ValueAnimator xAnim = null, yAnim = null;
                        // Without an origin, two 0-to-1 ValueAnimators with no listeners stand in,
                        // so the set below can start four animators either way.
                        if (builder.revealOrigin == null) {
                            xAnim = ValueAnimator.ofInt(0, 1);
                            yAnim = ValueAnimator.ofInt(0, 1);
                        }else{
                            int[] loc = new int[2];
                            rootLayout.getLocationOnScreen(loc);
                            // The start translation is the origin minus the dialog's on-screen
                            // center, so the dialog moves from the origin point to its place.
                            // Example: origin (200, 1500) and center (540, 960) start translationX
                            // at -340 and translationY at 540.
                            int cx = loc[0] + rootLayout.getWidth()/2;
                            int cy = loc[1] + rootLayout.getHeight()/2;


                            xAnim = ObjectAnimator.ofFloat(rootLayout, "translationX", builder.revealOrigin.x - cx, 0f);
                            yAnim = ObjectAnimator.ofFloat(rootLayout, "translationY", builder.revealOrigin.y - cy, 0f);

                        }
                        xAnim.setDuration(scaleDuration(250));
                        xAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                        yAnim.setDuration(scaleDuration(250));
                        yAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                        // content alpha
                        ValueAnimator contentAnim = ValueAnimator.ofInt(255, 0);

                        contentAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                setChildrenAlpha(rootLayout, animator.getAnimatedFraction());
                            }
                        });
                        contentAnim.setStartDelay(scaleDuration(150));
                        contentAnim.setDuration(scaleDuration(100));

                        //YPosition and outer Alpha
                        ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 0);
                        // For animated fraction f, children sit (1 - f) * 48dp low, and the
                        // foreground alpha is max(0, (1 - 1.3f) * 255): at f = 0.5 it is 89, and
                        // it reaches 0 at about f = 0.77.
                        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                setChildrenTranslationY(rootLayout, (1f - valueAnimator.getAnimatedFraction()) * offset);
                                background.setAlpha(Math.max(0, (int) ((1f - valueAnimator.getAnimatedFraction() * 1.3f) * 255f)));
                            }
                        });
                        // Starts 90 ms in and runs 135 ms, so it finishes at 225 ms together with
                        // the circular reveal.
                        alphaAnim.setStartDelay(scaleDuration(100));
                        alphaAnim.setDuration(scaleDuration(150));
                        alphaAnim.setInterpolator(AnimationHelper.interpolator);

                        final AnimatorSet s = new AnimatorSet();

                        // Only these four animators are started together.
                        s.playTogether(anim, xAnim, yAnim, alphaAnim);
                        s.start();
                    }
                });
            }

        }

        // Runs after the window attributes and the show listener are in place, so both apply to
        // this showing.
        super.show();
    }

    /**
     * Returns a new Button if the given action button has text, otherwise null.
     */
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public Button getButton(int which) {
        // The Button returned is a new view that is not part of the dialog, so changing it has no
        // effect on the shown buttons; a non-null result only means that button has text. Any
        // other which value is treated as negative.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                return builder.positiveText != null ? new Button(getContext()) : null;
            case DialogInterface.BUTTON_NEUTRAL:
                return builder.neutralText != null ? new Button(getContext()) : null;
            default:
                return builder.negativeText != null ? new Button(getContext()) : null;
        }
    }

    /**
     * Returns the layout view used to show the title and icon.
     */
    public final View getTitleLayout() {
        // Null when the dialog was built without a title.
        return titleLayout;
    }

    /**
     * Returns the view of custom content, if set. You can safely cast the return value to whatever you set it to.
     */
    public final View getCustomView() {
        // Returns the caller's own view, not the FrameLayout that wraps it in contentLayout.
        return builder.customView;
    }

    /**
     * Changes the text of an action button, at any time.
     *
     * @param which  The action to change, see {@link ActionButton}
     * @param string The new action button text.
     */
    public final void setActionButtonText(MaterialDialog.ActionButton which, CharSequence string) {
        // A null string removes that button on the rebuild. The rebuild keeps the current stacked
        // value and does not measure widths again.
        switch (which) {
            case POSITIVE:
                builder.positiveText = string;
                break;
            case NEUTRAL:
                builder.neutralText = string;
                break;
            default:
                builder.negativeText = string;
                break;
        }

        refreshButtons();
    }

    /**
     * Changes the text of an action button, at any time.
     *
     * @param which The action to change, see {@link ActionButton}
     * @param resid The new action button text.
     */
    public final void setActionButtonTextRes(MaterialDialog.ActionButton which, @StringRes int resid) {
        setActionButtonText(which, getContext().getString(resid));
    }

    /**
     * Returns true if there are any action buttons.
     */
    public final boolean hasButtons() {
        // Equivalent to asking whether any of the three button texts is non-null.
        return countButtons() > 0;
    }

    /**
     * Determines how many buttons should appear.
     */
    public final int countButtons() {
        // Counts non-null texts, so an empty string still counts: positive "OK" and negative ""
        // give 2.
        int amount = 0;
        if (builder.positiveText != null) amount++;
        if (builder.neutralText != null) amount++;
        if (builder.negativeText != null) amount++;
        return amount;
    }

    /**
     * titleView exists only if a title was set at build time.
     */
    @Override
    public final void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * setCompoundDrawables uses the drawable's existing bounds, unlike the intrinsic-bounds call
     * in the constructor, and it clears the right drawable.
     */
    public final void setTitleDrawableLeft(Drawable left) {
        titleView.setCompoundDrawables(left, null, null, null);
    }

    /**
     * Uses the drawable's existing bounds and clears any left drawable.
     */
    public final void setTitleDrawableRight(Drawable left) {
        titleView.setCompoundDrawables(null, null, left, null);
    }

    @Override
    public void setIconResource(int res) {
        ((ImageView) headerView).setImageResource(res);
        // Resource 0 hides the header; headerView must be the icon ImageView, so the dialog needs
        // a title and an icon at build time.
        headerView.setVisibility(res != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setIconDrawable(Drawable icon) {
        ((ImageView) headerView).setImageDrawable(icon);
        // A null drawable hides the header view instead of leaving an empty space.
        headerView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setIconThemeResource(int resId) {
        // resId is a theme attribute, resolved in the caller's theme; an attribute with no
        // drawable hides the header.
        Drawable drawable = getThemeDrawable(builder.context, resId);
        ((ImageView) headerView).setImageDrawable(drawable);
        headerView.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks the text view up by id, so builder.content must have been non-null at build time. A
     * positive lineSpacing is applied again as the text size.
     */
    public final void setContentText(CharSequence str) {
        ((TextView) rootLayout.findViewById(AppResources.id.content)).setText(str);
        if (builder.lineSpacing > 0)
            ((TextView) rootLayout.findViewById(AppResources.id.content)).setTextSize(builder.lineSpacing);
    }

    /**
     * Works only with the dialog's own ItemAdapter. It builds a new adapter for the same listType
     * and swaps both builder.adapter and builder.items; selectedIndex and selectedIndices are kept
     * as they are and then refer to positions in the new array.
     */
    public final void setItems(CharSequence[] items) {
        if (builder.adapter == null) {
            throw new IllegalStateException("This MaterialDialog instance does not yet have an adapter set to it. " +
                    "You cannot use setItems().");
        }
        if (!(builder.adapter instanceof MaterialDialog.ItemAdapter)) {
            throw new IllegalStateException("When using a custom adapter, setItems() cannot be used. " +
                    "Set items through the adapter instead.");
        }
        builder.adapter = new MaterialDialog.ItemAdapter(builder.context, MaterialDialog.ListType.getLayoutRes(listType), AppResources.id.title, items);
        builder.items = items;
        // The list is given the new adapter directly; the item-click listener keeps working
        // because it reads builder.adapter at click time.
        listView.setAdapter(builder.adapter);
    }

    /**
     * @return The ListView used for all list dialogs. This method returns null if there is no list dialog being shown.
     */
    @Nullable
    public VList getListView() {
        // Null when the dialog was built without items or an adapter.
        return listView;
    }

    /**
     * Gets the currently selected list index, used for list dialogs. -1 is returned if there is no selection or a multi choice dialog is being shown.
     */
    public int getSelectedIndex() {
        // Returns -1 for any non-single-choice dialog; in single choice mode, -1 also means no row
        // has been picked yet.
        if (builder.singleChoiceCallback != null)
            return builder.selectedIndex;
        return -1;
    }

    /**
     * Gets the currently selected list indices, used for multi choice list dialogs. Null is returned if this is not a multi choice dialog.
     */
    @Nullable
    public Integer[] getSelectedIndices() {
        // Returns a copy, so changing the returned array does not change the dialog's selection.
        if (builder.multiChoiceCallback != null)
            return selectedIndices.toArray(new Integer[selectedIndices.size()]);
        return null;
    }

    /**
     * Scales only the alpha channel and rounds it. Example: 0xFF2196F3 with factor 0.4 gives alpha
     * round(255 * 0.4) = 102 (0x66), so 0x662196F3.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    private ColorStateList createTextColorList(int color) {
        // 0 means no color was set, and defaultColor is used instead.
        if (color == 0) color = MaterialDialog.defaultColor;
        // The first matching state wins, and the empty state set matches everything, so it must
        // stay last; disabled views get 40% of the color's alpha.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{}
        };
        int[] colors = new int[]{
                MaterialDialog.adjustAlpha(color, 0.4f),
                color
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Returns 0 when the attribute is missing, which is why the callers treat 0 as unset.
     */
    public static int getThemeColor(Context context, int attr) {
        return MaterialDialog.resolveThemeColor(context, attr, 0);
    }

    public static int resolveThemeColor(Context context, int attr, int fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        // recycle runs in finally, so the TypedArray is released even if reading the color throws.
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }

    /**
     * Passes no fallback, so the result is null whenever the theme lacks the attribute or it holds
     * no drawable.
     */
    public static Drawable getThemeDrawable(Context context, int attr) {
        return MaterialDialog.resolveThemeDrawable(context, attr, null);
    }

    private static Drawable resolveThemeDrawable(Context context, int attr, Drawable fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            Drawable d = a.getDrawable(0);
            if (d == null && fallback != null) d = fallback;
            return d;
        } finally {
            a.recycle();
        }
    }

    /**
     * Returns an AppCompat AlertDialog showing the progress layout; the back button cancels it,
     * touches outside do not.
     */
    public static AlertDialog createProgressDialog(Activity context, String message) {
        return createProgressDialogWithText(context, message, null);
    }
    public static AlertDialog createProgressDialogWithText(Activity context,  String message, String describeText) {
        View progress = LayoutInflater.from(context).inflate(AppResources.Layout.progress_dialog, null);
        TextView messageView = progress.findViewById(AppResources.id.message);
        if (messageView != null)
            messageView.setText(message);
        TextView describeView = progress.findViewById(AppResources.id.describe);
        if (describeView != null){
            // A null or empty describeText hides the description view; a missing message or
            // describe view is skipped.
            if(TextUtils.isEmpty(describeText))describeView.setVisibility(View.GONE);
            else {
                describeView.setVisibility(View.VISIBLE);
                describeView.setText(describeText);
            }
        }

        AlertDialog dialog = new AlertDialog.Builder(context).setView(progress).setCancelable(true).create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Returns 90% of the duration, truncated: 250 gives 225, 150 gives 135 and 100 gives 90.
     */
    public static int scaleDuration(int duration) {
        return (int) (0.9f * duration);
    }

    /**
     * Only an exact Gravity.CENTER or Gravity.END maps to its own alignment; any other value,
     * including START and combined gravities such as END | CENTER_VERTICAL, maps to view start.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static int toTextAlignment(int gravity) {
        switch (gravity) {
            case Gravity.CENTER:
                return View.TEXT_ALIGNMENT_CENTER;
            case Gravity.END:
                return View.TEXT_ALIGNMENT_VIEW_END;
            default:
                return View.TEXT_ALIGNMENT_VIEW_START;
        }
    }

    /**
     * Holds every dialog setting; the setters return the builder for chaining and build() creates
     * the dialog at once. The dialog keeps this object and writes back into it, including theme,
     * adapter, backgroundColor, button colors, items and selectedIndex.
     */
    public static class Builder {

        /**
         * The caller's context; theme lookups through it use the caller's theme rather than
         * MD_Light or MD_Dark.
         */
        protected final Context context;
        protected CharSequence title;
        protected CharSequence subTitle;
        protected Drawable titleDrawableLeft;
        protected Drawable titleDrawableRight;
        protected View customView;
        protected CharSequence content;
        protected CharSequence[] items;
        protected CharSequence positiveText;
        protected Drawable positiveButtonBackground;
        protected CharSequence neutralText;
        protected CharSequence negativeText;
        protected ListCallback listCallback;
        protected ListCallback singleChoiceCallback;
        protected MultiChoiceCallback multiChoiceCallback;
        protected Runnable positiveCallback;
        protected Runnable negativeCallback;
        protected Runnable neutralCallback;
        /**
         * When null at build time and items exist, the dialog creates an ItemAdapter and stores it
         * here.
         */
        protected ListAdapter adapter;

        protected MaterialDialog.Theme theme = MaterialDialog.Theme.LIGHT;
        protected int titleGravity = Gravity.START;
        protected int subTitleGravity = Gravity.START;
        protected int contentGravity = Gravity.START;

        /**
         * -1 means unset for these three colors, and the theme or resource defaults apply.
         */
        protected int titleColor = -1;
        protected int subTitleColor = -1;
        protected int contentColor = -1;

        protected int widgetColor;
        protected boolean alwaysCallMultiChoice = false;
        protected boolean alwaysCallSingleChoice = false;
        protected boolean cancelable = true;
        protected int positiveColor;
        protected int neutralColor;
        protected int negativeColor;
        protected float lineSpacingMultiplier = 1.3f;
        /**
         * When positive, the constructor and setContentText use this value as the content text
         * size in sp; -1 keeps 18.
         */
        protected float lineSpacing = -1;
        /**
         * Added in raw pixels to the title's 20dp top padding, and ignored when a list follows the
         * title.
         */
        private int titlePaddingTop;
        protected Drawable icon;

        protected boolean alwaysStacked;
        /**
         * 0 means unset, and the constructor then fills it from the theme.
         */
        protected int backgroundColor;

        protected View headerView;

        protected int itemColor;

        protected Drawable selector;

        protected Drawable buttonSelector;

        protected Drawable positiveIcon;

        /**
         * Initial selections: selectedIndices seeds the MULTI list, and selectedIndex is also
         * updated as rows are clicked in a SINGLE list.
         */
        protected Integer[] selectedIndices = null;
        protected int selectedIndex = -1;
        protected boolean autoDismiss = true;
        private boolean fastScroll;
        private boolean materialButtons;
        protected boolean customViewPadded;
        protected boolean rounded;
        protected boolean revealEnabled;

        protected Point revealOrigin;
        protected int revealStartRadius;
        protected int revealColor;
        /**
         * -1 means no limit; any other value needs a non-null maxSelectionCallback for the click
         * that goes past the limit.
         */
        protected int maxSelection = -1;
        protected boolean vertical = false;
        protected DialogInterface.OnShowListener showListener;
        protected DialogInterface.OnDismissListener dismissListener;
        protected DialogInterface.OnCancelListener cancelListener;
        protected DialogInterface.OnKeyListener keyListener;

        protected Runnable maxSelectionCallback = null;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public MaterialDialog.Builder setTitleRes(@StringRes int title) {
            return setTitle(this.context.getString(title));
        }
        public MaterialDialog.Builder setTitleFormat(@StringRes int title, Object...args) {
            return setTitle(this.context.getString(title, args));
        }
        public MaterialDialog.Builder setSubTitleRes(@StringRes int title) {
            return setSubTitle(this.context.getString(title));
        }

        public Builder setVertical(boolean vertical) {
            this.vertical = vertical;
            return this;
        }

        /**
         * Also forces the vertical title row; content gravity is not changed.
         */
        public Builder setCenterText() {
            vertical = true;
            this.titleGravity = Gravity.CENTER_HORIZONTAL;
            this.subTitleGravity = Gravity.CENTER_HORIZONTAL;
            return this;
        }

        public MaterialDialog.Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public MaterialDialog.Builder setTitleDrawableLeft(Drawable drawable) {
            titleDrawableLeft = drawable;
            return this;
        }
        public MaterialDialog.Builder setTitleDrawableRight(Drawable drawable) {
            titleDrawableRight = drawable;
            return this;
        }

        public MaterialDialog.Builder setSubTitle(CharSequence subTitle){
            this.subTitle = subTitle;
            return this;
        }

        public MaterialDialog.Builder setTitleGravity(int gravity) {
            this.titleGravity = gravity;
            return this;
        }
        public MaterialDialog.Builder setSubTitleGravity(int gravity) {
            this.subTitleGravity = gravity;
            return this;
        }

        public MaterialDialog.Builder setTitleColorRes(@ColorRes int titleColor) {
            return setTitleColor(this.context.getResources().getColor(titleColor));
        }

        public MaterialDialog.Builder setSubTitleColorRes(@ColorRes int titleColor) {
            return setSubTitleColor(this.context.getResources().getColor(titleColor));
        }

        public MaterialDialog.Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }
        public MaterialDialog.Builder setSubTitleColor(int titleColor) {
            this.subTitleColor = titleColor;
            return this;
        }


        public MaterialDialog.Builder setHeaderView(View headerView) {
            this.headerView = headerView;
            return this;
        }

        public MaterialDialog.Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public MaterialDialog.Builder setIconRes(@DrawableRes int icon) {
            // Loads the drawable from the context's resources without a theme.
            this.icon = this.context.getResources().getDrawable(icon);
            return this;
        }

        public MaterialDialog.Builder setIconAttr(@AttrRes int iconAttr) {
            // A null result, from a missing attribute, leaves the builder without an icon.
            this.icon = MaterialDialog.getThemeDrawable(this.context, iconAttr);
            return this;
        }

        public MaterialDialog.Builder setContentColor(int color) {
            this.contentColor = color;
            return this;
        }

        public MaterialDialog.Builder setContentColorRes(@ColorRes int contentColorRes) {
            return setContentColor(this.context.getResources().getColor(contentColorRes));
        }

        public MaterialDialog.Builder setContentRes(@StringRes int message) {
            return setContent(this.context.getString(message));
        }

        public MaterialDialog.Builder setContent(CharSequence message) {
            content = message;
            return this;
        }
        public MaterialDialog.Builder setLineSpacing(float lineSpacing){
            this.lineSpacing = lineSpacing;
            return this;
        }

        public MaterialDialog.Builder setContentFormat(@StringRes int message, Object...args) {
            return this.setContent(this.context.getString(message, args));
        }

        public MaterialDialog.Builder setContentGravity(int gravity) {
            this.contentGravity = gravity;
            return this;
        }
        public MaterialDialog.Builder setLineSpacingMultiplier(float lineSpacing){
            this.lineSpacingMultiplier = lineSpacing;
            return this;
        }

        public MaterialDialog.Builder setTitlePaddingTop(int titlePaddingTop){
            this.titlePaddingTop = titlePaddingTop;
            return this;
        }

        public MaterialDialog.Builder setItemsRes(@ArrayRes int items) {
            return this.setItemsArray(this.context.getResources().getTextArray(items));
        }

        public MaterialDialog.Builder setItemsArray(CharSequence[] items) {
            this.items = items;
            return this;
        }

        public MaterialDialog.Builder setItemsList(List<String> items){
            // Copies the Strings into a new array, so later changes to the list do not reach the
            // dialog.
            CharSequence[] cs = new CharSequence[items.size()];
            for (int i = 0; i < items.size(); i++) {
                cs[i] = items.get(i);
            }
            this.items = cs;
            return this;
        }

        /**
         * The three list modes exclude one another: each setter clears the other two callbacks, so
         * the last call wins.
         */
        public MaterialDialog.Builder setListCallback(MaterialDialog.ListCallback callback) {
            listCallback = callback;
            singleChoiceCallback = null;
            multiChoiceCallback = null;
            return this;
        }

        /**
         * A selectedIndex of -1 starts with no row checked; the value is updated live as rows are
         * clicked.
         */
        public MaterialDialog.Builder setSingleChoiceItems(int selectedIndex, final MaterialDialog.ListCallback callback) {
            this.selectedIndex = selectedIndex;
            listCallback = null;
            singleChoiceCallback = callback;
            multiChoiceCallback = null;
            return this;
        }

        public MaterialDialog.Builder setAlwaysCallSingleChoice() {
            alwaysCallSingleChoice = true;
            return this;
        }

        /**
         * A null selectedIndices starts the dialog with nothing checked.
         */
        public MaterialDialog.Builder setMultiChoiceItems(Integer[] selectedIndices, final MaterialDialog.MultiChoiceCallback callback) {
            this.selectedIndices = selectedIndices;
            listCallback = null;
            singleChoiceCallback = null;
            multiChoiceCallback = callback;
            return this;
        }



        public MaterialDialog.Builder setAlwaysCallMultiChoice() {
            alwaysCallMultiChoice = true;
            return this;
        }

        public MaterialDialog.Builder setPositiveTextRes(@StringRes int positiveText) {
            // Keeps whatever positiveCallback is already set, so a callback given earlier survives
            // a later text-only call.
            return setPositiveTextCallback(this.context.getString(positiveText), positiveCallback);
        }

        public Builder setMaterialButtons() {
            materialButtons = true;
            return this;
        }

        public Builder setPositiveTextResCallback(@StringRes int positiveText, final Runnable callback) {
            return setPositiveTextCallback(this.context.getString(positiveText), callback);
        }
        public MaterialDialog.Builder setPositiveText(CharSequence positiveText) {
            return setPositiveTextCallback(positiveText, positiveCallback);
        }

        /**
         * Both text and callback are replaced; a null text later hides the positive frame even if
         * a callback is set.
         */
        public MaterialDialog.Builder setPositiveTextCallback(CharSequence positiveText, final Runnable callback) {
            this.positiveText = positiveText;

            this.positiveCallback = callback;
            return this;
        }

        public Builder setPositiveButtonBackground(Drawable drawable) {
            this.positiveButtonBackground = drawable;
            return this;
        }

        public MaterialDialog.Builder setNeutralTextRes(@StringRes int neutralText) {
            return setNeutralTextCallback(this.context.getString(neutralText), neutralCallback);
        }

        public MaterialDialog.Builder setNeutralTextResCallback(@StringRes int neutralText, final Runnable callback) {
            return setNeutralTextCallback(this.context.getString(neutralText), callback);
        }
        public MaterialDialog.Builder setNeutralText(CharSequence neutralText) {
            return setNeutralTextCallback(neutralText, neutralCallback);
        }

        public MaterialDialog.Builder setNeutralTextCallback(CharSequence neutralText, final Runnable callback) {
            this.neutralText = neutralText;

            this.neutralCallback = callback;
            return this;
        }

        public MaterialDialog.Builder setNegativeTextRes(@StringRes int negativeText) {
            return setNegativeTextCallback(this.context.getString(negativeText), negativeCallback);
        }

        public MaterialDialog.Builder setNegativeTextResCallback(@StringRes int negativeText, final Runnable callback) {
            return setNegativeTextCallback(this.context.getString(negativeText), callback);
        }
        public MaterialDialog.Builder setNegativeText(CharSequence negativeText) {
            return setNegativeTextCallback(negativeText, negativeCallback);
        }

        public MaterialDialog.Builder setNegativeTextCallback(CharSequence negativeText, final Runnable callback) {
            this.negativeText = negativeText;

            this.negativeCallback = callback;
            return this;
        }

        public MaterialDialog.Builder setCustomViewResPadded(@LayoutRes int layoutRes, boolean padded) {
            // Inflated with a null root, so the layout's root view gets no layout params from it;
            // the dialog wraps it in a MATCH_PARENT frame.
            return setCustomView(LayoutInflater.from(this.context).inflate(layoutRes, null), padded);
        }

        public MaterialDialog.Builder setCustomViewRes(@LayoutRes int layoutRes) {
            return setCustomView(LayoutInflater.from(this.context).inflate(layoutRes, null), false);
        }

        @Deprecated
        public MaterialDialog.Builder setHeaderViewPadded(View view) {
            return setCustomView(view, true);
        }
        public MaterialDialog.Builder setCustomView(View view, boolean padded) {
            customView = view;
            customViewPadded = padded;
            return this;
        }

        public MaterialDialog.Builder setButtonsColorRes(@ColorRes int colorRes) {
            return setButtonsColor(this.context.getResources().getColor(colorRes));
        }

        /**
         * A nonzero md_accent_color in the caller's theme overrides these colors at build time.
         */
        public MaterialDialog.Builder setButtonsColor(int color) {
            positiveColor = color;
            neutralColor = color;
            negativeColor = color;
            return this;
        }

        public MaterialDialog.Builder setNeutralColor(int color) {
            this.neutralColor = color;
            return this;
        }

        public MaterialDialog.Builder setWidgetColorRes(@ColorRes int colorRes) {
            return setWidgetColor(this.context.getResources().getColor(colorRes));
        }

        public MaterialDialog.Builder setWidgetColor(int color) {
            widgetColor = color;
            return this;
        }

        public MaterialDialog.Builder setBackgroundColorRes(@ColorRes int colorRes) {
            return setBackgroundColor(this.context.getResources().getColor(colorRes));
        }

        public MaterialDialog.Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public MaterialDialog.Builder setItemColorRes(@ColorRes int colorRes) {
            return setItemColor(this.context.getResources().getColor(colorRes));
        }

        /**
         * 0 means unset, and the theme decides between black and white.
         */
        public MaterialDialog.Builder setItemColor(int color) {
            this.itemColor = color;
            return this;
        }

        /**
         * LIGHT is also the default, so setting it does not stop md_dark_theme from switching the
         * dialog to dark.
         */
        public MaterialDialog.Builder setTheme(MaterialDialog.Theme theme) {
            this.theme = theme;
            return this;
        }

        public MaterialDialog.Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MaterialDialog.Builder setAutoDismiss(boolean dismiss) {
            this.autoDismiss = dismiss;
            return this;
        }

        /**
         * With a custom adapter, listType stays null: clicks go to listCallback with null text,
         * and setItems throws.
         */
        public MaterialDialog.Builder setAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public MaterialDialog.Builder setOnShowListener(DialogInterface.OnShowListener listener) {
            this.showListener = listener;
            return this;
        }
        public MaterialDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener listener){
            this.dismissListener = listener;
            return this;
        }
        public MaterialDialog.Builder setOnCancelListener(DialogInterface.OnCancelListener listener){
            this.cancelListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }

        /**
         * Applied in onShow, not at build time, so the first row built is still horizontal before
         * being rebuilt stacked.
         */
        public MaterialDialog.Builder setAlwaysStacked(boolean stacked) {
            this.alwaysStacked = stacked;
            return this;
        }

        public MaterialDialog.Builder setFastScroll(boolean fastScroll) {
            this.fastScroll = fastScroll;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        /**
         * Shows the dialog only when the context is an Activity that is not finishing; otherwise
         * the built dialog is returned without being shown.
         */
        public MaterialDialog show3() {
            MaterialDialog dialog = this.build();
            if(this.context instanceof Activity && !((Activity)this.context).isFinishing())
                dialog.show();
            return dialog;
        }

        // The shorter names the app's screens use for the setters above.
        public MaterialDialog.Builder title(CharSequence title) {
            // Each short name delegates unchanged to the matching setter, so mixing both forms
            // writes the same fields.
            return setTitle(title);
        }

        public MaterialDialog.Builder content(CharSequence content) {
            return setContent(content);
        }

        public MaterialDialog.Builder positive(CharSequence text, Runnable callback) {
            return setPositiveTextCallback(text, callback);
        }

        public MaterialDialog.Builder negative(CharSequence text, Runnable callback) {
            return setNegativeTextCallback(text, callback);
        }

        /** A negative button that only closes the dialog. */
        public MaterialDialog.Builder cancelText(CharSequence text) {
            // Passing null as the callback means a negative click only dismisses, when autoDismiss
            // is set.
            return setNegativeTextCallback(text, null);
        }

        public MaterialDialog.Builder items(List<? extends CharSequence> items) {
            // Copies the list into a new array, detaching it from later list changes.
            return setItemsArray(items.toArray(new CharSequence[0]));
        }

        public MaterialDialog.Builder setItems(CharSequence[] items) {
            return setItemsArray(items);
        }

        public MaterialDialog.Builder setItemList(List<? extends CharSequence> items) {
            return items(items);
        }

        public MaterialDialog.Builder itemsCallback(MaterialDialog.ListCallback callback) {
            return setListCallback(callback);
        }

        public MaterialDialog.Builder setItemCallback(MaterialDialog.ListCallback callback) {
            return setListCallback(callback);
        }

        public MaterialDialog show() {
            // Same as show3, including the Activity check.
            return show3();
        }

        public Builder setRounded() {
            // Passed to BaseDialog, and required for the reveal animation in show().
            rounded = true;
            return this;
        }

        /**
         * -1 leaves the window gravity as the theme sets it.
         */
        private int windowGravity = -1;
        public Builder setWindowGravity(int gravity) {
            this.windowGravity = gravity;
            return this;
        }

        /**
         * origin is compared with getLocationOnScreen, so it is in screen pixels; a null origin
         * reveals in place. startRadius is in pixels, and color tints the reveal background.
         */
        public Builder setRevealOrigin(final Point origin, final int startRadius, final int color) {
            revealEnabled = true;
            revealOrigin = origin;
            revealStartRadius = startRadius;
            revealColor = color;
            return this;
        }

        /**
         * Setting a limit other than -1 requires a callback, which runs when a click would go past
         * the limit.
         */
        public Builder setMaxSelection(int maxSelection, Runnable callback){
            this.maxSelection = maxSelection;
            this.maxSelectionCallback = callback;
            return this;
        }

        public Builder setPositiveIcon(Drawable icon) {
            positiveIcon = icon;
            return this;
        }

        // Uses the menu's titles as items; a click invokes the item's own click listener read by reflection
        public Builder setMenuItems(Menu menu) {
            // The same position indexes both the titles from menu.getItem and the reflected mItems
            // list, so the two must share order. Each item needs a non-null title and a click
            // listener.
            ArrayList menuItems = (ArrayList) org.joor.Reflect.on(menu).get("mItems");
            setItemsList(CollectionUtil.map(CollectionUtil.range(menu.size()),
                    index -> getMenuItemTitle(menu, index))).setListCallback(new ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                    ((MenuItem.OnMenuItemClickListener) org.joor.Reflect.on(menuItems.get(position)).get("mClickListener"))
                            .onMenuItemClick((MenuItem) menuItems.get(position));
                }
            });
            return this;
        }

        private static String getMenuItemTitle(Menu menu, Integer index) {
            // getTitle must be non-null for every item, or toString throws.
            return menu.getItem(index).getTitle().toString();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void applyRevealAnimation(final View dialog, boolean reverse, final MaterialDialog d) {
        }
    }

}
