/*
 * Immutable holder of one account's login values. Because it is Serializable, it can be put into
 * an Intent or a Bundle.
 */
package com.pelrinor.fundobracelet.app.mine.view.bean;

import java.io.Serializable;

/**
 * The account being logged in: its mid, its password's MD5 and how it logs in ("email", "phone" or "three").
 */
public class UserBean implements Serializable {
	private final String mid;
	private final String pass;
	private final String login_way;

	/**
	 * Stores the three values as given; the fields are final and there are no setters.
	 */
	public UserBean(String mid, String pass, String loginWay) {
		this.mid = mid;
		this.pass = pass;
		this.login_way = loginWay;
	}

	public String getMid() {
		return mid;
	}

	public String getPass() {
		return pass;
	}

	public String getLogin_way() {
		return login_way;
	}
}
