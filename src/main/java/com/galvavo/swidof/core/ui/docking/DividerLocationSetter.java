package com.galvavo.swidof.core.ui.docking;

/**
 * This is a helper class that sets the
 * divider location of a split panel when run.
 */
final class DividerLocationSetter implements Runnable
{
	private double dividerLocation;
	
	private SplitPanel sp;
	
	DividerLocationSetter(SplitPanel sp, double dividerLocation)
	{
		this.sp = sp;
		this.dividerLocation = dividerLocation;
	}
	
	@Override
	public final void run()
	{
		sp.setDividerLocation(dividerLocation);
	}
};
