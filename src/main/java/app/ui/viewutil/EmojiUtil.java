/*
 * Loads emoji definitions from an XML resource into a shared static list and lookup map, then
 * turns bracketed names such as [smile] in text into image spans. loadEmojis picks the resource,
 * clears both collections and passes the parser to parseEmojiXml. The parser collects child values
 * until each closing emoji tag builds an EmojiEntry. getSmallEmojiText and getLargeEmojiText call
 * loadEmojis themselves before scanning. addSmallEmojiSpans reads the map as it stands, so it
 * depends on an earlier load.
 */
package app.ui.viewutil;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.garvolia.common.android.R;
import com.garvolia.common.android.animation.BaseApplication;
import com.garvolia.common.android.util3.CollectionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * emoji工具类，提供多种emoji相关功能。
 * must call {@link #loadEmojis(Context)} before use other method
 */
public class EmojiUtil {

  private static final String TAG = "EmojiUtil";

  /**
   * The lazy quantifier stops at the first closing bracket, so "[a][b]" gives two matches, a and
   * b, not one spanning both; "[]" matches with an empty name.
   */
  private static final String EMOJI_REGEX = "\\[(.*?)\\]";

  /** 匹配[xx]格式的emoji表情，其中xx为emoji的名称 */
  // 正则表达式用于匹配各种emoji
  private static final Pattern EMOJI_PATTERN = Pattern.compile(EMOJI_REGEX);

  /** emoji数据，按emoji.xml中定义的顺序拍好 */
  public static final ArrayList<EmojiEntry> emojis = new ArrayList<>();

  /** 根据emoji名称快速确定emoji应该显示的图标 */
  private static final Map<String, EmojiEntry> emojisByLookup = new HashMap<>();

  /**
   * Linear scan in load order that returns the first entry with that name id, or null when none
   * matches or nothing is loaded.
   */
  public static final EmojiEntry findByNameId(int nameId) {
    for (EmojiEntry i: emojis) {
      if (i.nameId == nameId) {
        return i;
      }
    }
    return null;
  }
  /**
   * The XML resource comes from the theme attribute, falling back to R.xml.emoji. A resource whose
   * type is not xml throws IllegalArgumentException. Parsed entries replace those of the shared
   * static list and lookup map.
   */
  public static void loadEmojis(Context context) {
    // The attribute is resolved against the context's theme, so different themes can point at
    // different emoji files.
    TypedArray typedArray = context.obtainStyledAttributes(R.styleable.Emoji);
    int emojiXmlResId = typedArray.getResourceId(R.styleable.Emoji_emojiXml, R.xml.emoji);
    typedArray.recycle();
    // Checks the resource type before any parsing, so a non-xml reference fails here and leaves
    // the loaded data untouched.
    if (!"xml".equals(context.getResources().getResourceTypeName(emojiXmlResId))) {
      throw new IllegalArgumentException("");
    }
    XmlResourceParser xml = context.getResources().getXml(emojiXmlResId);
    // Each load replaces the entries, so reloading does not repeat them in the list.
    emojis.clear();
    emojisByLookup.clear();
    parseEmojiXml(context, xml);
    xml.close();
  }

  static void parseEmojiXml(Context context, XmlResourceParser xml) {
    try {
      int event = xml.getEventType();
      // These ids carry over between emoji elements: an emoji with no name, smallicon or largeicon
      // child reuses the previous entry's id, or 0 if no earlier element set it.
      int nameId = 0, smallIconId = 0, largeIconId = 0;
      List<String> lookups = CollectionUtil.newMutableList(new String[0]);
      // Holds the text of the latest TEXT event; each closing child tag reads it, so a child's
      // value is the text seen just before its end tag.
      String text = null;
      while (event != XmlPullParser.END_DOCUMENT) {
        switch (event) {
        case XmlPullParser.TEXT:
          text = xml.getText();
          break;
        case XmlPullParser.END_TAG:
          String name = xml.getName();
          // The closing emoji tag commits everything gathered since the previous one into a new
          // entry.
          if ("emoji".equals(name)) {
            EmojiEntry entry = new EmojiEntry(nameId, smallIconId, largeIconId);
            emojis.add(entry);
            for (String lookup: lookups) {
              // A lookup key that appears in two entries maps to the later one, because put
              // overwrites the earlier value.
              emojisByLookup.put(lookup, entry);
            }
            // Emptied so the next entry starts with no keys; the three ids are not reset.
            lookups.clear();
          } else if ("largeicon".equals(name)) {
            largeIconId = resolveResourceId(context, text);
          } else if ("smallicon".equals(name)) {
            smallIconId = resolveResourceId(context, text);
          } else if ("name".equals(name)) {
            nameId = resolveResourceId(context, text);
          } else if ("lookup".equals(name)) {
            lookups.add(text);
          }
          break;
        }
        event = xml.next();
      }
    } catch (XmlPullParserException | IOException e) {
      BaseApplication.instance.reportError(e);
      // Reports the parse failure first, then rethrows it as an unchecked exception, so loadEmojis
      // callers see IllegalArgumentException for both bad type and bad content.
      throw new IllegalArgumentException("Illegal emoji xml resource file", e);
    }
  }

  /** 资源引用匹配。 */
  private static final Pattern RESOURCE_REF_PATTERN
      = Pattern.compile("@([a-z]+)/([a-zA-Z][a-zA-Z0-9_]+)");

  private static int resolveResourceId(Context context, String ref) {
    Matcher matcher = RESOURCE_REF_PATTERN.matcher(ref);
    if (matcher.find()) {
      return context.getResources().getIdentifier(matcher.group(2), matcher.group(1), context.getPackageName());
    } else {
      return -1;
    }
  }

  /**
   * Immutable record of the three resource ids for one emoji; lookup keys live only in the map.
   */
  public static class EmojiEntry {
    public final int nameId;
    public final int smallIconId;
    public final int largeIconId;

    public EmojiEntry(int nameId, int smallIconId,
                      int largeIconId) {
      this.nameId = nameId;
      this.smallIconId = smallIconId;
      this.largeIconId = largeIconId;
    }
  }

  /**
   * 获取smallscale的emoji文本。
   *
   * @param context  上下文
   * @param origText 原始文本，包含上述emoji释义
   * @return 返回处理后的文本
   */
  public static CharSequence getSmallEmojiText(Context context, CharSequence origText) {
    // Reloads and reparses the XML on every call, even for empty text, because the load comes
    // before the length check.
    EmojiUtil.loadEmojis(context);
    if (origText.length() == 0) {
      return origText;
    }
    // Spans are added to a copy, so origText itself is left unchanged.
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(origText);
    addSmallEmojiSpans(context, stringBuilder);
    return stringBuilder;
  }

  /** 获取largescale的emoji文本 */
  public static CharSequence getLargeEmojiText(Context context, CharSequence origText) {
    EmojiUtil.loadEmojis(context);
    if (origText.length() == 0) {
      return origText;
    }
    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(origText);
    addLargeEmojiSpans(context, stringBuilder);
    return stringBuilder;
  }


  private static void addLargeEmojiSpans(Context context, Spannable spannable) {
    Matcher matcher = EMOJI_PATTERN.matcher(spannable);
    while (matcher.find()) {
      MatchResult matchResult = matcher.toMatchResult();
      String emoji = matchResult.group();
      // Strips the brackets, so "[smile]" becomes the lookup key "smile".
      emoji = emoji.substring(1, emoji.length() - 1);
      if (!emojisByLookup.containsKey(emoji)) {
        continue;
      }
      Resources resources = context.getResources();
      // Unknown names are skipped above, so only keys present in the map reach this lookup.
      int imageId = emojisByLookup.get(emoji).largeIconId;
      Drawable drawable = resources.getDrawable(imageId);
      // An ImageSpan draws and measures a drawable by its bounds, so they are set to its intrinsic
      // size.
      drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      // Skips any range that already has an overlapping ImageSpan, so running twice over the same
      // text does not stack images.
      Object[] spans = spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class);
      if ((spans == null || spans.length == 0) && matcher.end() - matcher.start() > 0) {
        spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
            matcher.start(), matcher.end(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
  }

  /**
   * Changes the given spannable in place and uses the map from the last load. It does not call
   * loadEmojis itself.
   */
  public static void addSmallEmojiSpans(Context context, Spannable spannable) {
    Matcher matcher = EMOJI_PATTERN.matcher(spannable);
    while (matcher.find()) {
      MatchResult matchResult = matcher.toMatchResult();
      String emoji = matchResult.group();
      emoji = emoji.substring(1, emoji.length() - 1);
      if (!emojisByLookup.containsKey(emoji)) {
        continue;
      }
      Resources resources = context.getResources();
      int imageId = emojisByLookup.get(emoji).smallIconId;
      Drawable drawable = resources.getDrawable(imageId);
      drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      Object[] spans = spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class);
      if (spans == null || spans.length == 0) {
        // The exclusive-exclusive flag means text inserted at either edge of the match is not
        // covered by the image.
        spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),  matcher.start(), matcher.end(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
  }

}
