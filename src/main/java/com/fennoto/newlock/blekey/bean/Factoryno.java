/*
 * Plain holder for a lock number and a key number, plus an Integer id that, unlike the two int
 * fields, can be null.
 */
package com.fennoto.newlock.blekey.bean;

public class Factoryno {
	private Integer id;
	private int lockno;
	private int keyno;
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public int getLockno() {
		return lockno;
	}
	public void setLockno(int lockno) {
		this.lockno = lockno;
	}
	public int getKeyno() {
		return keyno;
	}
	public void setKeyno(int keyno) {
		this.keyno = keyno;
	}
	
}
