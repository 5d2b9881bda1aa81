/*
 * Carries an account balance summary: current money and points, the added and used totals for
 * each, and a time value for each. The eight values round-trip through JSON, ContentValues and a
 * Cursor. getColumnDefinitions declares one INTEGER column per value after the base columns.
 * fillValues, readCursor and getColumnDefinitions must list the same names, because readCursor
 * looks up each column by name.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONObject;

public class CapitalAccountOverviewData extends ModelBase {
	private int money;
	private int point;
	private int addMoney;
	private int addPoint;
	private int useMoney;
	private int usePoint;
	/**
	 * The two time fields are long, unlike the int amounts, so they go through optLong, the Long
	 * overload of put, and getLong.
	 */
	private long moneyTime;
	private long pointTime;

	@Override
	public void fillValues(ContentValues values) {
		super.fillValues(values);
		values.put(Fields.MONEY, money);
		values.put(Fields.POINT, point);
		values.put(Fields.ADDMONEY, addMoney);
		values.put(Fields.ADDPOINT, addPoint);
		values.put(Fields.USEMONEY, useMoney);
		values.put(Fields.USEPOINT, usePoint);
		values.put(Fields.MONEYTIME, moneyTime);
		values.put(Fields.POINTTIME, pointTime);
	}

	@Override
	public void readCursor(Cursor cursor) {
		super.readCursor(cursor);
		// getColumnIndex returns -1 when the cursor's projection lacks a column, so the query
		// feeding readCursor must select every column declared below.
		money = cursor.getInt(cursor.getColumnIndex(Fields.MONEY));
		point = cursor.getInt(cursor.getColumnIndex(Fields.POINT));
		addMoney = cursor.getInt(cursor.getColumnIndex(Fields.ADDMONEY));
		addPoint = cursor.getInt(cursor.getColumnIndex(Fields.ADDPOINT));
		useMoney = cursor.getInt(cursor.getColumnIndex(Fields.USEMONEY));
		usePoint = cursor.getInt(cursor.getColumnIndex(Fields.USEPOINT));
		moneyTime = cursor.getLong(cursor.getColumnIndex(Fields.MONEYTIME));
		pointTime = cursor.getLong(cursor.getColumnIndex(Fields.POINTTIME));
	}

	public interface Fields extends Model.Fields {
		final static String MONEY = "money";
		final static String POINT = "point";
		final static String ADDMONEY = "addMoney";
		final static String ADDPOINT = "addPoint";
		final static String USEMONEY = "useMoney";
		final static String USEPOINT = "usePoint";
		final static String MONEYTIME = "moneyTime";
		final static String POINTTIME = "pointTime";
	}

	@Override
	public void getColumnDefinitions(ArrayList<String> l) {
		super.getColumnDefinitions(l);
		l.add(Fields.MONEY + " INTEGER");
		l.add(Fields.POINT + " INTEGER");
		l.add(Fields.ADDMONEY + " INTEGER");
		l.add(Fields.ADDPOINT + " INTEGER");
		l.add(Fields.USEMONEY + " INTEGER");
		l.add(Fields.USEPOINT + " INTEGER");
		// An SQLite INTEGER holds up to 64 bits, so a long value such as 5000000000, beyond int
		// range, fits the same column type as the int amounts.
		l.add(Fields.MONEYTIME + " INTEGER");
		l.add(Fields.POINTTIME + " INTEGER");
	}

	@Override
	public boolean parseJson(JSONObject json) {
		if (!super.parseJson(json)) {
			return false;
		}

		// Any absent amount becomes 0, the same as a real zero balance.
		money = json.optInt(Fields.MONEY);
		point = json.optInt(Fields.POINT);
		addMoney = json.optInt(Fields.ADDMONEY);
		addPoint = json.optInt(Fields.ADDPOINT);
		useMoney = json.optInt(Fields.USEMONEY);
		usePoint = json.optInt(Fields.USEPOINT);
		moneyTime = json.optLong(Fields.MONEYTIME);
		pointTime = json.optLong(Fields.POINTTIME);
		return true;
	}
}
