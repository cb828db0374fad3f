/*
 * Binds channels to rows and keeps a multi-select state next to them. The selection is a
 * SparseBooleanArray keyed by list position, not by channel id. toggleSelection and
 * removeSelection change it and redraw the list, and getView reads it to mark each row. Because
 * the keys are positions, a selection kept after the list is refilled or reordered marks whatever
 * channel then sits at that position.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.Channel;

import java.util.List;

/**
 * Rows of the channel list: the group header above the first channel of each type, the channel
 * name and the virtual-classroom icon. Keeps the positions selected in multi-select mode.
 */
public class ChannelsAdapter extends ArrayAdapter<Channel> {

    /** Told when the virtual-classroom icon of a channel is tapped. */
    public interface Listener {
        void vcIconClick(Long channelId);
    }

    private final int layoutRes;
    private Listener listener;
    private SparseBooleanArray selectedIds = new SparseBooleanArray();

    public ChannelsAdapter(Context context, int layoutRes, List<Channel> channels) {
        super(context, layoutRes, channels);
        this.layoutRes = layoutRes;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        final Channel channel = getItem(position);
        TextView header = view.findViewById(R.id.channelHeader);
        header.setText(channel.getHeaderText());
        // A null header hides the view. Rows are recycled, so both states must be set each time.
        header.setVisibility(channel.getHeaderText() != null ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.channelName)).setText(channel.getName());
        // get returns false for positions never selected.
        view.findViewById(R.id.channelRow).setSelected(selectedIds.get(position));
        // Set on every bind, because a recycled row would otherwise report the channel it showed
        // before. Taps before setListener do nothing.
        view.findViewById(R.id.vcIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.vcIconClick(channel.getId());
                }
            }
        });
        return view;
    }

    public void toggleSelection(int position) {
        selectView(position, !selectedIds.get(position));
    }

    /**
     * Unselected positions are deleted rather than stored as false. That way size() counts only
     * the selected ones, which getSelectedCount relies on.
     */
    private void selectView(int position, boolean selected) {
        if (selected) {
            selectedIds.put(position, true);
        } else {
            selectedIds.delete(position);
        }
        notifyDataSetChanged();
    }

    public void removeSelection() {
        // A new array is made. Whoever kept the one from getSelectedIds still sees the old
        // selection.
        selectedIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    /**
     * Hands out the live array itself. Changes made through it show only after the next redraw.
     */
    public SparseBooleanArray getSelectedIds() {
        return selectedIds;
    }
}
