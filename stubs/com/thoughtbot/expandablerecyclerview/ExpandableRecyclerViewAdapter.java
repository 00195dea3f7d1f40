/*
 * Maps each flat list position to a group row or to a child row of an open group, keeping one open
 * flag per group that a group tap toggles and a Bundle saves.
 */
package com.thoughtbot.expandablerecyclerview;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * Stand-in for the expandable RecyclerView library (the served 1.0 is built on the old support
 * library). The list shows one row per group and, under each open group, one row per item.
 * Which groups are open is kept in a Bundle across state saves.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GroupViewHolder.OnGroupClickListener {

    private static final String EXPANDED_GROUPS = "expandable_adapter_expanded_groups";
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;

    private final List<? extends ExpandableGroup> groups;
    private boolean[] expanded;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        ExpandableGroup group = groups.get(at[0]);
        if (at[1] < 0) {
            // Binding a group row never calls expand() or collapse() on its holder in this stub,
            // unlike the library, which calls one of them after this bind to match whether the
            // group is open.
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, at[1]);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public int getItemCount() {
        int count = groups.size();
        for (int i = 0; i < groups.size(); i++) {
            if (expanded[i]) count += groups.get(i).getItemCount();
        }
        return count;
    }

    @Override
    public boolean onGroupClick(int flatPosition) {
        int group = locate(flatPosition)[0];
        int items = groups.get(group).getItemCount();
        expanded[group] = !expanded[group];
        if (expanded[group]) {
            notifyItemRangeInserted(flatPosition + 1, items);
        } else {
            notifyItemRangeRemoved(flatPosition + 1, items);
        }
        return expanded[group];
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBooleanArray(EXPANDED_GROUPS, expanded);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        boolean[] saved = savedInstanceState.getBooleanArray(EXPANDED_GROUPS);
        if (saved == null || saved.length != groups.size()) return;
        expanded = saved;
        notifyDataSetChanged();
    }

    /**
     * The group index of a flat position, and the child index within it, or -1 for the group row.
     */
    private int[] locate(int flatPosition) {
        int position = flatPosition;
        for (int i = 0; i < groups.size(); i++) {
            if (position == 0) return new int[]{i, -1};
            position--;
            int items = expanded[i] ? groups.get(i).getItemCount() : 0;
            if (position < items) return new int[]{i, position};
            position -= items;
        }
        throw new IndexOutOfBoundsException("no row at " + flatPosition);
    }
}
