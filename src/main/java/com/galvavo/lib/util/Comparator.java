package com.galvavo.lib.util;

/**
 * A comparison function, which imposes a <i>total ordering</i> on some
 * collection of objects.  Comparators can be passed to a sort method (such
 * as <tt>Collections.sort</tt> or <tt>Arrays.sort</tt>) to allow precise
 * control over the sort order.  Comparators can also be used to control the
 * order of certain data structures (such as <i>sorted sets</i> or
 * <i>sorted maps</i>), or to provide an ordering for collections* of objects
 * that don't have a <i>natural ordering</i>.<p>
 *
 * The ordering imposed by a comparator <tt>c</tt> on a set of elements
 * <tt>S</tt> is said to be <i>consistent with equals</i> if and only if
 * <tt>c.compare(e1, e2)==0</tt> has the same boolean value as
 * <tt>e1.equals(e2)</tt> for every <tt>e1</tt> and <tt>e2</tt> in <tt>S</tt>.<p>
 *
 * Caution should be exercised when using a comparator capable of imposing an
 * ordering <i>inconsistent with equals</i> to order a sorted set (or sorted
 * map).  Suppose a sorted set (or sorted map) with an explicit comparator
 * <tt>c</tt> is used with elements (or keys) drawn from a set <tt>S</tt>.
 * If the ordering imposed by <tt>c</tt> on <tt>S</tt> is inconsistent with
 * equals, the sorted set (or sorted map) will behave "strangely."  In
 * particular the sorted set (or sorted map) will violate the general contract
 * for set (or map), which is defined in terms of equals.<p>
 *
 * For example, suppose one adds two elements <tt>a</tt> and <tt>b</tt> such
 * that <tt>(a.equals(b) && c.compare(a, b) != 0)</tt>
 * to an empty <tt>TreeSet</tt> with comparator <tt>c</tt>.
 * The second <tt>add</tt> operation will return
 * true (and the size of the tree set will increase) because <tt>a</tt> and
 * <tt>b</tt> are not equivalent from the tree set's perspective, even though
 * this is contrary to the specification of the
 * <tt>Set.add</tt> method.<p>
 *
 * Note: It is generally a better idea to use an ordered collection class
 * (such as <tt>TreeSet</tt> or <tt>TreeMap</tt>) with objects that implement
 * <tt>Comparable</tt>, rather than using such an ordered collection
 * class in conjunction with an explicit comparator.  The object-based
 * approach keeps the comparison logic with the object whose order is being
 * represented, which seems more natural and OO-like.   It also makes it much
 * easier to maintain consistency with equals.  Finally, it guarantees that
 * different ordered collections can be combined, because they'll all be
 * playing by the same rules.
 */

public interface Comparator
{
  /**
   * Compares its two arguments for order.  Returns a negative integer,
   * zero, or a positive integer as the first argument is less than, equal
   * to, or greater than the second.<p>
   *
   * In the foregoing description, the notation
   * <tt>sgn(</tt><i>expression</i><tt>)</tt> designates the mathematical
   * <i>signum</i> function, which is defined to return one of <tt>-1</tt>,
   * <tt>0</tt>, or <tt>1</tt> according to whether the value of
   * <i>expression</i> is negative, zero or positive.  The implementer must
   * ensure that <tt>sgn(compare(x, y)) ==
   * -sgn(compare(y, x))</tt> for all <tt>x</tt> and <tt>y</tt>  (This
   * implies that <tt>compare(x, y)</tt> must throw an exception if and only
   * if <tt>compare(y, x)</tt> throws an exception.)<p>
   *
   * The implementer must also ensure that the relation is transitive:
   * <tt>((compare(x, y)>0) && (compare(y, z)>0))</tt> implies
   * <tt>compare(x, z)>0</tt>.<p>
   *
   * Finally, the implementer must ensure that <tt>compare(x, y)==0</tt>
   * implies that <tt>sgn(compare(x, z))==sgn(compare(y, z))</tt> for all
   * <tt>z</tt>.<p>
   *
   * Note: It is generally the case, but <i>not</> strictly required that
   * <tt>(compare(x, y)==0) == (x.equals(y))</tt>.  Generally speaking, any
   * comparator that violates this condition should clearly indicate this
   * fact.  The recommended language is "Note: this comparator imposes orderings
   * that are inconsistent with equals."
   *
   * @param o1 the first object to be compared.
   * @param o2 the second object to be compared.
   * @return a negative integer, zero, or a positive integer as the
   * 	       first argument is less than, equal to, or greater than the
   *	       second.
   * @throws ClassCastException the arguments' types prevent them from
   * 	       being compared by this comparator.
   */
  int compare(Object o1, Object o2);

  /**
   * Indicates whether some other object is &quot;equal to&quot; this
   * Comparator.  This method must obey the general contract of
   * <tt>Object.equals(Object)</tt>.  Additionally, this method can
   * return <tt>true</tt> <i>only</i> if the specified Object is also
   * a comparator and it imposes the same ordering as this comparator.
   * Thus,
   * <code>comp1.equals(comp2)</code> implies that <tt>sgn(comp1.compare(o1,
   * o2))==sgn(comp2.compare(o1, o2))</tt> for every object reference
   * <tt>o1</tt> and <tt>o2</tt>.<p>
   *
   * Note that it is <i>always</i> safe <i>not</i> to override
   * <tt>Object.equals(Object)</tt>.  However, overriding this method may,
   * in some cases, improve performance by allowing programs to determine
   * that two distinct Comparators impose the same order.
   *
   * @param obj the reference object with which to compare.
   * @return <code>true</code> only if the specified object is also
   *         a comparator and it imposes the same ordering as this
   *         comparator.
   * @see java.lang.Object#equals(java.lang.Object)
   * @see java.lang.Object#hashCode()
   */
  boolean equals(Object obj);
}
