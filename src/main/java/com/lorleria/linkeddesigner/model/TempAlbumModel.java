/*
 * Mutable record describing an album: business id, cover URL, description, name, tags, an int
 * state and the ids of the items it groups. Fields start as null or 0, and setters store the given
 * references without copying. A list passed to setItemIds or setTags therefore stays shared with
 * the caller.
 */
package com.lorleria.linkeddesigner.model;

import java.util.ArrayList;

public class TempAlbumModel {
	private String businessId;
	private String coverUrl;
	private String description;
	private ArrayList<String> itemIds;
	private String name;
	/**
	 * Raw int; no state values are defined or checked here.
	 */
	private int state;
	private ArrayList<String> tags;

	public String getBusinessId() {
		return businessId;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<String> getItemIds() {
		return itemIds;
	}

	public String getName() {
		return name;
	}

	public int getState() {
		return state;
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setItemIds(ArrayList<String> itemIds) {
		this.itemIds = itemIds;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}

}
