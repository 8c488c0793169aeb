package com.me.apm.reporting.server.api.v3.model;

/**
 * One report listed under a ReportsDTO group. Nothing reads its fields yet, so it holds none.
 */
public class ReportDetailsDTO {
}
