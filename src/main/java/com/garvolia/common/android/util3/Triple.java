package com.garvolia.common.android.util3;

public class Triple<A, B, C> {
  public A first;
  public B second;
  public C third;

  public Triple(A v1, B v2, C v3) {
    this.first = v1;
    this.second = v2;
    this.third = v3;
  }

  public static <A, B, C> Triple<A, B, C> of(A a, B b, C c) {
    return new Triple<>(a, b, c);
  }

  @Override public int hashCode() {
    int v1 = (first != null ? first.hashCode() : 0);
    int v2 = (second != null ? second.hashCode() : 0);
    int v3 = (third != null ? third.hashCode() : 0);
    return (v1 >> 1) ^ v2 ^ (v3 << 1);
  }

  @Override public boolean equals(Object o) {
    if (!(o instanceof Triple)) return false;
    Triple that = (Triple)o;

    if (first != that.first && first != null && !first.equals(that.first))
      return false;
    if (second != that.second && second != null && !second.equals(that.second))
      return false;
    if (third != that.third && third != null && !third.equals(that.third))
      return false;
    return true;
  }

  @Override public String toString() {
    return "(" + first + ", " + second + "," + third + " )";
  }
}
