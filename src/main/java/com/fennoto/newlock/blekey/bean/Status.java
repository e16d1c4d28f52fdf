package com.fennoto.newlock.blekey.bean;

import java.util.Date;

/**
 * One row of a key session's log: what happened (name), for whom, the message and when.
 */
public class Status {
	private String name;
	private String workname;
	private String msg;
	private Date time;
	private boolean open;
	private boolean addfooter;

	public Status(String name, Date time) {
		this.name = name;
		this.time = time;
	}

	public Status(String name, Date time, boolean addfooter) {
		this(name, time);
		this.addfooter = addfooter;
	}

	public Status(String name, String workname, String msg, Date time) {
		this(name, time);
		this.workname = workname;
		this.msg = msg;
	}

	public String getName() {
		return name;
	}

	public String getWorkname() {
		return workname;
	}

	public String getMsg() {
		return msg;
	}

	public Date getTime() {
		return time;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean getAddfooter() {
		return addfooter;
	}
}
