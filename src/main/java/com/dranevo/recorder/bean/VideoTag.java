/*
 * Holds one tag record: ids, sort positions, a reference count, an icon and a name, with a getter
 * and setter per field. The capitalized field names stand as given, and the accessors follow them.
 * Only the name shows when the tag is turned into a string.
 */
package com.dranevo.recorder.bean;

import java.io.Serializable;

public class VideoTag implements Serializable{
	private int CatagorySortId;
	private int ParentTagId;
	private int RecommenderSortId;
	private int RefrenceCount;
	private String TagIcon;
	private int TagId;
	private String TagName;

	public int getCatagorySortId() {
		return CatagorySortId;
	}

	public int getParentTagId() {
		return ParentTagId;
	}

	public int getRecommenderSortId() {
		return RecommenderSortId;
	}

	public int getRefrenceCount() {
		return RefrenceCount;
	}

	public String getTagIcon() {
		return TagIcon;
	}

	public int getTagId() {
		return TagId;
	}

	public String getTagName() {
		return TagName;
	}

	public void setCatagorySortId(int CatagorySortId) {
		this.CatagorySortId = CatagorySortId;
	}

	public void setParentTagId(int ParentTagId) {
		this.ParentTagId = ParentTagId;
	}

	public void setRecommenderSortId(int RecommenderSortId) {
		this.RecommenderSortId = RecommenderSortId;
	}

	public void setRefrenceCount(int RefrenceCount) {
		this.RefrenceCount = RefrenceCount;
	}

	public void setTagIcon(String TagIcon) {
		this.TagIcon = TagIcon;
	}

	public void setTagId(int TagId) {
		this.TagId = TagId;
	}

	public void setTagName(String TagName) {
		this.TagName = TagName;
	}

	/**
	 * Returns just the tag name, so adapters that call toString show the name; it is null until
	 * setTagName is called.
	 */
	@Override
	public String toString() {
		return TagName;
	}
}
