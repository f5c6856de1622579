/*
 * Group type that ChannelCache builds for id -20, adding favourite edits through the repository;
 * isFavourite reads the channel's own flag instead.
 */
package pl.pellefen.openfm.model;

import java.util.List;

public class SpecialChannel extends ChannelGroup {
	public SpecialChannel(long id, String name, boolean expanded) {
		super(id, name, expanded);
	}


	@Override
	public List<Channel> getChannels() {
		return getStore().getChannelsForGroup(this);
	}


	public void addFavourite(Channel channel) {
		getStore().setFavourite(channel, true);
	}


	public void removeFavourite(Channel channel) {
		getStore().setFavourite(channel, false);
	}


	public boolean isFavourite(Channel channel) {
		return channel.isFavourite();
	}
}
