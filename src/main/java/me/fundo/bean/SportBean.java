/*
 * Holds one activity reading as a mutable record. It has Integer step, duration, position and type
 * fields, Double calorie and distance fields, a String time, an owner id and an upload flag.
 * Constructor, setters and getters move values in and out unchanged, with no unit conversion and
 * no link between step, calorie and distance.
 */
package me.fundo.bean;

//实时读取运动数据
public class SportBean {

    private Long id;   //ID
    private String mid; //用户id
    private Boolean upload; //是否已上传
    /**
     * Unlike the other synced records in this package, this time field comes fourth in the full
     * constructor, right after upload.
     */
    private String bin_time; //时间
    private Integer step;  //步数
    /**
     * Double, as is dis, while the other measurements are Integer, so fractional values survive
     * only here.
     */
    private Double calorie; //卡路里
    private Integer times;  //锻炼时间
    private Double dis;      //距离
    private Integer time_sub;//一天内的记录位置
    /**
     * A bare Integer code; nothing in this class maps it to a meaning or limits its values.
     */
    private Integer type;    //运动类型

    /**
     * Every field starts null.
     */
    public SportBean() {
    }

    public SportBean(Long id) {
        this.id = id;
    }

    /**
     * Positional assignment across ten parameters; calorie and dis are separated by times, so
     * their Double types alone do not catch a swap with each other's slot.
     */
    public SportBean(Long id, String mid, Boolean upload, String bin_time, Integer step, Double calorie, Integer times, Double dis, Integer time_sub, Integer type) {
        this.id = id;
        this.mid = mid;
        this.upload = upload;
        this.bin_time = bin_time;
        this.step = step;
        this.calorie = calorie;
        this.times = times;
        this.dis = dis;
        this.time_sub = time_sub;
        this.type = type;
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

    public String getBin_time() {
        return bin_time;
    }

    public void setBin_time(String bin_time) {
        this.bin_time = bin_time;
    }

    public Integer getStep() {
        return step;
    }

    public void setStep(Integer step) {
        this.step = step;
    }

    public Double getCalorie() {
        return calorie;
    }

    public void setCalorie(Double calorie) {
        this.calorie = calorie;
    }

    public Integer getTimes() {
        return times;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }

    public Double getDis() {
        return dis;
    }

    public void setDis(Double dis) {
        this.dis = dis;
    }

    public Integer getTime_sub() {
        return time_sub;
    }

    public void setTime_sub(Integer time_sub) {
        this.time_sub = time_sub;
    }

    /**
     * Returns the stored code or null when unset.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
