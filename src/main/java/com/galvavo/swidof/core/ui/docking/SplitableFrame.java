/*
 * Dockable panel that holds a content area below an optional title bar and can be dragged onto
 * another frame to dock beside it. Each instance is added to a static list, which the drop logic
 * walks. While dragging, mouseDragged finds the frame under the cursor and its nearest edge and
 * has the workspace glass pane highlight it. On release outside the frame's own area, the frame
 * detaches from its SplitPanel, and the first listed frame whose bounds contain the point accepts
 * it in performDrop by calling addSplit on its split parent. The frame must sit in a SplitPanel
 * before addSplit, removeSplit or the id and position getters are used.
 */
package com.galvavo.swidof.core.ui.docking;

import com.galvavo.swidof.core.ui.event.DropEvent;
import com.galvavo.swidof.core.ui.event.IDropListener;
import com.galvavo.swidof.core.ui.event.IInternalWindowCloseListener;
import com.galvavo.swidof.core.ui.event.InternalWindowCloseEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JPanel;

public class SplitableFrame extends JPanel implements ISplitPart, IDropListener, MouseListener, MouseMotionListener
{
	// relative component positions
	public final static int LEFT = 101;
	public final static int TOP = 102;
	public final static int RIGHT = 103;
	public final static int BOTTOM = 104;


	// id
	private int id = 0;
	/**
	 * Frame ids start at 10001, apart from the 20001 range used by SplitPanel, and setId keeps
	 * them within 10001 to 19999.
	 */
	private static int nextId = 10001;

    private SplitableFrameTitlebar titlebar = null;
	private Vector<IInternalWindowCloseListener> internalWindowCloseListeners =
		new Vector<IInternalWindowCloseListener>();
	
	private SplitPanel splitParent = null;
	private Container contentPane = new Container();


	// board implementation
	private static Vector<SplitableFrame> allFrames = new Vector<SplitableFrame>();
	/**
	 * Starts true, so a release before any enter or exit event counts as inside and starts no
	 * drop.
	 */
	private boolean mouseInside = true; // yes, this is not really correct ...


	public SplitableFrame()
	{
		this(null);
	}

	/**
	 * A null title leaves the frame without a title bar; content always sits in the center.
	 */
	public SplitableFrame(String title)
	{
		this.id = nextId++;

		setLayout(new BorderLayout());

		if(title != null) {	
			titlebar = new SplitableFrameTitlebar(this, title);
			add(titlebar, BorderLayout.NORTH);
		}

		add(contentPane, BorderLayout.CENTER);

		addMouseListener(this);
		addMouseMotionListener(this);

		// board implementation
		allFrames.add(this);
	}


	/**
	 * Adds a title bar when a title arrives and none exists, removes it for a null title, and
	 * otherwise just updates the text.
	 */
	public void setTitle(String title)
	{
		SplitableFrame sf = this;

		if( sf.titlebar == null && title != null) {
			sf.titlebar = new SplitableFrameTitlebar(sf, title);
			sf.add(sf.titlebar, BorderLayout.NORTH);
		}

		if( sf.titlebar != null && title == null) {
			sf.remove( sf.titlebar );
			sf.titlebar = null;
		}

		if(title != null)
			sf.titlebar.setTitle(title);
		else if(sf.titlebar != null) sf.titlebar.setTitle("");

		sf.validate();
	}


	public SplitPanel getSplitParent() {
		return splitParent;
	}

	public void setSplitParent(SplitPanel sp) {
		splitParent = sp;
	}

	public Container getContentPane()
	{
		return contentPane;
	}

	public void setTitlebar(SplitableFrameTitlebar titlebar)
	{
		if(this.titlebar != null) {
			remove( this.titlebar );
			this.titlebar = null;
		}

		this.titlebar = titlebar;
		add( this.titlebar , BorderLayout.NORTH);
		validate();
	}


	/**
	 * Both addSplit forms and removeSplit delegate to the split parent, which stays null until the
	 * frame is placed in a SplitPanel.
	 */
	public void addSplit(Component compToAdd, int pos, int dividerLocation)
	{
		splitParent.addSplit(this, compToAdd, pos, dividerLocation);
	}
	
	public void addSplit(Component compToAdd, int pos, double dividerRatio)
	{
		splitParent.addSplit(this, compToAdd, pos, dividerRatio);
	}
	
	public void removeSplit() {
		splitParent.removeSplit(this);
	}




	public void addInternalWindowCloseListener(IInternalWindowCloseListener listener) {
		this.internalWindowCloseListeners.add(listener);
	}

	public void removeInternalWindowCloseListener(IInternalWindowCloseListener listener) {
		this.internalWindowCloseListeners.remove(listener);
	}

	/**
	 * Listeners are called in registration order.
	 */
	public void fireInternalWindowCloseEvent(InternalWindowCloseEvent event)
	{
		for(int i=0; i<internalWindowCloseListeners.size(); i++ )
		{
			IInternalWindowCloseListener listener =
				internalWindowCloseListeners.get(i);
			listener.performWindowClosed(event);
		}
	}

