/*
 * Mutable pair of an int type and a Long parent id. The no-argument constructor leaves type 0 and
 * the parent id null until the setters run.
 */
package com.dalrator.sdk.engine.levelhandler;

public class TypeAndParentId {
	private int type;
	private Long parentId;

	public TypeAndParentId() {	}
	
	public TypeAndParentId(int type, Long parentId) {
		this.type = type;
		this.parentId = parentId;
	}

	public int getType() {
		return type;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}
	
	

}
