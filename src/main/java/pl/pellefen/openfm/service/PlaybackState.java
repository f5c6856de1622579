package pl.pellefen.openfm.service;

/**
 * Identifies one connect request. Equality compares channel and retry count, so every new request
 * for the same channel makes older queued messages stale.
 */
final class PlaybackState {
  /**
   * Default: not streaming anything at the moment.
   */
  static final PlaybackState IDLE = new PlaybackState();

  /**
   * Id of the channel to reconnect to.
   */
  final long channelId;

  /**
   * Counts consecutive states created for the same channel.
   */
  private final int retryCount;

  /**
   * Only used for IDLE. Channel 0 is what advanceState treats as stop.
   */
  PlaybackState() {
    this.channelId = 0;
    this.retryCount = 0;
  }

  /**
   * Create a new state based on a new channel and a previous state.
   *
   * @param channelId New channel to connect to.
   * @param state      Previous state to base new state on.
   */
  public PlaybackState(long channelId, PlaybackState state) {
    this.channelId = channelId;
    // Same channel: the count continues from the previous state. Another channel: the count starts
    // again at 0.
    if (this.channelId == state.channelId) {
      retryCount = state.retryCount + 1;
    } else {
      retryCount = 0;
    }
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Folds the 64-bit id into an int, consistent with equals.
    result = prime * result + (int) (channelId ^ (channelId >>> 32));
    result = prime * result + retryCount;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    PlaybackState other = (PlaybackState) obj;
    if (channelId != other.channelId) {
      return false;
    }
    if (retryCount != other.retryCount) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Returns the identity form, not the field values.
    return super.toString();
  }
}
