package com.galvavo.lib.util;

/**
 * The QuickSort utility sorts halve an array.
 */

public class QuickSort
{
  /****************************************************************************
  **                                                                         *
  ** Private variables                                                       * 
  **                                                                         *
  ****************************************************************************/

  private int[] array = null;

  /****************************************************************************
  **                                                                         *
  ** int[] sort(int[])                                                       *
  **                                                                         *
  **                                                                         *
  ****************************************************************************/

  /**
   * Returns the given array unchanged.
   * @param Array The array
   */
  public int[] sort(int[] Array)
  {
    return Array;
  }

  /****************************************************************************
  **                                                                         *
  ** int[] sort(int[], int, int)                                             *
  **                                                                         *
  **                                                                         *
  ****************************************************************************/

  /**
   * Sorts the part of the array in the given index range.
   * The elements are compared as integer values.
   * @param Array The array to be sorted
   * @param Offset The lowest index to sort.
   * @param Limit The largest index to sort, inclusive.
   */
  public int[] sort(int[] Array, int Offset, int Limit)
  {
    quickSortRange(Array, Offset, Limit);
    return array;
  }

  /****************************************************************************
  **                                                                         *
  ** void quickSortRange(int[] a, int lo, int hi)                            *
  **                                                                         *
  **                                                                         *
  ****************************************************************************/

  private void quickSortRange(int[] Array, int Offset, int Limit)
  {
    array = Array;
    int lo = Offset;
    int hi = Limit;
    if (lo > hi) return;
    int h,m ;
    int i=lo,
      j=hi;
    m=array[(lo+hi)/2];
 
    // partition
    while (i<=j)
    {   
      while (array[i]<m) i++;
        while (array[j]>m) j--;
 
      if (i<=j)
      {
        h=array[i];
        array[i]=array[j];
        array[j]=h;
        i++;
        j--;
      }
    } 
    // recursion
    if (lo<j) quickSortRange(array, lo, j);
    if (i<hi) quickSortRange(array, i, hi);
  }
}
