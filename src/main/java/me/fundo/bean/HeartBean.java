/*
 * Holds one synced reading as a mutable record. The reading has three Integer measurement values,
 * an Integer minute count and a String sync time, plus an owner id and an upload flag. Each setter
 * and getter passes its value through unchanged, with no checks.
 */
package me.fundo.bean;

//手机同步手表心跳数据
public class HeartBean {

    private Long id;       //ID
    private String mid;     //用户id
    private Boolean upload; //是否已上传
    /**
     * Not range-checked; any Integer, including null or a negative, is stored.
     */
    private Integer content;//心跳值
    private Integer blood_pressure; //血压
    private Integer blood_oxygen;  //血氧
    private Integer time_sub;      //累计分钟数
    private String bin_time;       //同步数据时间

    /**
     * Leaves all eight fields null until they are set.
     */
    public HeartBean() {
    }

    public HeartBean(Long id) {
        this.id = id;
    }

    /**
     * The four Integer parameters from content to time_sub come one after another, so arguments
     * passed in the wrong order compile and land in the wrong fields.
     */
    public HeartBean(Long id, String mid, Boolean upload, Integer content, Integer blood_pressure, Integer blood_oxygen, Integer time_sub, String bin_time) {
        this.id = id;
        this.mid = mid;
        this.upload = upload;
        this.content = content;
        this.blood_pressure = blood_pressure;
        this.blood_oxygen = blood_oxygen;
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

    /**
     * Boolean wrapper: a record whose flag was never set returns null, so unboxing it directly
     * throws.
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
     * Kept as a raw String; no format is parsed or enforced.
     */
    public void setBin_time(String bin_time) {
        this.bin_time = bin_time;
    }
}
