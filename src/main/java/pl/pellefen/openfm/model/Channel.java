/*
 * Model of one radio channel, built by ChannelRepository from provider rows. Two channels are
 * equal when both id and server id match, and hashCode uses the same pair. Program lookups go to
 * the attached schedule cache, so setStreamInfo must be called before getPrograms,
 * getCurrentProgram or getNextProgram. The package-private favourite and recommended-priority
 * accessors drive the repository's pseudo-groups.
 */
package pl.pellefen.openfm.model;

import java.util.List;

public class Channel implements Identifiable {

	/**
	 * Sentinel channel with negative id and server id, a null name and no schedule cache attached.
	 */
	public static final Channel PLACEHOLDER = new Channel(-2, -2, 0, null, 0, false, 0);

	private final long id;
	private final int serverId;
	private final long groupId;
	private String name;
	private final long logoDate;

	private boolean favourite = false;
	private int recommendedPrio = 0;

	private ScheduleCache streamInfo;

	Channel(long id, int serverId, long groupId, String name, long logoDate, boolean favourite, int recommendedPrio) {
		this.id = id;
		this.serverId = serverId;
		this.groupId = groupId;
		this.name = name;
		this.logoDate = logoDate;
		this.favourite = favourite;
		this.recommendedPrio = recommendedPrio;
	}

	public ScheduleCache getStreamInfo() {
		return streamInfo;
	}

	public void setStreamInfo(ScheduleCache streamInfo) {
		this.streamInfo = streamInfo;
	}

	public String getName() {
		return name;
	}

	public long getLogoDate() {
		return logoDate;
	}

	@Override
	public long getId() {
		return id;
	}

	public int getServerId() {
		return serverId;
	}

	public long getGroupId() {
		return groupId;
	}

	boolean isFavourite() {
		return favourite;
	}

	int getRecommendedPrio() {
		return recommendedPrio;
	}

	/**
	 * Passes this channel, the reference time and the maximum count straight to findUpcoming on
	 * the schedule cache.
	 */
	public List getPrograms(long by_mills, int limit) {
		return getStreamInfo().findUpcoming(this, by_mills, limit);
	}

	/**
	 * Asks for one entry and returns it only when exactly one came back; a null or empty list
	 * gives null.
	 */
	public SongEntry getCurrentProgram(long time_now) {
		final List programs = getPrograms(time_now, 1);
		SongEntry program = null;
		if (programs != null && programs.size() == 1) {
			program = (SongEntry) programs.get(0);
		}
		return program;
	}

	/**
	 * Asks for two entries, where index 0 is the current program and index 1 the next; with fewer
	 * than two results the answer is null.
	 */
	public SongEntry getNextProgram(long time_now) {
		final List programs = getPrograms(time_now, 2);
		SongEntry program = null;
		if (programs != null && programs.size() > 1) {
			program = (SongEntry) programs.get(1);
		}
		return program;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		final Channel other = (Channel) obj;
		if (id != other.id)
			return false;
		if (serverId != other.serverId)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XOR of its halves, then mixes in the server id; e.g.
		// id 5 and serverId 3 give 31*5+3 = 158.
		return 31 * (int) (id ^ (id >>> 32)) + serverId;
	}

}
