/*
 * Shows a full-screen security status page. On creation it paints a colored status banner, a title
 * and a toolbar icon from the shared security model's current status, then fills a vertical list
 * with entries mapped from the model's report. While started, the activity is registered as a
 * status listener with the model and posts a visibility-true event. On stop it unregisters and
 * posts visibility-false, except in multi-window mode. Taps on apps in the list reach
 * onAppSelected through the adapter, which routes to that package.
 */
package com.solmetro.launcher.bis.security_screen.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.gd.GDAndroid;
import com.solmetro.launcher.R;
import com.solmetro.launcher.bis.model.SecurityReport;
import com.solmetro.launcher.bis.model.SecurityStatus;
import com.solmetro.launcher.security.model.SecurityModel;
import com.solmetro.launcher.security.model.SecurityModelFactory;
import com.solmetro.launcher.security.screen.ScreenCallbacks;
import com.solmetro.launcher.security.screen.SecurityStatusStyles;
import com.solmetro.launcher.security.screen.adapter.ReportAdapter;
import com.solmetro.launcher.security.screen.mapper.SecurityReportMapper;
import com.solmetro.launcher.util.EventBus;
import com.solmetro.launcher.util.Router;

public class SecurityStatusActivity
        extends AppCompatActivity
        implements SecurityModel.StatusListener, ScreenCallbacks
{
    /**
     * Uses a plain explicit intent with no extras, so all screen content comes from the model when
     * the activity is created.
     */
    public static void start(Activity context)
    {
        Intent intent = new Intent(context, SecurityStatusActivity.class);
        context.startActivity(intent);
    }

    /**
     * Obtained from the factory once per activity instance; this one model supplies both the
     * initial status and the report, and it later receives this activity as a listener.
     */
    private final SecurityModel model = SecurityModelFactory.get();
    /**
     * The adapter is given this activity as its ScreenCallbacks, which is how list taps reach
     * onAppSelected.
     */
    private final ReportAdapter adapter = new ReportAdapter(this);

    private SecurityStatusToolbar toolbar;
    private View statusView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GDAndroid.getInstance().activityInit(this);
        setContentView(R.layout.activity_security_status);

        statusView = findViewById(R.id.statusShape);
        titleView = findViewById(R.id.shapeTitleTV);


        // setupToolbar must run before applyStatus, because applyStatus calls into the toolbar
        // field, which is still null until this setup runs.
        setupToolbar();
        setupRecycler();

        applyStatus(model.getStatus());
        bindItems(model.getReport());

        // Scroll to the top by default.
        findViewById(R.id.scrollView).scrollTo(0, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posted on every start; the matching false event is posted in onStop.
        EventBus.post(true, "launchpad_activity_visibility_change");
        model.addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        model.removeListener(this);

        // While in multi-window mode the false visibility event is withheld, so only a stop
        // outside split-screen reports the screen as hidden.
        if (!isInMultiWindowMode()) {
            EventBus.post(false, "launchpad_activity_visibility_change");
        }
    }

    private void setupToolbar()
    {
        toolbar = findViewById(R.id.toolbar);

        toolbar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupRecycler()
    {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
    }

    private void applyStatus(SecurityStatus status)
    {
        toolbar.setSecurityStatus(status);
        // SecurityStatusStyles supplies the color resource id for the status, and getColor
        // resolves that id against this context.
        statusView.setBackgroundColor(ContextCompat.getColor(this, SecurityStatusStyles.getColorRes(status)));
        titleView.setText(SecurityStatusStyles.getTitle(status));
    }

    private void bindItems(SecurityReport report)
    {
        // The mapper turns the model's report into the rows the adapter displays.
        adapter.setItems(SecurityReportMapper.map(report));
    }

    @Override
    public void onSecurityStatusChanged(SecurityStatus status) {

    }

    @Override
    public void onAppSelected(String packageName) {
        // Opens the chosen package through the Router, with this activity as the context.
        Router.open(packageName, this);
    }
}
