/*
 * Mutable three-value holder with public fields, value-based equality and hashing, and a static
 * factory.
 */
package com.garvolia.common.android.util3;

public class Triple<A, B, C> {
  public A first;
  public B second;
  public C third;

  public Triple(A first, B second, C third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  public static <A, B, C> Triple<A, B, C> of(A a, B b, C c) {
    return new Triple<>(a, b, c);
  }

  @Override public int hashCode() {
    int firstHash = (first != null ? first.hashCode() : 0);
    int secondHash = (second != null ? second.hashCode() : 0);
    int thirdHash = (third != null ? third.hashCode() : 0);
    // Shifts the first and third hashes in opposite directions; Triple.of(1, 2, 3) gives 0 ^ 2 ^ 6
    // = 4. Changing a public field after the triple is stored in a hash set or map changes its
    // hash.
    return (firstHash >> 1) ^ secondHash ^ (thirdHash << 1);
  }

  @Override public boolean equals(Object o) {
    if (!(o instanceof Triple)) return false;
    Triple that = (Triple)o;

    // The identity test makes two nulls equal; otherwise equals is called on this side's value,
    // which must then be non-null.
    if (first != that.first && (first == null || !first.equals(that.first)))
      return false;
    if (second != that.second && (second == null || !second.equals(that.second)))
      return false;
    if (third != that.third && (third == null || !third.equals(that.third)))
      return false;
    return true;
  }

  @Override public String toString() {
    return "(" + first + ", " + second + "," + third + " )";
  }
}
