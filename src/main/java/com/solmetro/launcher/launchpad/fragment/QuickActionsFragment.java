package com.solmetro.launcher.launchpad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solmetro.launcher.controller.ItemAction;
import com.solmetro.launcher.controller.LauncherController;

/**
 * The New tab: one row per quick action that the apps offer.
 */
public class QuickActionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (final ItemAction action : LauncherController.getCurrent().getQuickActions().getActions()) {
            TextView row = new TextView(inflater.getContext());
            row.setText(action.toString());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.perform(getActivity());
                }
            });
            list.addView(row);
        }
        return list;
    }
}
