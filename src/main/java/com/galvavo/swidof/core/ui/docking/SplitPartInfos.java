package com.galvavo.swidof.core.ui.docking;

public class SplitPartInfos
{
	// split part id
	private int id = 0;
	// split parent info
	private int parentId = 0;
	// split position info
	private int pos = 0;
	
	// dimensions
	private int width = 0;
	private int height = 0;


	public SplitPartInfos(int id, int parentId, int pos, int width, int height) {
		this.id = id;
		this.parentId = parentId;
		this.pos = pos;
		this.width = width;
		this.height = height;
	}


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}
	
	public void setParentId(int parentId)
	{
		this.parentId = parentId;
	}
	
	public int getPos() {
		return pos;
	}
	
	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getWidth() {
		return width;
	}
	

	public int getHeight() {
		return height;
	}
}
