/*
 * Serializable holder for a date range from begindate to enddate, with an id, a keydataid and a
 * list of Timerange entries; it has only getters and setters, so nothing checks that enddate
 * follows begindate or that the list is non-null.
 */
package com.fennoto.newlock.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class RangeDateList implements Serializable{
	private int id;
	private int keydataid;
	private Date begindate;
	private Date enddate;
	private List<Timerange> timerangelist;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getKeydataid() {
		return keydataid;
	}
	public void setKeydataid(int keydataid) {
		this.keydataid = keydataid;
	}
	public Date getBegindate() {
		return begindate;
	}
	public void setBegindate(Date begindate) {
		this.begindate = begindate;
	}
	public Date getEnddate() {
		return enddate;
	}
	public void setEnddate(Date enddate) {
		this.enddate = enddate;
	}
	public List<Timerange> getTimerangelist() {
		return timerangelist;
	}
	public void setTimerangelist(List<Timerange> timerangelist) {
		this.timerangelist = timerangelist;
	}
	
}
