/*
 * Presents two sorted inputs as one sorted list, merging only up to the highest index requested so
 * far and caching that merged prefix.
 */
package com.garvolia.common.android.util3;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Lazily merges two lists that are sorted by the same comparator. */
public class SortedMergeList<T> extends AbstractList<T> {
  private final List<T> left;
  private final List<T> right;
  private final Comparator<T> comparator;

  /**
   * The first mergedCount slots of merged are final, and leftPos and rightPos point at the next
   * unread element of each input.
   */
  private final ArrayList<T> merged = new ArrayList<>();
  private int mergedCount = 0;
  private int leftPos = 0;
  private int rightPos = 0;

  public SortedMergeList(List<T> left, List<T> right, Comparator<T> comparator) {
    this.left = left;
    this.right = right;
    this.comparator = comparator;
  }

  @Override
  public int size() {
    return left.size() + right.size();
  }

  @Override
  public T get(int i) {
    if (mergedCount <= i) {
      synchronized (this) {
        // placeholders for access by index
        while (merged.size() <= i) merged.add(null);
        while (mergedCount <= i) {
          if (leftPos >= left.size()) {
            merged.set(mergedCount, right.get(rightPos++));
          } else if (rightPos >= right.size()) {
            merged.set(mergedCount, left.get(leftPos++));
          } else if (comparator.compare(left.get(leftPos), right.get(rightPos)) > 0) {
            merged.set(mergedCount, right.get(rightPos++));
          } else {
            merged.set(mergedCount, left.get(leftPos++));
          }
          mergedCount += 1;
        }
      }
    }
    return merged.get(i);
  }
}
