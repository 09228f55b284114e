/*
 * Static helpers for lists, arrays, maps, sets, strings and bytes, most taking RxJava function
 * objects as predicates, key and value extractors or actions. Most results are fresh ArrayList or
 * HashMap copies. head, tail, takeUpTo, takeWhile and takeUntil instead return subList views that
 * track the source, and lazyMap calls its function again on every get. Null handling differs by
 * method: some return null, an empty result or false for a null source, while others need a
 * non-null argument. toSet hands two-element lists to PairSet, and several later methods are thin
 * aliases of map, toList, sumLong and pair.
 */
package com.garvolia.common.android.util3;

import android.graphics.Point;
import android.text.TextUtils;

import androidx.core.util.Pair;

import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;

import java.nio.charset.Charset;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CollectionUtil {
  public static final Charset UTF_8 = Charset.forName("UTF-8");
  public static final Charset DEFAULT_CHARSET = UTF_8;

  /**
   * Returns the constant at position i of the values array, or null when i is negative or past the
   * end; enumAt(5, values) on a three-constant array gives null.
   */
  public static <T extends Enum> T enumAt(int i, T[] list) {
    if (i >= 0 && i < list.length) {
      return list[i];
    }
    return null;
  }

  /**
   * Calls get only for a non-null obj, so a non-null obj whose getter returns null still yields
   * null rather than defaultValue.
   */
  public static <T, V> V orDefault(T obj, Func1<T, V> get, V defaultValue) {
    if (obj == null) {
      return defaultValue;
    } else {
      return get.call(obj);
    }
  }

  /**
   * A null object gives the shared immutable empty list; any other object gives a mutable
   * one-element ArrayList.
   */
  public static <T> List<T> toListOrEmpty(T object) {
    if (object == null) {
      return Collections.emptyList();
    } else {
      return newArrayList(object);
    }
  }

  /**
   * View of at most the first n elements: with five elements, n = 3 covers indices 0 to 2 and n =
   * 8 covers all of them; a negative n makes subList throw.
   */
  public static <T> List<T> head(List<T> list, final int n) {
    if (list == null) return null;
    return list.subList(0, Math.min(n, list.size()));
  }

  public static String prefix(String s, final int n) {
    return s.substring(0, Math.min(s.length(), n));
  }

  /**
   * View of the last n elements: with five elements and n = 2 the start is max(0, 3) = 3, covering
   * indices 3 and 4; an n above the size clamps the start to 0.
   */
  public static <T> List<T> tail(List<T> list, final int n) {
    return list.subList(Math.max(0, list.size() - n), list.size());
  }

  /**
   * suffix("hello", 3) starts at 5 - 3 = 2 and gives "llo"; an n past the length returns the whole
   * string.
   */
  public static String suffix(String s, final int n) {
    return s.substring(Math.max(0, s.length() - n), s.length());
  }

  /**
   * Reads arguments as key, value, key, value; an odd trailing key has no partner and is dropped,
   * and a repeated key keeps its last value.
   */
  public static HashMap<String, String> mapOf(String ... pairs) {
    HashMap<String, String> map = new HashMap<>();
    for (int i = 0; i + 1 < pairs.length; i += 2) {
      map.put(pairs[i], pairs[i + 1]);
    }
    return map;
  }

  /**
   * When two elements produce the same key, the later element's value replaces the earlier one.
   */
  public static <K, V, E> HashMap<K, V> toMap(Collection<E> c, Func1<E, K> keyFn, Func1<E, V> valFn) {
    HashMap<K, V> map = new HashMap<>();
    for (E e : c) {
      map.put(keyFn.call(e), valFn.call(e));
    }
    return map;
  }

  public static CharSequence[] toCharSequenceArray(List<String> strings) {
    return strings.toArray(new CharSequence[strings.size()]);
  }

  public static <T, E> Pair<T, E> pair(T first, E second) {
    return new Pair<>(first, second);
  }

  /**
   * Returns the first index whose element passes condition, or -1 for no match or a null list.
   */
  public static <T> int indexOf(List<T> list, Func1<T, Boolean> condition) {
    if (list == null)
      return -1;
    for (int i = 0; i < list.size(); i++) {
      if (condition.call(list.get(i)))
        return i;
    }

    return -1;
  }

  /**
   * A null result can mean no match, a null collection, or a matching null element.
   */
  public static <T> T findFirst(Collection<T> list, Func1<T, Boolean> condition) {
    if (list == null)
      return null;

    for (T e : list) {
      if (condition.call(e))
        return e;
    }

    return null;
  }

  public static <T> T findFirst(T[] list, Func1<T, Boolean> condition) {
    if (list == null)
      return null;

    for (int i = 0; i < list.length; i++) {
      if (condition.call(list[i]))
        return list[i];
    }

    return null;
  }

  /**
   * Removes through the iterator, because removing through the list during the loop makes
   * ArrayList's iterator fail with ConcurrentModificationException; returns the number removed.
   */
  public static <T> int removeAllMatching(List<T> list, Func1<T, Boolean> condition) {
    int n = 0;
    Iterator<T> iterator = list.iterator();
    while (iterator.hasNext()) {
      final T t = iterator.next();
      if (condition.call(t)) {
        iterator.remove();
        n++;
      }
    }
    return n;
  }

  /**
   * Stops after the first removal, so later matches stay, and reports whether anything was
   * removed.
   */
  public static <T> boolean removeFirstMatching(List<T> list, Func1<T, Boolean> condition) {
    Iterator<T> iterator = list.iterator();
    while (iterator.hasNext()) {
      final T t = iterator.next();
      if (condition.call(t)) {
        iterator.remove();
        return true;
      }
    }
    return false;
  }

  /**
   * Copies the keys in the map's iteration order, so later map changes do not reach the list.
   */
  public static <T, F> List<T> keysOf(Map<T, F> map) {
    final ArrayList<T> list = new ArrayList<>();
    for (T key : map.keySet()) {
      list.add(key);
    }
    return list;
  }

  /**
   * Picks a set by size: the shared empty set, an immutable singleton, a PairSet for exactly two
   * elements, or a HashSet copy; only the HashSet is mutable.
   */
  public static <T> Set<T> toSet(List<T> list) {
    return list.size() == 0 ? Collections.<T>emptySet() :
        list.size() == 1 ? Collections.singleton(list.get(0)) :
        list.size() == 2 ? new PairSet<>(list.get(0), list.get(1)) :
            new HashSet<>(list);
  }

  public static <T> ArrayList<T> newArrayList(T ... elements) {
    final ArrayList<T> list = new ArrayList<>(elements.length);
    Collections.addAll(list, elements);
    return list;
  }

  /**
   * Replaces the element at an existing index; otherwise appends at the end whatever the index, so
   * setOrAdd on a list of size 2 with index 5 puts the value at index 2. A null list is ignored.
   */
  public static <T> void setOrAdd(List<T> list, int index, T value) {
    if (list != null) {
      if (list.size() > index) {
        list.remove(index);
        list.add(index, value);
      } else {
        list.add(value);
      }
    }
  }

  /**
   * Each remove-then-add keeps the size, so index2 still points at its original slot after index1
   * is rewritten; an index at or past the size, or a null list, leaves everything unchanged.
   */
  public static <T> void swap(List<T> list, int index1, int index2) {
    if (list != null && list.size() > index1 && list.size() > index2) {
      T t1 = list.get(index1);
      T t2 = list.get(index2);

      list.remove(index1);
      list.add(index1, t2);

      list.remove(index2);
      list.add(index2, t1);
    }
  }

  /**
   * Returns a mutable ArrayList with capacity one, unlike Collections.singletonList.
   */
  public static <T> ArrayList<T> singletonList(T t) {
    final ArrayList<T> list = new ArrayList<>(1);
    list.add(t);
    return list;
  }

  public static <T> T firstOrNull(List<T> list) {
    return list == null || list.isEmpty() ? null : list.get(0);
  }

  /**
   * Null or empty input gives the immutable empty list; otherwise the result is a new mutable list
   * holding the first element.
   */
  public static <T> List<T> firstAsList(List<T> list) {
    return list == null || list.size() < 1 ? Collections.<T>emptyList() : singletonList(list.get(0));
  }

  public static <T, E> ArrayList<E> mapArray(T[] list, Func1<T, E> apply) {
    if (list == null) {
      return null;
    }
    final ArrayList<E> newList = new ArrayList<>();
    for (T e : list) {
      newList.add(apply.call(e));
    }
    return newList;
  }

  /**
   * Read-only view that calls fn on every get, so nothing is cached, the view follows later
   * changes to list, and fn may run many times per element.
   */
  public static <T, E> List<E> lazyMap(final List<T> list, final Func1<T, E> fn) {
    return new AbstractList<E>() {
      @Override public E get(int index) {
        return fn.call(list.get(index));
      }

      @Override public int size() {
        return list.size();
      }
    };
  }

  /**
   * Eager counterpart of lazyMap; a null collection gives null rather than an empty list.
   */
  public static <T, E> ArrayList<E> map(Collection<T> list, Func1<T, E> apply) {
    if (list == null) {
      return null;
    }
    final ArrayList<E> newList = new ArrayList<>();
    for (T e : list) {
      newList.add(apply.call(e));
    }
    return newList;
  }

  /**
   * Stops at the first match; a null or empty collection gives false.
   */
  public static <T> boolean anyMatch(Collection<T> list, Func1<T, Boolean> pred) {
    if (list == null) {
      return false;
    }
    for (T e : list) {
      if (pred.call(e)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns a view of the first i elements, or the list itself when it has i or fewer, so writes
   * to the result reach the source either way.
   */
  public static <T> List<T> takeUpTo(List<T> list, int i) {
    if (list != null) {
      return list.size() > i ? list.subList(0, i) : list;
    } else {
      return null;
    }
  }

  /**
   * Unlike map, a null collection yields an empty list.
   */
  public static <T> ArrayList<T> filter(Collection<T> list, Func1<T, Boolean> pred) {
    final ArrayList<T> newList = new ArrayList<>();

    if (list == null) return newList;

    for (T e : list) {
      if (pred.call(e)) {
        newList.add(e);
      }
    }

    return newList;
  }

  public static <T> int countMatching(List<T> list, Func1<T, Boolean> pred) {
    return filter(list, pred).size();
  }

  /**
   * Unboxes each value into a long sum that wraps silently past Long.MAX_VALUE.
   */
  public static <T> long  sumLong(Iterable<T> items, Func1<T, Long> valueFn) {
    long s = 0;
    for (final T item : items) {
      s += valueFn.call(item);
    }
    return s;
  }

  public static <T> void forEach(Collection<T> list, Action1<T> action) {
    for (T e : list) {
      action.call(e);
    }
  }

  public static <T> void forEach(T[] array, Action1<T> action) {
    for (T e : array) {
      action.call(e);
    }
  }

  /**
   * Stops at the first failure; an empty collection gives true, and the collection must be
   * non-null.
   */
  public static <T> boolean allMatch(Collection<T> list, Func1<T, Boolean> pred) {
    for (T e : list) {
      if (!pred.call(e)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Pairs each element with its zero-based position in iteration order: [a, b] gives (a, 0), (b,
   * 1).
   */
  public static <T> List<Pair<T, Integer>> withIndex(Collection<T> list) {
    final java.util.ArrayList<Pair<T, Integer>> pairs = new ArrayList<>(list.size());
    int i = 0;
    for (T t : list) {
      pairs.add(CollectionUtil.pair(t, i));
      i += 1;
    }
    return pairs;
  }

  /**
   * Compares two strings by length first, then character by character.
   *
   * @param a The first string to be compared
   * @param b The second string to be compared
   * @return an integer containing the comparison order of two strings
   */
  public static final int compareStrings(String a, String b) {
    // Length decides first, so "zz" sorts before "aaa" because 2 - 3 = -1.
    int n = a.length() - b.length();
    if (n != 0) return n;

    if (a.length() > 0) {
      for (int i = 0; i < a.length(); i++) {
        // For equal lengths, the first differing char decides by its code value: "ab" against "ac"
        // gives 'b' - 'c' = -1.
        int diff = a.charAt(i) - b.charAt(i);
        if (diff != 0) return diff;
      }
    }
    return 0;
  }

  /**
   * Sorts the given list with an insertion sort algorithm.
   */
  public static <T> void insertionSort(List<T> list, Comparator<? super T> comparator) {
    // Each pass takes element i and shifts larger elements one slot right; the strict < 0 test
    // stops at equal elements, so equal items keep their order.
    for (int i = 1; i < list.size(); i++) {
      T key = list.get(i);

      int j;
      for (j = i - 1; j >= 0 && (comparator.compare(key, list.get(j)) < 0); j--) {
        list.set(j + 1, list.get(j));
      }
      list.set(j + 1, key);
    }
  }

  /**
   * Skips nulls and appends a separator after each kept element, then trims the last one: with ",
   * " and [a, null, b] the buffer "a, b, " becomes "a, b". A null collection gives null; an empty
   * or all-null one gives "".
   */
  public static <T> String join(Collection<T> list, String separator) {
    if (list == null) {
      return null;
    }
    StringBuilder buf = new StringBuilder();
    for (T o : list) {
      if (o != null) {
        buf.append(o.toString());
        buf.append(separator);
      }
    }
    if (buf.length() > 0) {
      buf.setLength(buf.length() - separator.length());
    }
    return buf.toString();
  }

  /**
   * Uses the same trailing-separator trim as the collection form, but converts every element with
   * no null check.
   */
  public static String join(Object[] strings, String separator) {
    StringBuilder buf = new StringBuilder();
    for (Object s : strings) {
      buf.append(s.toString());
      buf.append(separator);
    }
    if (buf.length() > 0) {
      buf.setLength(buf.length() - separator.length());
    }
    return buf.toString();
  }

  /**
   * Maps null and "" to null; a whitespace-only string is kept.
   */
  public static String nullIfEmpty(String string) {
    return TextUtils.isEmpty(string) ? null : string;
  }

  /**
   * Collects each remaining match as a Point with x at the start and y at the exclusive end; the
   * matcher stays advanced, so a later call finds nothing until it is reset.
   */
  public static ArrayList<Point> matchRanges(Matcher m) {
    ArrayList<Point> ranges = new ArrayList<>();
    while (m.find()) {
      ranges.add(new Point(m.start(), m.end()));
    }
    return ranges;
  }

  /**
   * Goes through isBlank, so whitespace-only strings also become "".
   */
  public static String emptyIfNull(String s) {
    return isBlank(s) ? "" : s;
  }

  /**
   * trim strips leading and trailing characters up to U+0020, so tabs and spaces alone count as
   * blank.
   */
  public static boolean isBlank(String s) {
    return s == null || s.trim().isEmpty();
  }

  /**
   * Deletes every character outside ASCII 0-9, so "a1b2-3" gives "123"; the pattern is compiled on
   * each call.
   */
  public static String digitsOnly(String s) {
    return Pattern.compile("[^0-9]").matcher(s).replaceAll("").toString();
  }

  /**
   * Counts equal pairs across both lists, so duplicates multiply: [x, x] against [x, x, x] gives
   * 6.
   */
  public static <T> int countCommon(List<T> list1, List<T> list2) {
    int count = 0;
    for (T t1 : list1) {
      for (T t2 : list2) {
        if (t1.equals(t2)) {
          count ++;
        }
      }
    }
    return count;
  }

  /**
   * View of the longest prefix in which every element passes pred: with x < 3 on [1, 2, 5, 1] it
   * gives [1, 2].
   */
  public static <T> List<T> takeWhile(List<T> list, Func1<T, Boolean> pred) {
    int k = 0;
    while (k < list.size() && pred.call(list.get(k)))
      k ++;
    return list.subList(0, k);
  }

  /**
   * View of the elements before the first one that passes pred; with no match it covers the whole
   * list.
   */
  public static <T> List<T> takeUntil(List<T> list, Func1<T, Boolean> pred) {
    int k = 0;
    while (k < list.size() && !pred.call(list.get(k)))
      k ++;
    return list.subList(0, k);
  }

  /**
   * Each group keeps list order; a null key from groupFn is a valid HashMap key and forms its own
   * group.
   */
  public static <T> HashMap<String, ArrayList<T>> groupBy(List<T> list, Func1<T, String> groupFn) {
    HashMap<String, ArrayList<T>> out = new HashMap<>();
    for (T t : list) {
      String key = groupFn.call(t);
      ArrayList<T> group = out.get(key);
      if (group == null) {
        group = new ArrayList<>();
        out.put(key, group);
      }
      group.add(t);
    }
    return out;
  }

  /**
   * For seven elements and chunkSize 3, each pass copies slices 0-3, 3-6 and 6-7; the loop then
   * ends because 3 × 3 = 9 is not below 7. chunkSize must be positive.
   */
  public static <T> java.util.ArrayList<List<T>> chunk(List<T> list, int chunkSize) {
    java.util.ArrayList<List<T>> chunks = new ArrayList<>();
    while (chunks.size() * chunkSize < list.size()) {
      chunks.add(new ArrayList<>(list.subList(chunks.size() * chunkSize,
          Math.min((chunks.size() + 1) * chunkSize, list.size()))));
    }
    return chunks;
  }

  /**
   * Concatenates the lists that f returns, in element order; f must not return null.
   */
  public static <T, V> List<V> flatMap(List<T> list, Func1<T, List<V>> f) {
    final ArrayList<V> newList = new ArrayList<>();
    for (T item : list) {
      newList.addAll(f.call(item));
    }
    return newList;
  }

  public static <T> List<T> flatten(List<List<T>> lists) {
    final ArrayList<T> newList = new ArrayList<>();
    for (List<T> list : lists) {
      newList.addAll(list);
    }
    return newList;
  }

  public static <T> List<T> concat(List<T>... lists) {
    final ArrayList<T> newList = new ArrayList<>();
    for (List<T> e : lists) {
      newList.addAll(e);
    }
    return newList;
  }

  /**
   * Lowercases only the first character and returns a String; null or empty input comes back
   * unchanged.
   */
  public static CharSequence decapitalize(CharSequence s) {
    if (TextUtils.isEmpty(s)) return s;

    return "" + Character.toLowerCase(s.charAt(0)) + s.subSequence(1, s.length());
  }

  /**
   * Gives 0 to numElems - 1; zero or a negative count gives an empty list.
   */
  public static List<Integer> range(int numElems) {
    List<Integer> list = new ArrayList<>();
    for (int i = 0; i < numElems; i++) {
      list.add(i);
    }
    return list;
  }

  public static <T> void accept(T item, Action1<T> fn) {
    fn.call(item);
  }

  /**
   * dropSuffix("report.txt", 4) keeps 10 - 4 = 6 characters, "report"; a count past the length
   * gives "".
   */
  public static String dropSuffix(String string, int numChars) {
    return string.substring(0, Math.max(0, string.length() - numChars));
  }

  /**
   * The start is clamped to the length, so a count past it gives "".
   */
  public static String dropPrefix(String string, int numChars) {
    return string.substring(Math.min(numChars, string.length()), string.length());
  }

  public static String removePrefix(String string, String prefix) {
    return string.startsWith(prefix) ? dropPrefix(string, prefix.length()) : string;
  }

  /**
   * Throws on an empty list, where lastOrNull returns null.
   */
  public static <T> T lastElement(List<T> list) {
    return list.get(list.size() - 1);
  }

  public static <T> T lastOrNull(List<T> list) {
    return list.isEmpty() ? null : list.get(list.size() - 1);
  }

  /**
   * Mutates and returns a itself; an element repeated in b is added once, because later contains
   * checks see the earlier addition.
   */
  public static <T> List<T> addMissing(List<T> a, List<T> b) {
    for (T bi : b) {
      if (!a.contains(bi)) {
        a.add(bi);
      }
    }
    return a;
  }

  /**
   * Walks b from its end and inserts each missing element at index 0, so the block keeps b's
   * order: a = [c], b = [a, b] gives [a, b, c].
   */
  public static <T> List<T> prependMissing(List<T> a, List<T> b) {
    for (int i = b.size() - 1; i >= 0; i--) {
      if (!a.contains(b.get(i))) {
        a.add(0, b.get(i));
      }
    }
    return a;
  }

  /**
   * x is typed T, so remove(Object) is chosen and only the first equal element goes, even for
   * Integer lists; xs itself is unchanged.
   */
  public static <T> List<T> without(List<T> xs, T x) {
    ArrayList<T> dup = new ArrayList<>(xs);
    dup.remove(x);
    return dup;
  }

  public static <T> List<T> with(List<T> xs, T x) {
    ArrayList<T> dup = new ArrayList<>(xs);
    dup.add(x);
    return dup;
  }

  /**
   * New HashSet presized for x and ys; neither argument is modified.
   */
  public static <T> Set<T> plus(Set<T> x, T ... ys) {
    Set<T> s = new HashSet<>(x.size() + ys.length);
    s.addAll(x);
    s.addAll(Arrays.asList(ys));
    return s;
  }

  /**
   * Calls equals on each slot, so the array must hold no null before a match.
   */
  public static int indexOfElement(Object[] arr, Object item) {
    for (int i = 0; i < arr.length; i++) {
      if (arr[i].equals(item)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Int sum that wraps on overflow; a null element fails on unboxing.
   */
  public static int sumInts(List<Integer> list) {
    int sum = 0;
    for (Integer i : list) {
      sum += i;
    }
    return sum;
  }

  @SafeVarargs public static <T> List<T> plus(List<T> x, List<T> ... ys) {
    List<T> copy = new ArrayList<>(x);
    for (List<T> y : ys) {
      copy.addAll(y);
    }
    return copy;
  }

  /**
   * A stored null counts as absent, so createFn runs again and its value replaces the null.
   */
  public static <A, T> T getOrCreate(HashMap<A, T> m, A key, Func0<T> createFn) {
    T v = m.get(key);
    if (v != null) {
      return v;
    } else {
      v = createFn.call();
      m.put(key, v);
      return v;
    }
  }

  /**
   * Adds an element of a once per equal element of b, so duplicates multiply as in countCommon;
   * order follows a.
   */
  public static <T> java.util.List<T> intersect(java.util.List<T> a, java.util.List<T> b) {
    java.util.List<T> c = new java.util.ArrayList<>();
    for (T ai : a) {
      for (T bi : b) {
        if (ai.equals(bi)) {
          c.add(ai);
        }
      }
    }
    return c;
  }

  /**
   * Sizes the result from the summed lengths, then copies back to back: [1, 2] and [3] give [1, 2,
   * 3].
   */
  public static byte[] concatBytes(byte[] ... arrs) {
    int total = 0;
    for (int i = 0; i < arrs.length; i++) {
      total += arrs[i].length;
    }

    byte[] combined = new byte[total];
    int j = 0;
    for (int i = 0; i < arrs.length; i++) {
      for (int k = 0; k < arrs[i].length; k++) {
        combined[j++] = arrs[i][k];
      }
    }
    return combined;
  }

  public static byte[] packBits(boolean ... bits) {
    // One byte per eight flags, rounded up: 9 flags need (9 + 7) / 8 = 2 bytes.
    byte[] packed = new byte[(bits.length + 7) / 8];
    for (int i = 0; i < bits.length; i++) {
      // Flag i goes into byte i / 8, filling from the high bit: flag 0 sets 0x80, flag 7 sets
      // 0x01, flag 8 sets 0x80 of the second byte.
      packed[i / 8] |= (bits[i] ? 1 : 0) << 7 - (i % 8);
    }
    return packed;
  }

  /**
   * Keeps elements of list that others lacks, in list order and with duplicates.
   */
  public static <E> List<E> subtract(Collection<E> list, Collection<E> others) {
    final ArrayList<E> newList = new ArrayList<>();
    for (E element : list) {
      if (!others.contains(element))
        newList.add(element);
    }
    return newList;
  }

  /**
   * Groups keep list order, but groupFn runs in HashMap iteration order, and null results from
   * groupFn are dropped.
   */
  public static <T, K, R> ArrayList<R> groupMap(List<? extends T> list, Func1<? super T, K> keyFn, Func2<K, List<T>, R> groupFn) {
    HashMap<K, List<T>> out = new HashMap<>(list.size());
    for (T t : list) {
      K key = keyFn.call(t);
      List group = out.get(key);
      if (group == null) {
        group = new ArrayList(list.size());
        out.put(key, group);
      }
      group.add(t);
    }

    ArrayList<R> newList = new ArrayList<>(out.size());
    for (Map.Entry<K, List<T>> entry : out.entrySet()) {
      R value = groupFn.call(entry.getKey(), entry.getValue());
      if (value != null) {
        newList.add(value);
      }
    }
    return newList;
  }

  /**
   * A null mapFn appends the elements through String.valueOf; with [1, 2] and "-" the buffer
   * "1-2-" loses its last separator to give "1-2".
   */
  public static <E> String joinMapped(Collection<E> collection, Func1<E, String> mapFn, String separator) {
    if (collection == null) {
      return null;
    }
    if (collection.isEmpty()) {
      return "";
    }
    // need this to avoid null ptr exceptions
    if (separator == null) separator = "";

    final StringBuilder buf = new StringBuilder();
    final boolean mapped = mapFn != null;
    for (final E element : collection) {
      if (mapped) buf.append(mapFn.call(element));
      else buf.append(element);
      buf.append(separator);
    }

    return buf.substring(0, buf.length() - separator.length());
  }

  public static boolean isNullOrEmpty(Collection collection) {
    return collection == null || collection.isEmpty();
  }

  /** A new mutable list of the given elements. */
  @SafeVarargs public static <T> ArrayList<T> seq(T ... elements) {
    return new ArrayList<>(Arrays.asList(elements));
  }

  /** A (label, value) pair, as menus and dialogs list their entries. */
  public static <T, E> Pair<T, E> item(T first, E second) {
    return pair(first, second);
  }

  public static <T, E> Pair<T, E> newPair(T first, E second) {
    return pair(first, second);
  }

  /** A new mutable list holding the array's elements; null gives an empty list. */
  public static <T> ArrayList<T> toList(T[] array) {
    return array == null ? new ArrayList<T>() : new ArrayList<>(Arrays.asList(array));
  }

  public static <T> ArrayList<T> arrayToList(T[] array) {
    return toList(array);
  }

  public static <T> ArrayList<T> newMutableList(T[] array) {
    return toList(array);
  }

  public static <T, E> ArrayList<E> mapList(Collection<T> list, Func1<T, E> apply) {
    return map(list, apply);
  }

  public static <T, E> ArrayList<E> mapToList(Collection<T> list, Func1<T, E> apply) {
    return map(list, apply);
  }

  public static <T> long sumOf(Iterable<T> items, Func1<T, Long> valueFn) {
    return sumLong(items, valueFn);
  }

  /** Sorts the list in place; the sort is stable. */
  public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
    Collections.sort(list, comparator);
  }
}
