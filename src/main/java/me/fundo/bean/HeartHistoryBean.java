/*
 * Holds one historical reading as a mutable record. Its fields are three Integer measurements, an
 * Integer position within a day, a String sync time, an owner id and an upload flag. The same
 * values go in through constructor or setters and come back through getters without conversion or
 * validation.
 */
package me.fundo.bean;

//心跳历史数据
public class HeartHistoryBean {

    private Long id;   //ID
    private String mid; //用户id
    private Boolean upload; //是否已上传
    private Integer content;    //心跳值
    private Integer blood_pressure; //血压
    private Integer blood_oxygen;   //血氧
    /**
     * No bound is applied, so positions outside a day's range are kept as given.
     */
    private Integer day_sub;  //一天内的记录位置
    private String bin_time; //同步数据时间

    /**
     * All fields start null here, including the upload flag.
     */
    public HeartHistoryBean() {
    }

    public HeartHistoryBean(Long id) {
        this.id = id;
    }

    /**
     * Positional assignment; content, blood_pressure, blood_oxygen and day_sub are consecutive
     * Integers, so argument order is not checked by the compiler.
     */
    public HeartHistoryBean(Long id, String mid, Boolean upload, Integer content, Integer blood_pressure, Integer blood_oxygen, Integer day_sub, String bin_time) {
        this.id = id;
        this.mid = mid;
        this.upload = upload;
        this.content = content;
        this.blood_pressure = blood_pressure;
        this.blood_oxygen = blood_oxygen;
        this.day_sub = day_sub;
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

    /**
     * May return null; only a setter or the full constructor ever gives it a value.
     */
    public Boolean getUpload() {
        return upload;
    }

    public void setUpload(Boolean upload) {
        this.upload = upload;
    }

    public Integer getContent() {
        return content;
    }

    public void setContent(Integer content) {
        this.content = content;
    }

    public Integer getBlood_pressure() {
        return blood_pressure;
    }

    public void setBlood_pressure(Integer blood_pressure) {
        this.blood_pressure = blood_pressure;
    }

    public Integer getBlood_oxygen() {
        return blood_oxygen;
    }

    public void setBlood_oxygen(Integer blood_oxygen) {
        this.blood_oxygen = blood_oxygen;
    }

    public Integer getDay_sub() {
        return day_sub;
    }

    public void setDay_sub(Integer day_sub) {
        this.day_sub = day_sub;
    }

    public String getBin_time() {
        return bin_time;
    }

    /**
     * Stored verbatim; callers that sort or compare records by this String depend on a consistent
     * format.
     */
    public void setBin_time(String bin_time) {
        this.bin_time = bin_time;
    }
}
