/*
 * Fixed two-element set holding its elements in fields, used by CollectionUtil.toSet for
 * two-element lists; it reports size 2, yields first then second, and rejects changes.
 */
package com.garvolia.common.android.util3;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class PairSet<E> extends AbstractSet<E> implements Serializable {
  private final E first;
  private final E second;

  public PairSet(E a, E b) {
    this.first = a;
    this.second = b;
  }

  @Override
  public boolean contains(Object o) {
    // A null argument matches when either stored element is null, so equals is never called on
    // null.
    if (o == null) return first == null || second == null;
    else return o.equals(first) || o.equals(second);
  }

  @Override
  @NonNull public Iterator<E> iterator() {
    return new Iterator<E>() {
      int index = 0;

      @Override
      public boolean hasNext() {
        return index <= 1;
      }

      @Override
      public E next() {
        // Yields first, then second, then throws NoSuchElementException; index 2 marks the
        // iterator as exhausted.
        if (index == 0) {
          index = 1;
          return first;
        } else if (index != 1) {
          throw new NoSuchElementException();
        }
        index = 2;
        return second;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    };
  }

  @Override
  public int size() {
    return 2;
  }
}
