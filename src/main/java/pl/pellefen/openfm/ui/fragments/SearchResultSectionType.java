/*
 * Names the sections of the search result list. ListSection.setItems sends ARTISTS and TRACKS to
 * track adapters and the other twelve types to channel adapters.
 */
package pl.pellefen.openfm.ui.fragments;

enum SearchResultSectionType {
    CHANNELS, ARTISTS, TRACKS, CHANNELS_FROM_TAG,

    MOST_PLAYED_SONGS_1,
    MOST_PLAYED_SONGS_2,
    MOST_PLAYED_SONGS_3,
    MOST_PLAYED_SONGS_4,
    MOST_PLAYED_SONGS_5,

    MOST_PLAYED_ARTISTS_1,
    MOST_PLAYED_ARTISTS_2,
    MOST_PLAYED_ARTISTS_3,
    MOST_PLAYED_ARTISTS_4,
    MOST_PLAYED_ARTISTS_5
}
