/*
 * Keeps no reply fields, so the ModelBase envelope check alone decides success.
 */
package com.zalveno.appbase.prj.bmtv.model;

/**
 * ReportStatus reply: body {}.
 */
public class ReportStatusData extends ModelBase {
	/**
	 * What happened to an app; sent by name as "opertype".
	 */
	public enum OperType {
		InstallSucc
	}
}
