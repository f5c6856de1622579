/*
 * Unlike the library's MergeAdapter, this one does not implement SectionIndexer: getSections is
 * offered, but positions are never mapped to or from sections.
 */
package com.a.a.a;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the merge adapter that no registry serves: single views and adapters joined into
 * one list, in the order they were added, each of them shown or hidden on request. Sections come
 * from the pieces that are SectionIndexers.
 */
public class MergeAdapter extends BaseAdapter {

    private static final class Piece {
        final ListAdapter adapter;
        final View view;
        final boolean enabled;
        boolean active = true;

        Piece(ListAdapter adapter, View view, boolean enabled) {
            this.adapter = adapter;
            this.view = view;
            this.enabled = enabled;
        }

        int getCount() {
            return !active ? 0 : view != null ? 1 : adapter.getCount();
        }

        int getViewTypeCount() {
            return view != null ? 1 : adapter.getViewTypeCount();
        }
    }

    private final List<Piece> pieces = new ArrayList<>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addView(View view, boolean enabled) {
        pieces.add(new Piece(null, view, enabled));
        notifyDataSetChanged();
    }

    public void addAdapter(ListAdapter adapter) {
        pieces.add(new Piece(adapter, null, true));
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    public void setActive(ListAdapter adapter, boolean active) {
        for (Piece piece : pieces) {
            if (piece.adapter == adapter) {
                piece.active = active;
            }
        }
        notifyDataSetChanged();
    }

    public void setActive(View view, boolean active) {
        for (Piece piece : pieces) {
            if (piece.view == view) {
                piece.active = active;
            }
        }
        notifyDataSetChanged();
    }

    /** The piece holding the position, with the position made local to it in offset[0]. */
    private Piece find(int position, int[] offset) {
        for (Piece piece : pieces) {
            int count = piece.getCount();
            if (position < count) {
                offset[0] = position;
                return piece;
            }
            position -= count;
        }
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Piece piece : pieces) {
            total += piece.getCount();
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        int[] local = new int[1];
        Piece piece = find(position, local);
        return piece.view != null ? piece.view : piece.adapter.getItem(local[0]);
    }

    @Override
    public long getItemId(int position) {
        int[] local = new int[1];
        Piece piece = find(position, local);
        return piece.view != null ? position : piece.adapter.getItemId(local[0]);
    }

    @Override
    public int getViewTypeCount() {
        int total = 0;
        for (Piece piece : pieces) {
            total += piece.getViewTypeCount();
        }
        return Math.max(total, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int[] local = new int[1];
        Piece target = find(position, local);
        int base = 0;
        for (Piece piece : pieces) {
            if (piece == target) {
                if (piece.view != null) {
                    return base;
                }
                int type = piece.adapter.getItemViewType(local[0]);
                return type < 0 ? type : base + type;
            }
            base += piece.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] local = new int[1];
        Piece piece = find(position, local);
        return piece.view != null ? piece.view : piece.adapter.getView(local[0], convertView, parent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] local = new int[1];
        Piece piece = find(position, local);
        return piece.view != null ? piece.enabled : piece.adapter.isEnabled(local[0]);
    }

    public Object[] getSections() {
        List<Object> sections = new ArrayList<>();
        for (Piece piece : pieces) {
            if (piece.adapter instanceof SectionIndexer) {
                Object[] own = ((SectionIndexer) piece.adapter).getSections();
                if (own != null) {
                    for (Object section : own) {
                        sections.add(section);
                    }
                }
            }
        }
        return sections.isEmpty() ? null : sections.toArray();
    }
}
