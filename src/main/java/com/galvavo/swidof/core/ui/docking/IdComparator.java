package com.galvavo.swidof.core.ui.docking;

import java.util.Comparator;

/**
 * This Comparator is used to sort the
 * split part infos by id.
 * 
 * @see WorkspaceManager#getSplitableFrameInfos()
 */
final class IdComparator implements Comparator
{
	IdComparator(WorkspaceManager manager)
	{
	}

	@Override
	public final int compare(Object s1, Object s2)
	{
	    SplitPartInfos sfi1 = (SplitPartInfos)s1;
	    SplitPartInfos sfi2 = (SplitPartInfos)s2;
	    
		return sfi1.getId() - sfi2.getId();
	}
}
