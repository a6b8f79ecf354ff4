package com.galvavo.lib.util;

public class Arrays
{
  private Arrays()
  {
  }

  /**
   * Sorts the specified array of objects into ascending order, according to
   * the <i>natural comparison method</i> of its elements.  All elements in
   * the array must implement the com.galvavo.lib.lang.Comparable interface.
   * Furthermore, all elements in the array must be <i>mutually comparable</i>
   * (that is, there must be no two elements <tt>e1</tt> and <tt>e2</tt> in
   * the array such that <tt>e1.compareTo(e2)</tt> throws a
   * ClassCastException).<p>
   *
   * This sort is guaranteed to be <i>stable</i>:  equal elements will
   * not be reordered as a result of the sort.<p>
   *
   * The sorting algorithm is a modified mergesort (in which the merge is
   * omitted if the highest element in the low sublist is less than the
   * lowest element in the high sublist).  This algorithm offers guaranteed
   * n*log(n) performance, and can approach linear performance on nearly
   * sorted lists.
   *
   * @param a the array to be sorted.
   * @throws ClassCastException array contains elements that are not mutually
   *         comparable (for example,  strings and integers).
   */
  public static void sort(Object[] a)
  {
    Object aux[] = a.clone();
    mergeSort(aux, a, 0, a.length, 0);
  }

  /**
   * Src is the src arrays and dest is the destination array; index n
   * inclusive to index q exclusive is to be sorted.
   */
  private static void mergeSort(Object src[],  Object dest[],
                                final int n, final int q, final int off)
  {
    int length = q - n;

    // Insertion sort on smallest arrays
    if (length < 7)
    {
      for (int i = n; i < q; i++)
      {
        for (int j = i; j > n && ((com.galvavo.lib.lang.Comparable)dest[j - 1]).compareTo((com.galvavo.lib.lang.Comparable)dest[j]) > 0; j--)
        {
          Object t = dest[j];
          dest[j] = dest[j - 1];
          dest[j - 1] = t;
        }
      }
      return;
    }

    // Recursively sort halves of dest into src
    int destLow = n;
    int destHigh = q;
    int low = n + off;
    int high = q + off;
    int mid = (low + high) >> 1;
    mergeSort(dest, src, low, mid, -off);
    mergeSort(dest, src, mid, high, -off);

    // If list is already sorted, just copy from src to dest.  This is an
    //  optimization that results in faster sorts for nearly sorted lists.
    if (((com.galvavo.lib.lang.Comparable)src[mid-1]).compareTo((com.galvavo.lib.lang.Comparable)src[mid]) <= 0)
    {
      System.arraycopy(src, low, dest, destLow, length);
      return;
    }

    // Merge sorted halves (now in src) into dest
    for(int i = destLow, p = low, q2 = mid; i < destHigh; i++)
    {
      if (q2 >= high || p < mid && ((com.galvavo.lib.lang.Comparable)src[p]).compareTo(src[q2]) <= 0)
        dest[i] = src[p++];
      else
        dest[i] = src[q2++];
    }
  }
}
