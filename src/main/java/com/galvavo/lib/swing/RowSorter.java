package com.galvavo.lib.swing;

public class RowSorter { }
