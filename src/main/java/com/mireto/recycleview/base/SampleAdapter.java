package com.mireto.recycleview.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * The adapter of a drag grid: it shows the given list and reorders that same list in place when a
 * tile is dropped on another place.
 */
public abstract class SampleAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    protected Context context;
    protected List<SampleEntity> data;

    public SampleAdapter(Context context, List<SampleEntity> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public SampleEntity getItem(int position) {
        return data.get(position);
    }

    /** Whether the tile at the adapter position may be dragged. */
    public boolean onItemDrag(int position) {
        return position >= 0 && position < data.size() && data.get(position).isDragEnable();
    }

    /**
     * Moves the dragged tile to the target's place when the one may be dragged and the other
     * takes drops; the tiles between shift by one.
     */
    public boolean onItemMove(int from, int to) {
        if (from == to || !data.get(from).isDragEnable() || !data.get(to).isDropEnable()) {
            return false;
        }
        data.add(to, data.remove(from));
        notifyItemMoved(from, to);
        return true;
    }
}
