package com.zalveno.appbase.prj.bmtv.model;

/**
 * TVLogin reply: body {} (the sign-in chain only needs it to succeed).
 */
public class TVLoginData extends ModelBase {
}
