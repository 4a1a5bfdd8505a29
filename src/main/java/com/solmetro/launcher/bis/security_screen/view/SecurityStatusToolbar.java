/*
 * Custom toolbar layout holding a back button and a status icon. After inflation it caches the
 * icon view, so the owning screen can set the icon for a security status and attach a back click
 * handler.
 */
package com.solmetro.launcher.bis.security_screen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solmetro.launcher.R;
import com.solmetro.launcher.bis.model.SecurityStatus;
import com.solmetro.launcher.security.screen.SecurityStatusStyles;

public class SecurityStatusToolbar extends LinearLayout
{
    private ImageView securityStatusIcon;

    public SecurityStatusToolbar(Context context)
    {
        super(context);
    }

    public SecurityStatusToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SecurityStatusToolbar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Looked up once after the children are inflated; setSecurityStatus depends on it, so the
        // toolbar must come from a layout inflation.
        securityStatusIcon = findViewById(R.id.securityStatusIV);
    }

    public void setOnBackClickListener(View.OnClickListener listener)
    {
        // The back button is looked up on each call instead of being cached.
        findViewById(R.id.backBtn).setOnClickListener(listener);
    }

    public void setSecurityStatus(SecurityStatus status)
    {
        securityStatusIcon.setBackgroundResource(SecurityStatusStyles.getIconRes(status));
    }
}
