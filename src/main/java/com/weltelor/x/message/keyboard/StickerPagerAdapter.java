/*
 * Serves pages of one sticker pack for a ViewPager. Packs of type animate-stickers get one row of
 * 4 with spacing 10, and all other packs get 2 × 4 pages of 8. No page has a delete button, and
 * taps reach the listener at most once per 300 ms, and only from views tagged with a Sticker.
 */
package com.weltelor.x.message.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import rx.functions.Action1;

import com.weltelor.app.R;
import com.weltelor.x.data.Sticker;
import com.weltelor.x.data.StickerPackage;

import java.util.ArrayList;

import widget.VDraweeView;

public class StickerPagerAdapter extends PagerAdapter implements View.OnClickListener, EmoticonGridLayout.ItemRenderer<String> {
    /**
     * Public and mutable, but pageSize is fixed when the object is built, so changing these
     * afterwards makes the grid shape and the page contents disagree.
     */
    public int ROWS = 2;
    public int COLUMNS = 4;
    /**
     * Computed once from the initial 2 x 4, giving 8; animated packs use 4.
     */
    private int pageSize = ROWS * COLUMNS;
    private int spacing = 0;
    private long lastClickTime = 0;

    private final StickerPackage pack;
    public final Action1<Sticker> stickerListener;

    public StickerPagerAdapter(StickerPackage pack, Activity activity, Action1<Sticker> stickerListener) {
        this.pack = pack;
        this.stickerListener = stickerListener;
        // The constant comes first, so a null packageType selects the default 2 × 4 layout instead
        // of throwing.
        if ("animate-stickers".equals(pack.packageType)) {
            ROWS = 1;
            COLUMNS = 4;
            pageSize = 4;
            spacing = 10;
        }
    }

    @Override
    public int getCount() {
        // Example: 10 stickers at 8 per page give 2 pages; in an animated pack at 4 per page they
        // give 3.
        return (int) Math.ceil((double) pack.stickers.size() / (double) pageSize);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        EmoticonGridLayout grid = new EmoticonGridLayout<String>(container.getContext());
        ArrayList<String> items = stickersForPage(position);
        // The delete button is off, so every cell holds a sticker and pageSize matches rows ×
        // columns.
        grid.setup(COLUMNS, ROWS, spacing, items, this, false);
        ((ViewPager) container).addView(grid);
        return grid;
    }

    private ArrayList<String> stickersForPage(int page) {
        int start = page * pageSize;
        // Copies the stickers into a new list instead of a sublist view. Example: page 1 of 10
        // stickers at 8 per page holds indices 8 and 9.
        ArrayList items = new ArrayList<>();
        for (int i = start; i < start + pageSize && i < pack.stickers.size(); i++) {
            items.add(pack.stickers.get(i));
        }
        return items;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public View createView(String item, Context context) {

        // The cast needs the layout root to be a VDraweeView, or it throws ClassCastException.
        View view = (VDraweeView) LayoutInflater.from(context).inflate(R.layout.messages_keyboard_sticker_item, null);
        return view;
    }

    @Override
    public void onClick(View view) {
        long nanoTime = System.nanoTime();
        // Taps within 300 ms (300 × 1000 × 1000 ns) of the last accepted one are dropped; the L
        // suffixes keep the product in long arithmetic.
        if (Math.abs(nanoTime - lastClickTime) >= 300 * 1000L * 1000L) {
            if (view.getTag() instanceof Sticker) {
                // The time is saved only for accepted sticker taps, so ignored taps do not push
                // back the end of the 300 ms window.
                lastClickTime = System.nanoTime();
                stickerListener.call((Sticker) view.getTag());
            }
        }
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }
}
