/*
 * Immutable channel group record (id, name, expanded flag) whose channel list is fetched on demand
 * from a repository set after construction.
 */
package pl.pellefen.openfm.model;

import java.util.List;

public class ChannelGroup implements Identifiable {

	private final long id;
	private final String name;
	private final boolean expanded;
	/**
	 * Null until setStore, so getChannels throws NullPointerException if called earlier.
	 */
	private ChannelRepository store;


	public ChannelGroup(long id, String name, boolean expanded) {
		this.id = id;
		this.name = name;
		this.expanded = expanded;
	}


	public List<Channel> getChannels() {
		// Queries the repository on each call; nothing is cached here.
		return getStore().getChannelsForGroup(this);
	}


	@Override
	public long getId() {
		return id;
	}


	public String getName() {
		return name;
	}


	public boolean isExpanded() {
		return expanded;
	}


	public ChannelRepository getStore() {
		return store;
	}


	public void setStore(ChannelRepository store) {
		this.store = store;
	}
}
