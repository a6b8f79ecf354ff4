package com.galvavo.swidof.core.ui.docking;

public interface ISplitPart
{
	public void setSplitParent(SplitPanel parent);

	public int getId();
	public int getParentId();
	public int getPos();
	public int getWidth();
	public int getHeight();
}
