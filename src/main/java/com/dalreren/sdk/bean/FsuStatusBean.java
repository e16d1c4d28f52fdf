/*
 * A plain holder for one device status reading, all kept as strings: two identifiers, temperature,
 * battery, voltage, two signal values, and lock and door states. The two constructors give
 * different starting values, and the constructor transforms resq where the setter does not. Other
 * fields pass through getters and setters unchanged.
 */
package com.dalreren.sdk.bean;

public class FsuStatusBean{
    private String imei;
    private String imsi;
    private String temperature;
    private String battery;
    private String voltage;
    private String sinr;
    private String resq;
    private String lockStatus; // 锁状态
    private String doorStatue; // 门状态

    /**
     * Every field starts as an empty string except lock and door, which start as "CLOSE", so no
     * getter returns null until a setter stores null.
     */
    public FsuStatusBean(){
        imei = "";
        imsi = "";
        temperature = "";
        battery = "";
        voltage = "";
        sinr = "";
        resq = "";
        lockStatus = "CLOSE";
        doorStatue = "CLOSE";
    }

    public FsuStatusBean(String imei, String imsi, String temperature,String battery,
                         String voltage, String sinr, String resq, String lockStatus,
                         String doorStatue){
        this.imei = imei;
        this.imsi = imsi;
        this.temperature = temperature;
        this.battery = battery;
        this.voltage = voltage;
        this.sinr = sinr;
        // Only this constructor adds a leading minus sign: resq "85" is kept as "-85", and a null
        // argument becomes "-null". setResq stores its argument as given, so the same input reads
        // back differently depending on the route.
        this.resq = "-" + resq;
        this.lockStatus = lockStatus;
        this.doorStatue = doorStatue;
    }

    public String getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(String lockStatus) {
        this.lockStatus = lockStatus;
    }

    public String getDoorStatue() {
        return doorStatue;
    }

    public void setDoorStatue(String doorStatue) {
        this.doorStatue = doorStatue;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public String getSinr() {
        return sinr;
    }

    public void setSinr(String sinr) {
        this.sinr = sinr;
    }

    public String getResq() {
        return resq;
    }

    public void setResq(String resq) {
        this.resq = resq;
    }
}
