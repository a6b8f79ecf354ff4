package com.galvavo.swidof.core.ui.docking;

import com.galvavo.swidof.core.ui.GlassPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * This manager is responsible for creating
 * the splittable frames and holding references
 * to them.
 */
public class WorkspaceManager
{	
	
	// containers
	private JPanel workspacePanel;
    private SplitPanel rootSplitPanel;
	private SplitableFrame rootFrame = null;
	
	/**
	 * position relative to existing split-part
	 */
	public static final int LEFT = 101;
	public static final int TOP = 102;
	public static final int RIGHT = 103;
	public static final int BOTTOM = 104;
	
	private static final Logger logger = Logger.getLogger(WorkspaceManager.class.getName());
	
	//object
	private GlassPane glassPane;
	private JRootPane rootPane;
	private Component component;
	
	//one instance per index
	private static WorkspaceManager[] instances = new WorkspaceManager[6];
	
	private Hashtable splitParts = new Hashtable();

	
	private WorkspaceManager(JRootPane rootPane)
	{
		workspacePanel = new JPanel();
		this.rootPane = rootPane;
		//set the glass pane
		glassPane = new GlassPane();
		rootPane.setGlassPane(glassPane);
		glassPane.setVisible(false);
		
		//root frame of the workspace
		rootFrame = new SplitableFrame();		
	}	
	
	public static WorkspaceManager create(JRootPane rootPane)
	{
	    return create(rootPane, 0);
	}
	
	public static WorkspaceManager create(JRootPane rootPane, int index)
	{
	    if(instances[index] != null )
	    {
	        logger.fine("WorkspaceManger created twice!");
	    }
	    else
	    {
	    	instances[index] = new WorkspaceManager(rootPane);
	        /*
	         * the workspace initially contains the root
	         * frame as left/top part of the root split panel.
	         */
			instances[index].rootSplitPanel = new SplitPanel(null, 1,  instances[index].rootFrame, null);
			instances[index].rootSplitPanel.setBackground(Color.CYAN);
			
			
			instances[index].workspacePanel.setLayout(new BorderLayout());
			instances[index].workspacePanel.add(instances[index].rootSplitPanel, BorderLayout.CENTER);
	    }
	    
	    return instances[index];
	}
	
	
	/**
	 * Returns the instance with index 0.
	 * 
	 * @return the manager.
	 */
	public static WorkspaceManager getInstance()
	{
		return getInstance(0);
	}
	
	/**
	 * Get a specific instance by an index.
	 * 
	 * @param index the index.
	 * @return the manager.
	 */
	public static WorkspaceManager getInstance(int index)
	{
		if(instances[index] != null)
		{
			return instances[index];
		}
		else
		{
			throw new RuntimeException("WorkspaceManager with index " + index + " is not initializied! Call WorkspaceManager#create(..) first!" );
		}
	}

	/**
	 * This method gives access to
	 * the root-frame of this 
	 * workspace.
	 * 
	 * @return the root frame
	 */
	public SplitableFrame getRootSplitableFrame()
	{
	    return rootFrame;
	}
	/**
	 * Returns the glass pane of this workspace.
	 * 
	 * @return the glass pane
	 */
	public GlassPane getGlassPane()
	{
		return glassPane;
	}

	public void setGlassPane(Component contentPane)
	{
		this.glassPane = (GlassPane)contentPane;
		rootPane.setGlassPane(contentPane);
	}

	/**
	 * checks whether the screen coordinates lie
	 * within the given frame
	 * 
	 * @param sf
	 * @param x
	 * @param y
	 * @return
	 */
	private static boolean isPointInFrame(SplitableFrame sf, int x, int y)
	{
		Point p = sf.getLocationOnScreen();
		if( (x>=p.x && y >= p.y) && (x<=p.x+sf.getWidth() && y <= p.y+sf.getHeight()) )
			return true;
		return false;
	}
	
	private SplitableFrame findFrameAt(SplitPanel sp, int x, int y)
	{
		SplitableFrame retVal = null;
		
		if(sp.getLeftOrTopComp() != null )
		{
			if(sp.getLeftOrTopComp() instanceof SplitableFrame)
			{
				SplitableFrame sf = (SplitableFrame)sp.getLeftOrTopComp();
				if(isPointInFrame(sf, x, y) )
					retVal = sf;
			}
			else
			{
				retVal = findFrameAt((SplitPanel)sp.getLeftOrTopComp(), x, y);
			}
		}

		if(retVal == null && sp.getRightOrBottomComp() != null )
		{
			if(sp.getRightOrBottomComp() instanceof SplitableFrame)
			{
				SplitableFrame sf = (SplitableFrame)sp.getRightOrBottomComp();
				if(isPointInFrame(sf, x, y) )
					retVal = sf;
			}
			else
			{
				retVal = findFrameAt((SplitPanel)sp.getRightOrBottomComp(), x, y);
			}
		}
		
		return retVal;
	}
	
	/**
	 * returns the splittable frame which is 
	 * located at coordinates x/y on the screen.
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public SplitableFrame getInternalSplitableFrameUnderMouse(int x, int y)
	{
		//split panel contains the (x|y)
		SplitableFrame sf = findFrameAt(rootSplitPanel, x, y);
		
		return sf;
	}
	
	
	/**
	 * This is the workspace component you will add
	 * to your frame.
	 * 
	 * @return the workspace
	 */
	public Component getWorkspace()
	{
		return workspacePanel;
	}
	
