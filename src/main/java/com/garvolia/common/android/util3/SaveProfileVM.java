/*
 * Holds a tag together with a collection of items in final fields; size delegates to the
 * collection.
 */
package com.garvolia.common.android.util3;

import java.util.Collection;

public class SaveProfileVM<Tag, E> {
  public final Tag tag;
  public final Collection<? extends E> items;

  public SaveProfileVM(Tag tag, Collection<? extends E> items) {
    this.tag = tag;
    this.items = items;
  }

  public int size() {
    return items.size();
  }
}
