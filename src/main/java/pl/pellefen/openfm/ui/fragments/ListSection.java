/*
 * Holds one block of the search result list: its section type, the adapter that shows its items,
 * and its view. setItems passes a new list to the adapter, picking the adapter class from the
 * type.
 */
package pl.pellefen.openfm.ui.fragments;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

import pl.pellefen.openfm.adapter.ChannelListAdapter;
import pl.pellefen.openfm.adapter.TrackListAdapter;

final class ListSection {
        final SearchResultSectionType type;
        /**
         * Must be a TrackListAdapter for ARTISTS and TRACKS and a ChannelListAdapter for every
         * other type, or setItems throws ClassCastException.
         */
        BaseAdapter adapter;
        View view;

        ListSection(SearchResultSectionType type) {
            this.type = type;
        }

        /**
         * The raw list is passed on unchecked; the caller must give items that match the adapter
         * for this type.
         */
        @SuppressWarnings("unchecked")
        void setItems(List items) {
            switch (type) {
                case ARTISTS:
                case TRACKS:
                    ((TrackListAdapter) adapter).setTracks(items);
                    break;

                // The most-played song and artist sections also go through ChannelListAdapter.
                case CHANNELS:
                case CHANNELS_FROM_TAG:
                case MOST_PLAYED_SONGS_1:
                case MOST_PLAYED_SONGS_2:
                case MOST_PLAYED_SONGS_3:
                case MOST_PLAYED_SONGS_4:
                case MOST_PLAYED_SONGS_5:
                case MOST_PLAYED_ARTISTS_1:
                case MOST_PLAYED_ARTISTS_2:
                case MOST_PLAYED_ARTISTS_3:
                case MOST_PLAYED_ARTISTS_4:
                case MOST_PLAYED_ARTISTS_5:
                    ((ChannelListAdapter) adapter).setChannels(items);
                    break;

                default:
                    throw new IllegalArgumentException("Unsupported type type: " + type);
            }
        }
    }
