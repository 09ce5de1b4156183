/*
 * Holds one elevation and pressure sample as a plain mutable record. Three constructors fill no
 * fields, only the id, or all seven, and each getter and setter passes its value through
 * unchanged. Nothing here converts or checks a value, so unset fields stay null and any range or
 * unit rules rest with callers.
 */
package me.fundo.bean;

public class AltitudePressureBean {

    private Long id;
    private String mid;
    private Boolean upload;
    private Double elevation;
    private Double pressure;
    private Integer time_sub;
    private String bin_time;

    /**
     * Leaves every field null, so unboxing any getter result before a setter runs throws
     * NullPointerException.
     */
    public AltitudePressureBean() {
    }

    public AltitudePressureBean(Long id) {
        this.id = id;
    }

    /**
     * Assigns the arguments in parameter order; elevation and pressure are both Double, so swapped
     * arguments still compile.
     */
    public AltitudePressureBean(Long id, String mid, Boolean upload, Double elevation, Double pressure, Integer time_sub, String bin_time) {
        this.id = id;
        this.mid = mid;
        this.upload = upload;
        this.elevation = elevation;
        this.pressure = pressure;
        this.time_sub = time_sub;
        this.bin_time = bin_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public Boolean getUpload() {
        return upload;
    }

    public void setUpload(Boolean upload) {
        this.upload = upload;
    }

    public Double getElevation() {
        return elevation;
    }

    public void setElevation(Double elevation) {
        this.elevation = elevation;
    }

    public Double getPressure() {
        return pressure;
    }

    public void setPressure(Double pressure) {
        this.pressure = pressure;
    }

    public Integer getTime_sub() {
        return time_sub;
    }

    public void setTime_sub(Integer time_sub) {
        this.time_sub = time_sub;
    }

    public String getBin_time() {
        return bin_time;
    }

    public void setBin_time(String bin_time) {
        this.bin_time = bin_time;
    }
}
