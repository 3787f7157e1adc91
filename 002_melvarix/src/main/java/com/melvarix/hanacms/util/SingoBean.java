/*
 * Holds one flat record of string, integer and floating-point values, grouped by the field
 * prefixes S_, T_ and L_. Values go in through setters and come out through matching getters, with
 * no validation, derivation or links between fields, so the bean only carries data between other
 * code.
 */
package com.melvarix.hanacms.util;

import java.io.Serializable;

/**
 * Implements Serializable without declaring a serialVersionUID, so the JVM computes one from the
 * class shape; adding, removing or retyping a field changes it, and previously serialized
 * instances will then fail to deserialize.
 */
public class SingoBean implements Serializable {

	/**
	 * S_ fields are strings and stay null until their setter is called.
	 */
	private String S_Register_Number;
	private String S_Placetitle;
	private String S_Placeowner;
	private String S_Address1;
	private String S_Address2;
	private String S_Kind_Names;
	private String S_Item_Names;
	/**
	 * T_ numeric fields default to 0 or 0.0 when unset, so a zero cannot be told apart from a
	 * value that was never assigned.
	 */
	private int T_Chesu;
	private double T_Maesu;
	private double T_Gongwon;
	private double T_Sewon;
	private String L_Register_Number;
	private String L_Placetitle;
	/**
	 * L_Maesu is an int while T_Maesu is a double, so callers copying between them must convert
	 * explicitly.
	 */
	private int L_Maesu;
	private double L_Gongwon;
	private double L_Sewon;
	/**
	 * L_CardNo and L_WriteDay are plain strings with no format enforced here.
	 */
	private String L_CardNo;
	private String L_WriteDay;

	/**
	 * Leaves every field at its default; setters can then be called in any order.
	 */
	public SingoBean() {
	}

	/**
	 * Each setter stores its argument exactly as given, including null or negative values.
	 */
	public void setS_Register_Number(String S_Register_Number) {
		this.S_Register_Number = S_Register_Number;
	}

	public void setS_Placetitle(String S_Placetitle) {
		this.S_Placetitle = S_Placetitle;
	}

	public void setS_Placeowner(String S_Placeowner) {
		this.S_Placeowner = S_Placeowner;
	}

	public void setS_Address1(String S_Address1) {
		this.S_Address1 = S_Address1;
	}

	public void setS_Address2(String S_Address2) {
		this.S_Address2 = S_Address2;
	}

	public void setS_Kind_Names(String S_Kind_Names) {
		this.S_Kind_Names = S_Kind_Names;
	}

	public void setS_Item_Names(String S_Item_Names) {
		this.S_Item_Names = S_Item_Names;
	}

	public void setT_Chesu(int T_Chesu) {
		this.T_Chesu = T_Chesu;
	}

	public void setT_Maesu(double T_Maesu) {
		this.T_Maesu = T_Maesu;
	}

	public void setT_Gongwon(double T_Gongwon) {
		this.T_Gongwon = T_Gongwon;
	}

	public void setT_Sewon(double T_Sewon) {
		this.T_Sewon = T_Sewon;
	}

	public void setL_Register_Number(String L_Register_Number) {
		this.L_Register_Number = L_Register_Number;
	}

	public void setL_Placetitle(String L_Placetitle) {
		this.L_Placetitle = L_Placetitle;
	}

	public void setL_Maesu(int L_Maesu) {
		this.L_Maesu = L_Maesu;
	}

	public void setL_Gongwon(double L_Gongwon) {
		this.L_Gongwon = L_Gongwon;
	}

	public void setL_Sewon(double L_Sewon) {
		this.L_Sewon = L_Sewon;
	}

	public void setL_CardNo(String L_CardNo) {
		this.L_CardNo = L_CardNo;
	}

	public void setL_WriteDay(String L_WriteDay) {
		this.L_WriteDay = L_WriteDay;
	}

	/**
	 * Each getter returns the stored value unchanged.
	 */
	public String getS_Register_Number() {
		return S_Register_Number;
	}

	public String getS_Placetitle() {
		return S_Placetitle;
	}

	public String getS_Placeowner() {
		return S_Placeowner;
	}

	public String getS_Address1() {
		return S_Address1;
	}

	public String getS_Address2() {
		return S_Address2;
	}

	public String getS_Kind_Names() {
		return S_Kind_Names;
	}

	public String getS_Item_Names() {
		return S_Item_Names;
	}

	public int getT_Chesu() {
		return T_Chesu;
	}

	public double getT_Maesu() {
		return T_Maesu;
	}

	public double getT_Gongwon() {
		return T_Gongwon;
	}

	public double getT_Sewon() {
		return T_Sewon;
	}

	public String getL_Register_Number() {
		return L_Register_Number;
	}

	public String getL_Placetitle() {
		return L_Placetitle;
	}

	public int getL_Maesu() {
		return L_Maesu;
	}

	public double getL_Gongwon() {
		return L_Gongwon;
	}

	public double getL_Sewon() {
		return L_Sewon;
	}

	public String getL_CardNo() {
		return L_CardNo;
	}

	public String getL_WriteDay() {
		return L_WriteDay;
	}
}
