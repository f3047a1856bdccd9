/*
 * Flattens sections into one RecyclerView list in which every section starts with a header row.
 * locate maps each adapter position to a section and an offset by walking the subclass's counts.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all route through it: header rows get a
 * CommentHeaderHolder built here, and other rows go to the subclass.
 */
package com.zennovan.locker.giftube.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zennovan.locker.R;

/**
 * A list made of sections, each a header followed by its items. Subclasses give the counts and
 * bind headers and items by section and position within it.
 */
public abstract class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Item rows always report view type 0, so a subclass's onCreateItemViewHolder only ever
     * receives 0.
     */
    private static final int VIEW_TYPE_HEADER = -1;

    protected abstract int getSectionCount();

    protected abstract int getSectionItemCount(int section);

    protected abstract void bindSectionHeader(int section, CommentHeaderHolder holder);

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int relativePosition);

    @Override
    public int getItemCount() {
        // One header plus its items per section: sections of 2 and 3 items give 3 + 4 = 7 rows.
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            count += 1 + getSectionItemCount(i);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? VIEW_TYPE_HEADER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new CommentHeaderHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_comment_header, parent, false));
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            bindSectionHeader(at[0], (CommentHeaderHolder) holder);
        } else {
            onBindViewHolder(holder, at[0], at[1]);
        }
    }

    /** {section, position in it}; -1 for the section's header. */
    private int[] locate(int position) {
        // With sections of 2 and 3 items, position 3 is section 1's header {1, -1} and position 5
        // is {1, 1}. Each lookup walks the sections from the start.
        for (int section = 0; section < getSectionCount(); section++) {
            int size = 1 + getSectionItemCount(section);
            if (position < size) {
                return new int[]{section, position - 1};
            }
            position -= size;
        }
        return new int[]{-1, -1};
    }
}
