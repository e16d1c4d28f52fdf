/*
 * Stores a server address with creation and update times as a greenDAO entity that DaoSession
 * registers with ParamterDao. Inserting with a null id lets the database choose it. Every field
 * has a plain getter and setter.
 */
package com.fennoto.newlock.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.util.Date;

@Entity
public class Paramter {
    /**
     * Autoincrement keeps ids of deleted rows from being reused.
     */
    @Id(autoincrement = true)
    private Long id;
    private String serveraddress;
    private Date createAt;
    private Date updateAt;

    /**
     * Full constructor in column order, from id to updateAt.
     */
    public Paramter(Long id, String serveraddress, Date createAt, Date updateAt) {
        this.id = id;
        this.serveraddress = serveraddress;
        this.createAt = createAt;
        this.updateAt = updateAt;
    }

    public Paramter() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getServeraddress() {
        return this.serveraddress;
    }

    public void setServeraddress(String serveraddress) {
        this.serveraddress = serveraddress;
    }

    public Date getCreateAt() {
        return this.createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public Date getUpdateAt() {
        return this.updateAt;
    }

    public void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }
}
