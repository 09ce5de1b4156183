/*
 * Holds one day's activity history as a mutable record. It uses the same measurement fields as the
 * live activity record but keys them by a String date and a position within the day instead of a
 * sync time. Values pass through constructor, setters and getters unchanged, with no validation
 * and no computation between fields.
 */
package me.fundo.bean;

//手机同步手表运动历史数据
public class SportHistoryBean {

    private Long id;        //ID
    private String mid;     //用户id
    private Boolean upload; //是否已上传
    /**
     * A String that is never parsed; grouping records by day depends on callers writing it
     * consistently.
     */
    private String date_time; //日期
    private Integer step;     //步数
    private Double calorie;   //卡路里
    /**
     * Integer duration with no unit conversion, while calorie and dis are Double.
     */
    private Integer times;    //锻炼时间
    private Double dis;        //距离
    /**
     * Unbounded; nothing checks it against the number of entries in a day.
     */
    private Integer day_sub;  //一天内的记录位置
    private Integer type;     //运动类型

    /**
     * Leaves all ten fields null.
     */
    public SportHistoryBean() {
    }

    public SportHistoryBean(Long id) {
        this.id = id;
    }

    /**
     * Ten positional parameters in the same order as the live activity record; step, times,
     * day_sub and type are Integers, so they are checked only by position.
     */
    public SportHistoryBean(Long id, String mid, Boolean upload, String date_time, Integer step, Double calorie, Integer times, Double dis, Integer day_sub, Integer type) {
        this.id = id;
        this.mid = mid;
        this.upload = upload;
        this.date_time = date_time;
        this.step = step;
        this.calorie = calorie;
        this.times = times;
        this.dis = dis;
        this.day_sub = day_sub;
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

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public Integer getStep() {
        return step;
    }

    public void setStep(Integer step) {
        this.step = step;
    }

    /**
     * May return null, so arithmetic on the result needs a null check first.
     */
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

    public Integer getDay_sub() {
        return day_sub;
    }

    public void setDay_sub(Integer day_sub) {
        this.day_sub = day_sub;
    }

    /**
     * Stored as a raw Integer code with no mapping to names.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
