package com.galvavo.lib.swing;

/**
 * Marker for classes working with table filters
 * 
 */
public interface FilterConstants
{
}
