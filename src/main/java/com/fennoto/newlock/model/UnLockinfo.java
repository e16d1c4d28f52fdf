/*
 * Plain data holder for an unlock: subject, description, department ids kept as one string, the
 * list of UnLock4 entries and a remotefingerprint flag, with no behaviour beyond getters and
 * setters.
 */
package com.fennoto.newlock.model;

import java.util.List;

/**
 * 开锁
 */
public class UnLockinfo {
	private int id;// id
	private List<UnLock4> unlocklist;// 开锁人员列表
	private String subject;// 主题
	private String description;// 描述
	private String deptids; // 部门id
	/**
	 * Boxed Boolean, so it can be null when unset, apart from true and false.
	 */
	private Boolean remotefingerprint;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public List<UnLock4> getUnlocklist() {
		return unlocklist;
	}
	public void setUnlocklist(List<UnLock4> unlocklist) {
		this.unlocklist = unlocklist;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDeptids() {
		return deptids;
	}

	public void setDeptids(String deptids) {
		this.deptids = deptids;
	}

	public Boolean getRemotefingerprint() {
		return remotefingerprint;
	}

	public void setRemotefingerprint(Boolean remotefingerprint) {
		this.remotefingerprint = remotefingerprint;
	}
}
