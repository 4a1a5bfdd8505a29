// Stand-in of the container SDK (closed, not served): the security (BIS) engine's latest assessment
// of the device. The stand-in assesses nothing: the assessment is the settings file's "bis" object
// (see GDAndroid), {"name": n, "checks": [{"id": i, "status": "LOW".."CRITICAL",
// "details": [{"text": t, "status": s}]}]}, or null where the settings have none.
package com.garrobex.bis.core;

import com.solmetro.gd.GDAndroid;

import org.json.JSONObject;

public class RiskAssessment {
    public static JSONObject latest() {
        return GDAndroid.getInstance().getSettings("bis");
    }
}