	/**
	 * collect all infos from the "grid" branch
	 * @param sp
	 * @param list
	 * @return
	 */
	private ArrayList collectSplitPartInfos(SplitPanel sp, ArrayList list)
	{
	    if(sp.getLeftOrTopComp() != null)
	    {	        
	        if(sp.getLeftOrTopComp() instanceof SplitableFrame)
	        {
	            SplitableFrame top = (SplitableFrame)sp.getLeftOrTopComp();
	            list.add(new SplitPartInfos(top.getId(), top.getParentId(), top.getPos(), top.getWidth(), top.getHeight()));
	        }
	        else
	        {
	            SplitPanel top = (SplitPanel)sp.getLeftOrTopComp();
	            list.add(new SplitPartInfos(top.getId(), top.getParentId(), top.getPos(), top.getWidth(), top.getHeight()));
	            list = collectSplitPartInfos((SplitPanel)sp.getLeftOrTopComp(), list);
	        }
	    }
	    
	    if(sp.getRightOrBottomComp() != null)
	    {	        
	        if(sp.getRightOrBottomComp() instanceof SplitableFrame)
	        {
	            SplitableFrame bot = (SplitableFrame)sp.getRightOrBottomComp();
	            list.add(new SplitPartInfos(bot.getId(), bot.getParentId(), bot.getPos(), bot.getWidth(), bot.getHeight()));
	        }
	        else
	        {
	            SplitPanel bot = (SplitPanel)sp.getRightOrBottomComp();
	            list.add(new SplitPartInfos(bot.getId(), bot.getParentId(), bot.getPos(), bot.getWidth(), bot.getHeight()));
	            list = collectSplitPartInfos(bot, list);
	        }
	    }
	    
	    return list;
	}	    
	
	/**
	 * search through the tree containing the split panels recursively to extract
	 * each panels dimension and position
	 * 
	 * @return the info about the splittable frames.
	 */
	public SplitPartInfos[] getSplitableFrameInfos()
	{
	    ArrayList list = new ArrayList();
	    list = collectSplitPartInfos(rootSplitPanel, list);
	    SplitPartInfos spi;

	    for(int i = list.size() -1 ; i>=0; i--)
	    {
	        spi = (SplitPartInfos)list.get(i);
	        if(spi.getId() > 20000 )
	            list.remove(i);
	    }
	    
	    // sorted by id
	    SplitPartInfos[] sorted = (SplitPartInfos[])list.toArray(new SplitPartInfos[0]);
	    Arrays.sort(sorted, new IdComparator(this));
	    return sorted;
	}
	
	
	
	/**
	 * This is a heavy weight function, it will remove
	 * all existing structure data and
	 * restore the root-frame. This is used to 
	 * clear a pre-existing panel before its
	 * data is restored.
	 * 
	 */
	public void clear()
	{
	    int rootId = rootSplitPanel.getId();
	    workspacePanel.remove(rootSplitPanel);
	    rootSplitPanel = new SplitPanel(null, 1,  this.rootFrame, null);
	    rootSplitPanel.setId(rootId);

		workspacePanel.add(rootSplitPanel, BorderLayout.CENTER);
		workspacePanel.validate();
	}
	
	
	
	/**
	 * restore the splittable frames by rebuilding
	 * the tree of split panels
	 */
	public void restore(SplitPartInfos[] sfiArr)
	{
	    clear();
	    
	    SplitableFrame actFrame = rootFrame;
	    int position = rootFrame.getPos();
	    
	    for(SplitPartInfos sfi: sfiArr)
	    {
	        if(sfi.getId() < 20000 )
	        {
		        if(sfi.getId() > 10001 )
		        {
		            //get the split part by id
		        	com.galvavo.swidof.core.ui.docking.ISplitPart sf = (com.galvavo.swidof.core.ui.docking.ISplitPart)splitParts.get(sfi.getId());
		            int posTmp = position;
		            
		            //opposite of the stored position
				switch (position) {
				case LEFT:
					posTmp = RIGHT;
					break;
				case RIGHT:
					posTmp = LEFT;
					break;
				case TOP:
					posTmp = BOTTOM;
					break;
				case BOTTOM:
					posTmp = TOP;
					break;
				}

		            int offset = 0;
		            switch(posTmp)
		            {
		            case LEFT:
		                offset = sfi.getWidth() + 3;
		                break;
		                
		            case RIGHT:
		                offset = actFrame.getWidth() - sfi.getWidth() - 6 - 1;
		                break;
		                
		            case BOTTOM:
		                offset = actFrame.getHeight() - sfi.getHeight() - 9;
		                break;
		                
		            case TOP:
		                offset = sfi.getHeight() + 3;
		                break;
		            }
		            actFrame.addSplit((Component)sf, posTmp, offset);
		            actFrame = (SplitableFrame)sf;
		        }
		        position = sfi.getPos();
	        }
	    }
            rootSplitPanel.validate();
	}	
	
	public void addSplit(Component comp) {
		splitParts.put(((com.galvavo.swidof.core.ui.docking.ISplitPart)comp).getId(), (com.galvavo.swidof.core.ui.docking.ISplitPart)comp);
	}

	public void removeSplit(Component component) {
	}
}
