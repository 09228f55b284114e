/*
 * Serves pages of image emoji from the list in EmojiUtil. Each page is a 6 × 3 EmoticonGridLayout
 * holding up to 17 items plus the delete button. Tapping an image passes its localized name in
 * square brackets to the listener.
 */
package com.weltelor.x.message.keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.viewutil.EmojiUtil;
import app.ui.viewutil.EmojiUtil.EmojiEntry;

import rx.functions.Action1;

import com.weltelor.app.R;

import java.util.ArrayList;
import java.util.List;

public class ImageEmoticonPagerAdapter extends PagerAdapter implements View.OnClickListener, EmoticonGridLayout.ItemRenderer<EmojiEntry> {
    private static final int ROWS = 3;
    private static final int COLUMNS = 6;
    /**
     * 17 = 6 × 3 - 1, which leaves the bottom-right cell free for the delete button.
     */
    private static final int PAGE_SIZE = 17;

    /**
     * Refers to the list held in EmojiUtil rather than a copy, so changes made there show up here.
     */
    ArrayList<EmojiEntry> items = EmojiUtil.emojis;
    public final Action1<String> listener;

    public ImageEmoticonPagerAdapter(Action1<String> listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return (int) Math.ceil((double) items.size() / (double) PAGE_SIZE);
    }

    /**
     * Uses the View-based PagerAdapter callbacks and casts the container to ViewPager; any other
     * container type throws ClassCastException.
     */
    @Override
    public Object instantiateItem(View v, int position) {
        // This local list hides the field with the same name; pageItems reads the field.
        List<EmojiEntry> items = pageItems(position);
        EmoticonGridLayout grid = new EmoticonGridLayout<EmojiEntry>(v.getContext());
        grid.setup(COLUMNS, ROWS, v.getContext().getResources().getDimensionPixelSize(R.dimen.messages_keyboard_emoticon_divider_size), items, this, true);
        ((ViewPager) v).addView(grid);
        return grid;
    }

    private List<EmojiEntry> pageItems(int page) {
        int start = page * PAGE_SIZE;
        // Example: with 40 entries, page 1 runs from start 17 to end min(34, 40) = 34.
        int end = Math.min(start + PAGE_SIZE, items.size());
        return items.subList(start, end);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public View createView(EmojiEntry item, Context context) {
        ImageView itemView = (ImageView) LayoutInflater.from(context).inflate(R.layout.messages_keyboard_emoticons_item, null);
        // The icon, padding, tag and listener are set on the view found by R.id.item, while the
        // inflated root is what goes into the grid.
        ImageView view = itemView.findViewById(R.id.item);
        view.setImageResource(item.largeIconId);
        int padding = itemView.getResources().getDimensionPixelSize(R.dimen.messages_keyboard_emoticon_padding);
        view.setPadding(padding, padding, padding, padding);
        // A name string of "smile" gives the tag "[smile]", and that exact text is what the
        // listener receives.
        view.setTag("[" + context.getString(item.nameId) + "]");
        view.setOnClickListener(this);
        return itemView;
    }

    @Override
    public void onClick(View view) {
        listener.call((String) view.getTag());
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }

}
