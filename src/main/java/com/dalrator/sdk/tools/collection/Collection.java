package com.dalrator.sdk.tools.collection;

/**
 * One collected value of the user (a "收集项"), as read from and written to the collection
 * endpoints: which collection it belongs to and its place in it, its label, type, value and status,
 * the operation ("read"/"write") and the server's timestamp.
 */
public class Collection {

	private String operation;
	private String collection;
	private int collectionIndex;
	private String label;
	private String type;
	private String value;
	private int status;
	private String timestamp;

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getCollection() {
		return collection;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public int getCollectionIndex() {
		return collectionIndex;
	}

	public void setCollectionIndex(int collectionIndex) {
		this.collectionIndex = collectionIndex;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
