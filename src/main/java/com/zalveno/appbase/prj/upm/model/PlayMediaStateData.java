package com.zalveno.appbase.prj.upm.model;

/**
 * Carries only the status that ModelBase parses.
 */
public class PlayMediaStateData extends ModelBase {
}
