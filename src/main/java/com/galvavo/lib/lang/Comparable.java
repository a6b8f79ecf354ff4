package com.galvavo.lib.lang;

/**
 * Compare 2 objects, must have a compareTo(Object c) method.
 * @see Interface java.lang.Comparable
 */
public interface Comparable
{
  /**
   * Compare this object against another one.
   * Similar to equals(Object o) but more extended by giving less/equal/greater results
   * If this object has an "order" then c is before (smaller values) or behind (greater values)
   * if it's before a negative number is returned.
   * If it's behind a positive number is returned.
   * If both objects have same order zero is returned.
   * @param c The object to compare this to.
   * @return < 0 if this object is before the other one, > 0 if it's after, 0 if both have same order.
   */
  public int compareTo(Object c);
}
