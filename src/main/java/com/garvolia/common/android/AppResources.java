/*
 * Each constant copies one generated R field when its nested class is first loaded. Most keep R's
 * name exactly, and the LayerDrawableV19Item ones drop R's android_ segment. The nested classes
 * group ids by resource kind, with DistanceUnit holding string ids and ColorFilterStyleable
 * holding every styleable.
 */
package com.garvolia.common.android;

/**
 * The library's resource holder: names its dialogs, widgets and text helpers read, each pointing at
 * the resource that aapt generates in {@link R} (src/main/res/values/libui.xml and the layouts and
 * drawables beside it).
 */
public final class AppResources {
    /**
     * No instances; only the nested constants are used.
     */
    private AppResources() {
    }

    /**
     * Two string ids, named as in R.
     */
    public static final class Strings {
        public static final int METER_SUFFIX = R.string.METER_SUFFIX;
        public static final int KILOMETER_SUFFIX = R.string.KILOMETER_SUFFIX;
    }

    /**
     * Four more string ids, each named exactly as in R.
     */
    public static final class DistanceUnit {
        public static final int ACTION_CANCEL = R.string.ACTION_CANCEL;
        public static final int ACTION_CLEAR = R.string.ACTION_CLEAR;
        public static final int ALERT_OK = R.string.ALERT_OK;
        public static final int DOWLOADING = R.string.DOWLOADING;
    }

    /**
     * View ids in a lowercase class matching R.id, so AppResources.id.title reads like R.id.title.
     */
    public static final class id {
        public static final int buttonDefaultPositive = R.id.buttonDefaultPositive;
        public static final int buttonDefaultNeutral = R.id.buttonDefaultNeutral;
        public static final int buttonDefaultNegative = R.id.buttonDefaultNegative;
        public static final int content = R.id.content;
        public static final int control = R.id.control;
        public static final int describe = R.id.describe;
        public static final int edit_text = R.id.edit_text;
        public static final int message = R.id.message;
        public static final int text = R.id.text;
        public static final int title = R.id.title;
    }

    /**
     * This class and Layout below differ only in case: md_edittext lives here, and the list and
     * progress layouts live there.
     */
    public static final class layout {
        public static final int md_edittext = R.layout.md_edittext;
    }

    public static final class Layout {
        public static final int md_listitem = R.layout.md_listitem;
        public static final int md_listitem_singlechoice = R.layout.md_listitem_singlechoice;
        public static final int md_listitem_multichoice = R.layout.md_listitem_multichoice;
        public static final int progress_dialog = R.layout.progress_dialog;
    }

    /**
     * Theme attribute ids; they resolve against the current theme, for example through
     * Theme.resolveAttribute, rather than loading as resources directly.
     */
    public static final class Attr {
        public static final int md_dark_theme = R.attr.md_dark_theme;
        public static final int md_title_color = R.attr.md_title_color;
        public static final int md_content_color = R.attr.md_content_color;
        public static final int md_item_color = R.attr.md_item_color;
        public static final int md_background_color = R.attr.md_background_color;
        public static final int md_accent_color = R.attr.md_accent_color;
        public static final int md_selector = R.attr.md_selector;
        public static final int md_btn_selector = R.attr.md_btn_selector;
    }

    /**
     * Three style ids, usable as a theme or a dialog style.
     */
    public static final class Styles {
        public static final int MD_Light = R.style.MD_Light;
        public static final int MD_Dark = R.style.MD_Dark;
        public static final int DialogAnimationNoEnter = R.style.DialogAnimationNoEnter;
    }

    /**
     * Dimension ids, read in pixels through Resources.getDimensionPixelSize or a similar call.
     */
    public static final class Dimen {
        public static final int md_button_height = R.dimen.md_button_height;
        public static final int md_button_padding_frame_side = R.dimen.md_button_padding_frame_side;
    }

    /**
     * Color ids, resolved through Resources or ContextCompat.getColor.
     */
    public static final class ColorIds {
        public static final int aqua_red = R.color.aqua_red;
        public static final int text_light = R.color.text_light;
        public static final int text_medium = R.color.text_medium;
    }

    /**
     * Three drawable ids, named as in R.
     */
    public static final class Drawable {
        public static final int abc_dialog_material_background_roundedbig = R.drawable.abc_dialog_material_background_roundedbig;
        public static final int abc_dialog_material_background_roundedbig_revealinner = R.drawable.abc_dialog_material_background_roundedbig_revealinner;
        public static final int abc_dialog_material_background_roundedbig_reveaoutter = R.drawable.abc_dialog_material_background_roundedbig_reveaoutter;
    }

    /**
     * An animator resource id for AnimatorInflater.loadAnimator.
     */
    public static final class Animator {
        public static final int widget_button_sla = R.animator.widget_button_sla;
    }

    /** The styleables of the widgets and drawables, with their attribute indices. */
    public static final class ColorFilterStyleable {
        /**
         * Each int[] lists a styleable's attributes for obtainStyledAttributes, and each int
         * beside it indexes the TypedArray that call returns.
         */
        public static final int[] VText = R.styleable.VText;
        public static final int VText_typeface = R.styleable.VText_typeface;
        public static final int VText_enableEmojis = R.styleable.VText_enableEmojis;
        public static final int VText_vectorDrawableLeft = R.styleable.VText_vectorDrawableLeft;

        public static final int[] ColorFilter = R.styleable.ColorFilter;
        public static final int ColorFilter_colorMul = R.styleable.ColorFilter_colorMul;
        public static final int ColorFilter_colorAdd = R.styleable.ColorFilter_colorAdd;

        public static final int[] ForegroundLayout = R.styleable.ForegroundLayout;
        public static final int ForegroundLayout_foreground = R.styleable.ForegroundLayout_foreground;
        /**
         * The trailing underscore is part of R's name and must stay.
         */
        public static final int ForegroundLayout_foregroundInsidePadding_ = R.styleable.ForegroundLayout_foregroundInsidePadding_;
        public static final int ForegroundLayout_backgroundAsForeground = R.styleable.ForegroundLayout_backgroundAsForeground;

        public static final int[] LayerDrawableV19Item = R.styleable.LayerDrawableV19Item;
        /**
         * These drop R's android_ segment: LayerDrawableV19Item_width reads
         * R.styleable.LayerDrawableV19Item_android_width, and so on through bottom.
         */
        public static final int LayerDrawableV19Item_width = R.styleable.LayerDrawableV19Item_android_width;
        public static final int LayerDrawableV19Item_height = R.styleable.LayerDrawableV19Item_android_height;
        public static final int LayerDrawableV19Item_gravity = R.styleable.LayerDrawableV19Item_android_gravity;
        public static final int LayerDrawableV19Item_left = R.styleable.LayerDrawableV19Item_android_left;
        public static final int LayerDrawableV19Item_top = R.styleable.LayerDrawableV19Item_android_top;
        public static final int LayerDrawableV19Item_right = R.styleable.LayerDrawableV19Item_android_right;
        public static final int LayerDrawableV19Item_bottom = R.styleable.LayerDrawableV19Item_android_bottom;

        public static final int[] TDrawableFramed = R.styleable.TDrawableFramed;
        public static final int TDrawableFramed_frameDrawable = R.styleable.TDrawableFramed_frameDrawable;
    }
}
