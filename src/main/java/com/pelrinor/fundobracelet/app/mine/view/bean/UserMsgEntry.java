/*
 * Empty class with no fields or methods, so it holds no data.
 */
package com.pelrinor.fundobracelet.app.mine.view.bean;

public class UserMsgEntry{
}
