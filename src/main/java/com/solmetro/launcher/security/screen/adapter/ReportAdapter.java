package com.solmetro.launcher.security.screen.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.launcher.security.screen.ScreenCallbacks;
import com.solmetro.launcher.security.screen.SecurityStatusStyles;
import com.solmetro.launcher.security.screen.mapper.SecurityReportMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the security status screen; a detail row names an app, and tapping it opens the app.
 */
public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.RowHolder> {

    private final ScreenCallbacks callbacks;
    private final List<SecurityReportMapper.Row> items = new ArrayList<>();

    public ReportAdapter(ScreenCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setItems(List<SecurityReportMapper.Row> rows) {
        items.clear();
        items.addAll(rows);
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final SecurityReportMapper.Row row = items.get(position);
        TextView view = (TextView) holder.itemView;
        view.setText(row.text);
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(
                ContextCompat.getDrawable(view.getContext(), SecurityStatusStyles.getIconRes(row.status)), null, null, null);
        view.setOnClickListener(!row.detail ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onAppSelected(row.text);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }
}
