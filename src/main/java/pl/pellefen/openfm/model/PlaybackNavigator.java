/*
 * Computes the next, previous or a random channel position for playback, walking groups in the
 * group cache's order and, within each group, its channel list. Each next or previous call first
 * blocks until both the channel repository and the group cache have loaded, then skips groups that
 * have no channels. Both directions wrap around: past the last channel of a group into the first
 * channel of the following group, and from the last group back to the first.
 */
package pl.pellefen.openfm.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Class which is capable of seeking for next/previous channels on the groups
 * list
 * 
 */
public final class PlaybackNavigator {

    private final ChannelCache groupRepository;
    private final ChannelRepository channelRepository;

    /**
     * Both repositories are required, so a null argument fails here rather than on the first
     * navigation call.
     */
    public PlaybackNavigator(final ChannelCache groupRepository, final ChannelRepository channelRepository) {
        super();

        if (groupRepository == null) {
            throw new IllegalArgumentException("groupRepository cannot be null");
        }

        if (channelRepository == null) {
            throw new IllegalArgumentException("channelRepository cannot be null");
        }

        this.groupRepository = groupRepository;
        this.channelRepository = channelRepository;
    }

    /**
     * Both waits happen first, so calling this on the main thread blocks it until loading has
     * finished.
     */
    private List getPlayableGroups() {
        channelRepository.waitUntilLoaded();
        groupRepository.awaitLoaded();
        final List<ChannelGroup> result;
        {
            final List<ChannelGroup> toProcess = groupRepository.getItems();
            result = new ArrayList<ChannelGroup>(toProcess.size());

            for (final ChannelGroup g : toProcess) {
                final List<Channel> channels = g.getChannels();
                if (!channels.isEmpty()) {
                    result.add(g);
                }
            }
        }
        return result;
    }


    /**
     * Linear search by group id; returns -1 when the group is absent.
     */
    private static int indexOfGroup(List<ChannelGroup> groups, long group_id) {
        int result = -1;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getId() == group_id) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Matches on the channel's id, not its server id; returns -1 when the channel is absent.
     */
    private static int indexOfChannel(final List<Channel> channels, long channel_id) {
        int result = -1;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId() == channel_id) {
                result = i;
                break;
            }
        }
        return result;
    }

    public ChannelPosition getNextPosition(final ChannelPosition current) {
        final List<ChannelGroup> groups = getPlayableGroups();

        long currentGroup = current.getGroupId();
        long currentChannel = current.getChannelId();

        ChannelPosition result = current;
        int prevGroupIndex = indexOfGroup(groups, currentGroup);
        // An unknown group makes the scan start at the first playable group.
        if (prevGroupIndex == -1) {
            prevGroupIndex = 0;
        }

        // Scans the groups starting from the current one and wrapping with modulo until one
        // contains the channel id; if no group matches, or there are no groups, the current
        // position is returned unchanged.
        for (int i = 0; i < groups.size(); i++) {
            ChannelGroup nextGroup = groups.get((prevGroupIndex + i) % groups.size());
            final List<Channel> nextGroupChannels = nextGroup.getChannels();
            final int currentIndex = indexOfChannel(nextGroupChannels, currentChannel);
            if (currentIndex < 0)
                continue;

            int nextChannelIndex;
            // At the last channel of its group, moves to index 0 of the following group; e.g. with
            // groups A and B, the last channel of A leads to B's first, and the last channel of B
            // wraps back to A's first.
            if (currentIndex == nextGroupChannels.size() - 1) {
                nextGroup = groups.get(((prevGroupIndex + i + 1) % groups.size()));
                nextChannelIndex = 0;
            }
            else {
                nextChannelIndex = currentIndex + 1;
            }
            Channel channel = nextGroup.getChannels().get(nextChannelIndex);
            result = new ChannelPosition(nextGroup.getId(), channel.getId());
            break;
        }
        return result;
    }

    public ChannelPosition getPreviousPosition(final ChannelPosition current) {
        final List<ChannelGroup> groups = getPlayableGroups();

        long currentGroup = current.getGroupId();
        long currentChannel = current.getChannelId();

        ChannelPosition result = current;
        int prevGroupIndex = indexOfGroup(groups, currentGroup);
        if (prevGroupIndex == -1) {
            prevGroupIndex = 0;
        }

        // i counts down from size to 1, so (prevGroupIndex + i) % size visits the current group
        // first (i = size) and then moves backwards through the list.
        for (int i = groups.size(); i > 0; i--) {
            ChannelGroup prevGroup = groups.get(((prevGroupIndex + i) % groups.size()));
            final List<Channel> prevGroupChannels = prevGroup.getChannels();
            final int currentIndex = indexOfChannel(prevGroupChannels, currentChannel);
            if (currentIndex < 0)
                continue;
            int nextChannelIndex;
            // At the first channel, steps to the last channel of the preceding group; e.g. with 3
            // groups, current index 0 and i = 3, (0+3-1)%3 = 2, so it wraps to the last group.
            if (currentIndex == 0) {
                prevGroup = groups.get(((prevGroupIndex + i - 1) % groups.size()));
                final List<Channel> channels = prevGroup.getChannels();
                nextChannelIndex = channels.size() - 1;
            }
            else {
                nextChannelIndex = currentIndex - 1;
            }
            Channel channel = prevGroup.getChannels().get(nextChannelIndex);
            result = new ChannelPosition(prevGroup.getId(), channel.getId());
            break;
        }
        return result;
    }

    /**
     * Picks from all loaded channels rather than only playable groups, and does not wait for the
     * group cache; returns null when no channels are loaded.
     */
    public ChannelPosition getRandomPosition() {
        channelRepository.waitUntilLoaded();
        final List<Channel> channelRepo = channelRepository.getItems();
        ChannelPosition result;
        if (channelRepo.isEmpty()) {
            result = null;
        }
        else {
            Random r = new Random(System.currentTimeMillis());
            final Channel channel = channelRepo.get(r.nextInt(channelRepo.size()));
            result = new ChannelPosition(channel.getGroupId(), channel.getId());
        }
        return result;
    }

}
