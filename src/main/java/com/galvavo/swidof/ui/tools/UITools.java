package com.galvavo.swidof.ui.tools;

public class UITools
{
}
