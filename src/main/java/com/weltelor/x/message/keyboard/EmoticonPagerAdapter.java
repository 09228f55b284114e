/*
 * Serves pages of emoji strings for a ViewPager. Each page is an 8 × 4 EmoticonGridLayout holding
 * up to 31 emoji plus the delete button. The emoji set is chosen once by SDK level, and tapping an
 * emoji passes its string to the listener given to the constructor.
 */
package com.weltelor.x.message.keyboard;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import rx.functions.Action1;

import com.weltelor.app.R;

import java.util.ArrayList;
import java.util.List;

public class EmoticonPagerAdapter extends PagerAdapter implements View.OnClickListener, EmoticonGridLayout.ItemRenderer<String> {
    private static final int ROWS = 4;
    private static final int COLUMNS = 8;
    /**
     * 31 = 8 × 4 - 1, which leaves the bottom-right cell free for the delete button.
     */
    private static final int PAGE_SIZE = 31;
    /**
     * Static and public, filled once when the class loads and shared by every instance, so any
     * change to it changes the page count of every adapter.
     */
    public static ArrayList<String> emoticons = new ArrayList<>();
    private static String[] emoticonCodes;

    static {
        // API level 26 and above gets the longer set of 86 strings; lower levels get 68. Both sets
        // give 3 pages.
        if (Build.VERSION.SDK_INT >= 26) {
            emoticonCodes = new String[]{
                    "😀", "😁", "😂", "😅", "😉",
                    "😊", "😋", "😎", "😍", "😘",
                    "😚", "☺", "🙂", "🤗", "🤩",
                    "🤔", "😶", "🙄", "😏", "😮",
                    "🤐", "😫", "😴", "😌", "😜",
                    "😝", "🤤", "😓", "🙃", "🤑",
                    "😲", "😖", "😤", "😢", "😭",
                    "😬", "😱", "😳", "🤪", "😵",
                    "😡", "😷", "🤒", "🤮", "😇",
                    "🤥", "🤫", "🤭", "🤓", "❤",
                    "💙", "💍", "👄", "👀", "🙏",
                    "🤞", "👌", "💪", "🐶", "🐼",
                    "🐷", "🐸", "🐤", "🐣", "🦖",
                    "🦉", "🦔", "🎄", "☘", "🌹",
                    "🔥", "🌝", "🌚", "✨", "🌈",
                    "🌊", "🍄", "🍌", "🍉", "🍓",
                    "🍒", "🍑", "🍻", "🥘", "🍭",
                    "🍬", "🔨", "💎", "🔮", "🔱", "💊"
            };
        } else {
            emoticonCodes = new String[]{
                    "😀", "😁", "😂", "😅", "😉",
                    "😊", "😋", "😎", "😍", "😘",
                    "😚", "☺", "😶", "😏", "😮",
                    "😫", "😴", "😌", "😜", "😝",
                    "😓", "😲", "😖", "😤", "😢",
                    "😭", "😬", "😱", "😳", "😵",
                    "😡", "😷", "😇", "💙", "💍",
                    "👄", "👀", "🙏", "👌", "💪",
                    "🐶", "🐼", "🐷", "🐸", "🐤",
                    "🐣", "🎄", "🌹", "🔥", "🌝",
                    "🌚", "✨", "🌈", "🌊", "🍄",
                    "🍌", "🍉", "🍓", "🍒", "🍑",
                    "🍻", "🍭", "🍬", "🔨", "💎",
                    "🔮", "🔱", "💊"
            };
        }

        for (String emoticonString : emoticonCodes) {
            emoticons.add(emoticonString);
        }
    }

    public final Action1<String> listener;

    public EmoticonPagerAdapter(Action1<String> listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Example: 86 entries / 31 = 2.77, which rounds up to 3 pages; exactly 62 entries would
        // give 2.
        return (int) Math.ceil((double) emoticons.size() / (double) PAGE_SIZE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        List<String> items = pageEmoticons(position);
        EmoticonGridLayout grid = new EmoticonGridLayout<String>(container.getContext());
        // Turns on the delete button and takes the gap between cells from a dimension resource.
        grid.setup(COLUMNS, ROWS, container.getContext().getResources().getDimensionPixelSize(R.dimen.messages_keyboard_emoticon_divider_size), items, this, true);
        container.addView(grid);
        return grid;
    }

    private List<String> pageEmoticons(int page) {
        // Page 2 of 86 runs from start 62 to end min(93, 86) = 86, so it holds 24 items. subList
        // is a view backed by the static list, so that list must not change in size while a page
        // that uses it exists.
        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, emoticons.size());
        return emoticons.subList(start, end);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public View createView(String item, Context context) {
        // Inflated with no parent; the grid gives each cell its exact size.
        View emoticonView = LayoutInflater.from(context).inflate(R.layout.messages_keyboard_emoticons_character_item, null);
        ((TextView) emoticonView.findViewById(R.id.text)).setText(item);
        // The tag carries the emoji string, so the one shared onClick knows which emoji was
        // tapped.
        emoticonView.setTag(item);
        emoticonView.setOnClickListener(this);
        return emoticonView;
    }

    @Override
    public void onClick(View view) {
        listener.call((String) view.getTag());
    }

    @Override
    public boolean isViewFromObject(View view, Object d) {
        // instantiateItem returns the grid view itself as the page key, so an identity check is
        // enough.
        return view == d;
    }
}
