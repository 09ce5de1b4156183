/*
 * Holds one sleep summary as a mutable record. It carries three Integer counts, a position within
 * a day, a String date, and start and stop minute positions, plus an owner id and an upload flag.
 * Values pass through the constructors, getters and setters unchanged, and no method derives one
 * field from another.
 */
package me.fundo.bean;

//手机同步手表睡眠历史数据
public class SleepHistoryBean {

    private Long id;   //ID
    private String mid; //用户id
    private Boolean upload; //是否已上传
    /**
     * This and the other two counts are independent fields; no total is computed or kept
     * consistent across them.
     */
    private Integer awake_times; //清醒次数
    private Integer deep_times;  //深睡次数
    private Integer light_times; //浅睡次数
    private Integer day_sub;     //一天内的记录位置
    /**
     * Held as a String and never parsed, unlike the numeric minute positions below.
     */
    private String date_time;    //日期
    /**
     * Set separately from stop_min, so any ordering between the two is up to the caller.
     */
    private Integer start_min;   //开始睡眠分钟位置
    private Integer stop_min;    //结束睡眠分钟位置

    /**
     * Leaves all ten fields null.
     */
    public SleepHistoryBean() {
    }

    public SleepHistoryBean(Long id) {
        this.id = id;
    }

    /**
     * Ten positional arguments, seven of them Integer; awake, deep and light counts and day_sub
     * run back to back, and start_min and stop_min sit side by side, so reordering them still
     * compiles.
     */
    public SleepHistoryBean(Long id, String mid, Boolean upload, Integer awake_times, Integer deep_times, Integer light_times, Integer day_sub, String date_time, Integer start_min, Integer stop_min) {
        this.id = id;
        this.mid = mid;
        this.upload = upload;
        this.awake_times = awake_times;
        this.deep_times = deep_times;
        this.light_times = light_times;
        this.day_sub = day_sub;
        this.date_time = date_time;
        this.start_min = start_min;
        this.stop_min = stop_min;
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

    public Integer getAwake_times() {
        return awake_times;
    }

    public void setAwake_times(Integer awake_times) {
        this.awake_times = awake_times;
    }

    public Integer getDeep_times() {
        return deep_times;
    }

    public void setDeep_times(Integer deep_times) {
        this.deep_times = deep_times;
    }

    public Integer getLight_times() {
        return light_times;
    }

    public void setLight_times(Integer light_times) {
        this.light_times = light_times;
    }

    public Integer getDay_sub() {
        return day_sub;
    }

    public void setDay_sub(Integer day_sub) {
        this.day_sub = day_sub;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public Integer getStart_min() {
        return start_min;
    }

    public void setStart_min(Integer start_min) {
        this.start_min = start_min;
    }

    /**
     * Returns null when unset; computing a duration as stop minus start would then throw when
     * unboxed.
     */
    public Integer getStop_min() {
        return stop_min;
    }

    public void setStop_min(Integer stop_min) {
        this.stop_min = stop_min;
    }
}
