/*
 * Holds one synced ultraviolet reading as a mutable record. It has four Integer values
 * (accumulated time, intensity, grade and minute count), a String sync time, an owner id and an
 * upload flag. Getters and setters pass values through unchanged, and the grade is stored
 * separately rather than worked out from the intensity.
 */
package me.fundo.bean;

//手机同步手表紫外线数据
public class UltravioletRaysBean {

    private Long id;    //ID
    private String mid; //用户id
    private Boolean upload; //是否已上传
    private Integer times;  //累计时间
    /**
     * No range check; any Integer or null is stored.
     */
    private Integer ur_content;//紫外线强度
    /**
     * Set on its own, so it can disagree with ur_content if callers update only one of them.
     */
    private Integer ur_grade;  //紫外线等级
    private Integer time_sub;  //累计分钟数
    private String bin_time;   //同步数据时间

    /**
     * All eight fields start null.
     */
    public UltravioletRaysBean() {
    }

    public UltravioletRaysBean(Long id) {
        this.id = id;
    }

    /**
     * times, ur_content, ur_grade and time_sub are four Integer parameters in a row, so a
     * misordered call compiles and fills the wrong fields.
     */
    public UltravioletRaysBean(Long id, String mid, Boolean upload, Integer times, Integer ur_content, Integer ur_grade, Integer time_sub, String bin_time) {
        this.id = id;
        this.mid = mid;
        this.upload = upload;
        this.times = times;
        this.ur_content = ur_content;
        this.ur_grade = ur_grade;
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

    public Integer getTimes() {
        return times;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }

    public Integer getUr_content() {
        return ur_content;
    }

    public void setUr_content(Integer ur_content) {
        this.ur_content = ur_content;
    }

    public Integer getUr_grade() {
        return ur_grade;
    }

    public void setUr_grade(Integer ur_grade) {
        this.ur_grade = ur_grade;
    }

    /**
     * Returns null until a setter or the full constructor supplies a value.
     */
    public Integer getTime_sub() {
        return time_sub;
    }

    public void setTime_sub(Integer time_sub) {
        this.time_sub = time_sub;
    }

    public String getBin_time() {
        return bin_time;
    }

    /**
     * Kept as an unparsed String.
     */
    public void setBin_time(String bin_time) {
        this.bin_time = bin_time;
    }
}
