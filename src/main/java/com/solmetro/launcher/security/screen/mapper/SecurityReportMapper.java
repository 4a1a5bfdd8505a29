package com.solmetro.launcher.security.screen.mapper;

import com.solmetro.launcher.bis.model.SecurityReport;
import com.solmetro.launcher.bis.model.SecurityStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a report out as rows: each check, worst first, followed by its details.
 */
public final class SecurityReportMapper {

    private SecurityReportMapper() {
    }

    public static List<Row> map(SecurityReport report) {
        List<Row> rows = new ArrayList<>();
        for (Integer id : report.getOrderedIds()) {
            rows.add(new Row(report.getTitle(id), report.getStatus(id), false));
            for (SecurityReport.Detail detail : report.getDetails(id)) {
                rows.add(new Row(detail.getText(), detail.getStatus(), true));
            }
        }
        return rows;
    }

    public static class Row {
        public final String text;
        public final SecurityStatus status;
        public final boolean detail;

        Row(String text, SecurityStatus status, boolean detail) {
            this.text = text;
            this.status = status;
            this.detail = detail;
        }
    }
}