	public void mouseClicked(MouseEvent e) { }
	public void mouseEntered(MouseEvent e) { mouseInside = true; }
	public void mouseExited(MouseEvent e) { mouseInside = false; }
	public void mousePressed(MouseEvent e) { };
	/**
	 * The highlight is cleared on every release. A drop only follows when the pointer has left the
	 * frame. The frame is removed from its current panel before the drop so it can be reinserted
	 * elsewhere. The event position is made a screen position by adding the frame's screen
	 * location.
	 */
	public void mouseReleased(MouseEvent e)
	{
		WorkspaceManager.getInstance().getGlassPane().repaintIt(null, null);

		if(this.mouseInside == true) return;

		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		
		this.removeSplit();
		
		notifyDrop(this, e.getX() +  this.getLocationOnScreen().x,
				  e.getY() +  this.getLocationOnScreen().y);
	}

	/**
	 * Offers the drop to registered frames in list order and stops at the first that accepts, so
	 * where frames overlap on screen the earliest created one wins.
	 */
	private static void notifyDrop(SplitableFrame drag, int xOnScreen, int yOnScreen)
	{
		for(int i=0; i<allFrames.size(); i++) {
			SplitableFrame sfi = allFrames.elementAt(i);
			if(sfi.performDrop(new DropEvent(drag, xOnScreen, yOnScreen))) // returns true when dropping was done
				break;
		}
	}

	/**
	 * Dragging over the frame itself yields FULL; over another frame, that frame's nearest edge.
	 * Nothing is drawn when no frame is under the cursor.
	 */
	public void mouseDragged(MouseEvent e)
	{
		int xOnScreen = e.getX() +  this.getLocationOnScreen().x;
		int yOnScreen = e.getY() +  this.getLocationOnScreen().y;

		SplitableFrame sf = WorkspaceManager.getInstance().getInternalSplitableFrameUnderMouse(xOnScreen, yOnScreen);
		if(sf == null) return;

		int edge = SplitPanel.FULL;  
		if(sf.equals(this)) edge = SplitPanel.FULL;
		else edge = findEdge( sf, xOnScreen, yOnScreen);

		WorkspaceManager.getInstance().getGlassPane().repaintIt(sf, edge);
	} // mouseDragged

	public void mouseMoved(MouseEvent e) { } // mouseMoved




	/**
	 * Picks the edge nearest the point, with ties going to the earlier of LEFT, TOP, RIGHT, BOTTOM
	 * because the comparison is strict. Example: in a 200 by 100 frame, point (150, 20) gives
	 * distances 150, 20, 50, 80, so TOP.
	 */
	private static int findEdge(SplitableFrame sf, int xOnScreen, int yOnScreen)
	{
		Point location = sf.getLocationOnScreen();
		int x = xOnScreen - location.x;
		int y = yOnScreen - location.y;

		int[] distances = new int[4];
		distances[0] = x;
		distances[1] = y;
		distances[2] = sf.getWidth() - x;
		distances[3] = sf.getHeight() - y;

		int[] edges = new int[4];
		edges[0] = LEFT;
		edges[1] = TOP;
		edges[2] = RIGHT;
		edges[3] = BOTTOM;

		int indexOfShortestDistance = 0;
		for(int i=0; i<3; i++) {
			if(distances[ i + 1 ] < distances[indexOfShortestDistance]) indexOfShortestDistance = i + 1;
		}
		return edges[indexOfShortestDistance];
	}

	/**
	 * Returns false when the frame is not showing, since getLocationOnScreen then throws, or when
	 * the point lies outside its bounds, edges counted as inside. Otherwise the dropped frame
	 * docks at the nearest edge.
	 */
	public boolean performDrop(DropEvent event)
	{
		int xOnScreen = event.getXOnScreen();
		int yOnScreen = event.getYOnScreen();

		Point location = null;
		try
		{
			location = this.getLocationOnScreen();
		}
		catch (IllegalComponentStateException e)
		{
			return false;
		}

		if(xOnScreen >= location.x && yOnScreen >= location.y
		   && xOnScreen <= location.x + this.getWidth() && yOnScreen <= location.y + this.getHeight())
		{
			int position = findEdge(this, xOnScreen, yOnScreen);

			// For LEFT or TOP the dropped frame is normally the first child, so 0.33 gives it
			// about a third of the space; for RIGHT or BOTTOM it is the second child, so the
			// larger ratio again leaves it about a third.
			double dividerRatio = 0.33;
			if(position == RIGHT || position == BOTTOM) dividerRatio = 0.6699999999999999; 
			
			addSplit(event.getInternalSplitableFrame(), position, dividerRatio);
			return true;
		} // if
		return false;
	} // performDrop





	public int getId() {
		return id;
	}

	public void setId(int id) {
		if(id <= 10000 || id >= 20000)
			throw new RuntimeException("Parameter id must be in the range 10001 to 19999");
		this.id = id;
	}

	/**
	 * Requires a split parent; unlike SplitPanel there is no 0 fallback here.
	 */
	public int getParentId() {
		return this.getSplitParent().getId();
	}

	public int getPos() {
		return this.getSplitParent().getPos(this);
	}


}
