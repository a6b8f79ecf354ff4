/*
 * Builds the docking layout as a binary tree of split panes, whose leaves are SplitableFrame
 * instances and whose inner nodes are nested SplitPanels. Each panel mirrors its two children in
 * its own leftOrTop and rightOrBottom fields and makes itself their split parent, so frames can
 * later ask their panel to add or remove neighbours. addSplit fills an empty slot. When both slots
 * are taken, it wraps the target frame and the new component in a child SplitPanel. removeSplit
 * clears a frame's slot and then asks the parent panel to collapse the now half-empty child into
 * its survivor.
 */
package com.galvavo.swidof.core.ui.docking;


import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class SplitPanel extends JSplitPane implements ISplitPart
{
	/**
	 * These values equal JSplitPane's own HORIZONTAL_SPLIT and VERTICAL_SPLIT, so they can be
	 * passed straight to setOrientation and compared with getOrientation.
	 */
	public final static int HORIZONTAL_SPLIT = 1;
	public final static int VERTICAL_SPLIT = 0;

	// relative component positions
	public final static int LEFT = 101;
	public final static int TOP = 102;
	public final static int RIGHT = 103;
	public final static int BOTTOM = 104;
	/**
	 * FULL marks a drag over the frame's own area rather than an edge; addSplitInternal matches
	 * none of its position branches for it.
	 */
	public final static int FULL = 105;

	/**
	 * Divider thickness in pixels for panels showing two parts; a size of 0 hides the divider
	 * while a panel holds a single component.
	 */
	public final static int DEFAULT_SIZE_DIVIDER = 6;


	// id
	private int id = nextId++;
	/**
	 * Shared counter for automatic ids; panels take ids from 20001 upward, the range setId also
	 * enforces, while frames use 10001 to 19999.
	 */
	private static int nextId = 20001;

	// relationships
	private SplitPanel parentPanel = null;


    /**
     * Mirror of the Swing left/top child, kept in step by setLeftOrTopComp; null means the slot is
     * empty.
     */
    private Component leftOrTop = null;
	private Component rightOrBottom = null;


	/**
	 * Passing -1 selects the single-component form, with the divider hidden and no location set.
	 */
	public SplitPanel(SplitPanel parentPanel, int orientation, Component leftOrTop, Component rightOrBottom) {
		this( parentPanel, orientation, leftOrTop, rightOrBottom, -1 );
	}

	/**
	 * Both children, when given, must implement ISplitPart and get this panel as their split
	 * parent. A non-negative dividerLocation is applied in pixels and shows the divider; a
	 * negative one hides it. Of the constructors, only this one registers the panel itself with
	 * WorkspaceManager.
	 */
	public SplitPanel(SplitPanel parentPanel, int orientation, Component leftOrTop, Component rightOrBottom, int dividerLocation)
	{
		super(orientation, leftOrTop, rightOrBottom);

		this.parentPanel = parentPanel;
		setMinimumSize(new Dimension(0,0));

		if(leftOrTop != null)
		{
			setLeftOrTopComp(leftOrTop);
			if(leftOrTop instanceof ISplitPart) {
				((ISplitPart)leftOrTop).setSplitParent(this);
			} else throw new IllegalArgumentException("Component compLeftOrTop must implement ISplitPart!");

		} // if

		if(rightOrBottom != null)
		{
			setRightOrBottomComp(rightOrBottom);
			if(rightOrBottom instanceof ISplitPart) {
				((ISplitPart)rightOrBottom).setSplitParent(this);
			} else throw new IllegalArgumentException("Component compRightOrBottom must implement ISplitPart!");
		} // if

		if(dividerLocation >= 0)
		{
			setDividerLocation( dividerLocation );
			setDividerSize( DEFAULT_SIZE_DIVIDER );
		}
		else setDividerSize(0);

		setOneTouchExpandable(true);

		// add split panel to the workspace manager
		WorkspaceManager.getInstance().addSplit(this);

	}

	
	/**
	 * Same setup as the pixel constructor, but the divider is given as a fraction of the pane's
	 * size; for example 0.33 puts it a third of the way across.
	 */
	public SplitPanel(SplitPanel parentPanel, int orientation, Component leftOrTop, Component rightOrBottom, double dividerRatio)
	{
		super(orientation, leftOrTop, rightOrBottom);

		this.parentPanel = parentPanel;
		setMinimumSize(new Dimension(0,0));

		if(leftOrTop != null)
		{
			setLeftOrTopComp(leftOrTop);
			if(leftOrTop instanceof ISplitPart) {
				((ISplitPart)leftOrTop).setSplitParent(this);
			} else throw new IllegalArgumentException("Component compLeftOrTop must implement ISplitPart!");

		} // if

		if(rightOrBottom != null)
		{
			setRightOrBottomComp(rightOrBottom);
			if(rightOrBottom instanceof ISplitPart) {
				((ISplitPart)rightOrBottom).setSplitParent(this);
			} else throw new IllegalArgumentException("Component compRightOrBottom must implement ISplitPart!");
		}

		validate();
		if(dividerRatio >= 0) {
			setDividerSize( DEFAULT_SIZE_DIVIDER );
			try {
				// The ratio is handed to a DividerLocationSetter on the Swing event queue instead
				// of being applied here; any exception from queuing is ignored.
				SwingUtilities.invokeLater(new DividerLocationSetter(this, dividerRatio));	
			} catch (Exception e) { }
		}
		else setDividerSize(0);

		setOneTouchExpandable(true);
	}

	/**
	 * LEFT and RIGHT need a side-by-side split; any other position, including TOP and BOTTOM,
	 * gives a stacked split. Orientation is only changed when it differs.
	 */
	private void updateOrientation(int pos)
	{
		int orientation = HORIZONTAL_SPLIT;
		if(pos == LEFT || pos == RIGHT) {
			orientation = HORIZONTAL_SPLIT;
		} else orientation = VERTICAL_SPLIT;

		// change split orientation if necessary
		if(orientation != getOrientation()) setOrientation(orientation);
	}

	public void addSplit(SplitableFrame splitableFrame, Component comp, int pos, int dividerLocation)
	{
		addSplitInternal(splitableFrame, comp, pos, Integer.valueOf(dividerLocation), null);
	}
	
	public void addSplit(SplitableFrame splitableFrame, Component comp, int pos, double dividerRatio)
	{
		addSplitInternal(splitableFrame, comp, pos, null, Double.valueOf(dividerRatio));
	}

	/**
	 * Places comp next to splitableFrame at pos; exactly one of dividerLocation and dividerRatio
	 * is non-null and decides how the divider is set. For LEFT/TOP an empty left slot takes comp;
	 * otherwise an empty right slot receives the old left child and comp goes left; with both
	 * slots full, splitableFrame's slot is replaced by a new child panel holding comp and
	 * splitableFrame. Example: panel A|B, drop C left of B gives A|(C|B). RIGHT/BOTTOM mirror
	 * this.
	 */
	private void addSplitInternal(SplitableFrame splitableFrame, Component comp, int pos, Integer dividerLocation, Double dividerRatio)
	{
		// remember divider location
		int currDivider = getDividerLocation();

		// added is true only when a nested panel was created; then this panel's previous divider
		// is restored so the rest of the layout keeps its place, otherwise the requested divider
		// value applies to this panel.
		boolean added = false;
		if(pos == LEFT || pos == TOP)
		{
			if(getLeftOrTopComp() == null)
			{
				updateOrientation(pos);
				setLeftOrTopComp(comp);
			}
			else if(getRightOrBottomComp() == null)
			{
				updateOrientation(pos);
				Component compTmp = getLeftOrTopComp();
				setLeftOrTopComp(comp);
				setRightOrBottomComp(compTmp);
			}
			else
			{
				// create new separate split pane
				boolean splitableFrameIsInLeftOrTop = splitableFrame.equals( getLeftOrTopComp() );
				int orientation = HORIZONTAL_SPLIT;
				if (pos == LEFT) orientation = HORIZONTAL_SPLIT;
				else orientation = VERTICAL_SPLIT;

				SplitPanel sp = null;
				// The nested panel gets the requested divider, so in A|(C|B) the ratio or pixel
				// value governs the C/B split.
				if(dividerLocation != null)
					sp = new SplitPanel(this, orientation, comp, splitableFrame, dividerLocation.intValue());
				else sp = new SplitPanel(this, orientation, comp, splitableFrame, dividerRatio.doubleValue());

				// The nested panel takes over whichever slot splitableFrame held, and setting it
				// there makes this panel its split parent.
				if(splitableFrameIsInLeftOrTop) {
					setLeftOrTopComp(sp);
				}
				else setRightOrBottomComp(sp);
				added = true;
			}
		} // if
		else if(pos == RIGHT || pos == BOTTOM)
		{
			if(getRightOrBottomComp() == null)
			{
				updateOrientation(pos);
				setRightOrBottomComp(comp);
			}
			else if(getLeftOrTopComp() == null)
			{
				updateOrientation(pos);
				Component compTmp = getRightOrBottomComp();
				setRightOrBottomComp(comp);
				setLeftOrTopComp(compTmp);
			}
			else
			{
				// create new separate split pane
				boolean splitableFrameIsInLeftOrTop = splitableFrame.equals( getLeftOrTopComp() );
				int orientation = HORIZONTAL_SPLIT;
				if (pos == RIGHT) orientation = HORIZONTAL_SPLIT;
				else orientation = VERTICAL_SPLIT;

				SplitPanel sp = null;
				if(dividerLocation != null)
					sp = new SplitPanel(this, orientation, splitableFrame, comp, dividerLocation.intValue());
				else sp = new SplitPanel(this, orientation, splitableFrame, comp, dividerRatio.doubleValue());

				if(splitableFrameIsInLeftOrTop) {
					setLeftOrTopComp(sp);
				}
				else setRightOrBottomComp(sp);

				added = true;
			}
		} // else if 
		
		// The divider is made visible after each add.
		setDividerSize( DEFAULT_SIZE_DIVIDER );

		// remember divider location
		if(added)
			setDividerLocation(currDivider);
		else
		{
			if(dividerLocation != null)
				setDividerLocation( dividerLocation.intValue() );
			else setDividerLocation( dividerRatio.doubleValue() );
		}

		validate();
	} // addSplit


	/**
	 * For a frame: unregister it, clear and remove its slot, then let the parent panel collapse
	 * this panel; at the root only the divider is hidden. For a child SplitPanel, as reached from
	 * that step: its remaining child, left if present else right, takes over the child panel's
	 * slot and the divider stays where it was. Example: O holds A|P and P holds B|C; removing C
	 * empties P's right slot, and O then puts B where P was.
	 */
	public void removeSplit(Component compToRemove)
	{
		// remove component from manager
		WorkspaceManager.getInstance().removeSplit(compToRemove);

		if(compToRemove instanceof SplitableFrame) 
		{
			// determine required references
			SplitableFrame splitableFrameToRemove;
			if(compToRemove instanceof SplitableFrame) splitableFrameToRemove = (SplitableFrame)compToRemove;
			else throw new IllegalArgumentException("compToRemove must be an instance of InternalSplitableFrame");

			SplitPanel sp = this;
			if( splitableFrameToRemove.equals(sp.getLeftOrTopComp()) ) {
				sp.setLeftOrTopComp(null);
			}
			else sp.setRightOrBottomComp(null);

			// remove component from this split panel
			super.remove(splitableFrameToRemove);

			if(sp.parentPanel != null) sp.parentPanel.removeSplit(sp);
			else sp.setDividerSize(0);
		}
		else
		{
			SplitPanel sp = this;
			SplitPanel spToRemove = (SplitPanel)compToRemove;

			Component componentTmp = spToRemove.getLeftOrTopComp();
			if(componentTmp == null) componentTmp = spToRemove.getRightOrBottomComp();

			int currDivider = sp.getDividerLocation();

			boolean splitableFrameToRemoveIsInLeftOrTop = spToRemove.equals( sp.getLeftOrTopComp() );
			if(splitableFrameToRemoveIsInLeftOrTop) {
				sp.setLeftOrTopComp(componentTmp);
			}
			else sp.setRightOrBottomComp(componentTmp);

			sp.setDividerLocation(currDivider);
		}

		// update the graphical vision
		validate();
	}

	public void setSplitParent(SplitPanel parent) {
		this.parentPanel = parent;
	}


	public Component getLeftOrTopComp(){
		return leftOrTop;
	}

	public Component getRightOrBottomComp(){
		return rightOrBottom;
	}


	/**
	 * The JSplitPane setters are routed through the tracked versions so the mirror fields and
	 * split parent links stay in step whichever setter is used.
	 */
	public void setLeftComponent(Component component) {
		setLeftOrTopComp(component);
	}

	public void setTopComponent(Component component) {
		setLeftOrTopComp(component);
	}

	public void setRightComponent(Component component) {
		setRightOrBottomComp(component);
	}

	public void setBottomComponent(Component component) {
		setRightOrBottomComp(component);
	}


	/**
	 * Components must implement ISplitPart or the cast fails. A non-null child gets a zero minimum
	 * size so the divider can move over it freely, takes this panel as split parent and is
	 * registered with WorkspaceManager; null just empties the slot. super.setLeftComponent is
	 * called directly so the override is not re-entered.
	 */
	public void setLeftOrTopComp(Component compLeftOrTop) {

		if(compLeftOrTop != null) {
			compLeftOrTop.setMinimumSize( new Dimension(0,0) );
			((ISplitPart)compLeftOrTop).setSplitParent(this);
			WorkspaceManager.getInstance().addSplit(compLeftOrTop);
		}
		super.setLeftComponent(compLeftOrTop);
		this.leftOrTop = compLeftOrTop;
	}

	public void setRightOrBottomComp(Component compRightOrBottom) {


		if(compRightOrBottom != null) {
			compRightOrBottom.setMinimumSize( new Dimension(0,0) );
			((ISplitPart)compRightOrBottom).setSplitParent(this);
			WorkspaceManager.getInstance().addSplit(compRightOrBottom);
		}
		super.setRightComponent(compRightOrBottom);
		this.rightOrBottom = compRightOrBottom;
	}





	public int getId() {
		return id;
	}

	/**
	 * Only ids from 20001 to 29999 are accepted; anything else throws.
	 */
	public void setId(int id) {
		if(id <= 20000 || id >= 30000)
			throw new RuntimeException("Parameter id must be in the range 20001 to 29999");
		this.id = id;
	}

	/**
	 * 0 marks the root panel, which has no parent; real panel ids never fall below 20001.
	 */
	public int getParentId() {
		if(parentPanel == null) return 0;
		else return parentPanel.getId();
	}

	/**
	 * Maps a child to LEFT or RIGHT in a side-by-side split and to TOP or BOTTOM in a stacked one;
	 * 0 means the component is not a direct child of this panel.
	 */
	public int getPos(ISplitPart component) {
		if( getLeftOrTopComp() != null && getLeftOrTopComp().equals( component ) ) {
			if(getOrientation() == HORIZONTAL_SPLIT) return LEFT;
			else return TOP;
		}

		if( getRightOrBottomComp() != null && getRightOrBottomComp().equals( component ) ) {
			if(getOrientation() == HORIZONTAL_SPLIT) return RIGHT;
			else return BOTTOM;
		}

		return 0;
	}


	/**
	 * Position of this panel within its parent, or 0 at the root.
	 */
	public int getPos() {
		if(parentPanel == null) return 0;
		return parentPanel.getPos(this);
	}



}
