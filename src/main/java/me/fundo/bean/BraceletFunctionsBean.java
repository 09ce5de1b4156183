/*
 * Records which features one device type supports. The record is a set of nineteen Boolean flags
 * plus an Integer day count, keyed by a String type and stamped with a String update time. Values
 * enter through the 23-argument constructor or through the setters, and come back out through the
 * matching getters with no conversion. Because every flag is a Boolean wrapper, each one can be
 * true, false or null, and null is different from false. No method reads one field to decide
 * another, so the flags can be set in any order.
 */
package me.fundo.bean;

//手表手环功能支持信息表
public class BraceletFunctionsBean {

    private Long id;
    /**
     * Kept as free text: nothing here compares or normalises it, so two spellings of one type are
     * two different keys.
     */
    private String type;        //手环类型
    /**
     * Stored as a String and never parsed, so its format is whatever the caller supplies.
     */
    private String update_time; //更新时间
    /**
     * This and the other capability flags use Boolean rather than boolean, so a flag that was
     * never set reads as null, not false.
     */
    private Boolean heart;     //1-心跳测量
    private Boolean auto_heart;   //2-心跳自动测量
    private Boolean blood_press_oxygen; //3-血压血氧测量
    private Boolean push_sms_content;   //4-SMS短信内容推送
    private Boolean tel_state;          //5-电话状态读取
    private Boolean gesture_control;    //6-手势控制
    private Boolean sedentary_clock;    //7-久坐提醒
    private Boolean NoDisturb_mode;     //8-勿扰模式
    private Boolean remote_camera;      //9-远程拍照
    private Boolean weather;            //10-天气信息
    private Boolean switch_screen;      //11-切换屏幕
    private Boolean drink_water;        //12-喝水提醒
    private Boolean language_setting;   //13-设置语言
    private Boolean raise_bright;       //14-抬腕亮屏
    private Boolean lost_setting;       //15-防丢设置
    private Boolean alarm_mode;         //16-闹钟
    private Boolean QR_code;            //17-二维码
    private Boolean support_multi;      //18-多种运动模式
    private Boolean weather_type;       //19-天气种类
    /**
     * The only numeric entry among the capability fields, and no bound is applied to it, so zero
     * or a negative value is stored as given.
     */
    private Integer weather_days;       //20-天气天数

    /**
     * Every field, including all nineteen flags, starts null here.
     */
    public BraceletFunctionsBean() {
    }

    public BraceletFunctionsBean(Long id) {
        this.id = id;
    }

    /**
     * Arguments map to fields strictly by position. Eighteen Boolean parameters follow one another
     * with no break, so passing two flags in the wrong order compiles and silently sets the wrong
     * capabilities.
     */
    public BraceletFunctionsBean(Long id, String type, String update_time, Boolean heart, Boolean auto_heart, Boolean blood_press_oxygen, Boolean push_sms_content, Boolean tel_state, Boolean gesture_control, Boolean sedentary_clock, Boolean NoDisturb_mode, Boolean remote_camera, Boolean weather, Boolean switch_screen, Boolean drink_water, Boolean language_setting, Boolean raise_bright, Boolean lost_setting, Boolean alarm_mode, Boolean QR_code, Boolean support_multi, Boolean weather_type, Integer weather_days) {
        this.id = id;
        this.type = type;
        this.update_time = update_time;
        this.heart = heart;
        this.auto_heart = auto_heart;
        this.blood_press_oxygen = blood_press_oxygen;
        this.push_sms_content = push_sms_content;
        this.tel_state = tel_state;
        this.gesture_control = gesture_control;
        this.sedentary_clock = sedentary_clock;
        this.NoDisturb_mode = NoDisturb_mode;
        this.remote_camera = remote_camera;
        this.weather = weather;
        this.switch_screen = switch_screen;
        this.drink_water = drink_water;
        this.language_setting = language_setting;
        this.raise_bright = raise_bright;
        this.lost_setting = lost_setting;
        this.alarm_mode = alarm_mode;
        this.QR_code = QR_code;
        this.support_multi = support_multi;
        this.weather_type = weather_type;
        this.weather_days = weather_days;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    /**
     * Returns the wrapper as stored; assigning it to a primitive boolean throws
     * NullPointerException when the flag was never set.
     */
    public Boolean getHeart() {
        return heart;
    }

    public void setHeart(Boolean heart) {
        this.heart = heart;
    }

    public Boolean getAuto_heart() {
        return auto_heart;
    }

    public void setAuto_heart(Boolean auto_heart) {
        this.auto_heart = auto_heart;
    }

    public Boolean getBlood_press_oxygen() {
        return blood_press_oxygen;
    }

    public void setBlood_press_oxygen(Boolean blood_press_oxygen) {
        this.blood_press_oxygen = blood_press_oxygen;
    }

    public Boolean getPush_sms_content() {
        return push_sms_content;
    }

    public void setPush_sms_content(Boolean push_sms_content) {
        this.push_sms_content = push_sms_content;
    }

    public Boolean getTel_state() {
        return tel_state;
    }

    public void setTel_state(Boolean tel_state) {
        this.tel_state = tel_state;
    }

    public Boolean getGesture_control() {
        return gesture_control;
    }

    public void setGesture_control(Boolean gesture_control) {
        this.gesture_control = gesture_control;
    }

    public Boolean getSedentary_clock() {
        return sedentary_clock;
    }

    public void setSedentary_clock(Boolean sedentary_clock) {
        this.sedentary_clock = sedentary_clock;
    }

    /**
     * A JavaBeans introspector turns this getter into the property name noDisturb_mode, which
     * differs in case from the field it reads.
     */
    public Boolean getNoDisturb_mode() {
        return NoDisturb_mode;
    }

    /**
     * Needs no this because the parameter differs from the field in the case of its first letter,
     * and Java identifiers are case-sensitive, so the parameter does not hide the field.
     */
    public void setNoDisturb_mode(Boolean noDisturb_mode) {
        NoDisturb_mode = noDisturb_mode;
    }

    public Boolean getRemote_camera() {
        return remote_camera;
    }

    public void setRemote_camera(Boolean remote_camera) {
        this.remote_camera = remote_camera;
    }

    public Boolean getWeather() {
        return weather;
    }

    public void setWeather(Boolean weather) {
        this.weather = weather;
    }

    public Boolean getSwitch_screen() {
        return switch_screen;
    }

    public void setSwitch_screen(Boolean switch_screen) {
        this.switch_screen = switch_screen;
    }

    public Boolean getDrink_water() {
        return drink_water;
    }

    public void setDrink_water(Boolean drink_water) {
        this.drink_water = drink_water;
    }

    public Boolean getLanguage_setting() {
        return language_setting;
    }

    public void setLanguage_setting(Boolean language_setting) {
        this.language_setting = language_setting;
    }

    public Boolean getRaise_bright() {
        return raise_bright;
    }

    public void setRaise_bright(Boolean raise_bright) {
        this.raise_bright = raise_bright;
    }

    public Boolean getLost_setting() {
        return lost_setting;
    }

    public void setLost_setting(Boolean lost_setting) {
        this.lost_setting = lost_setting;
    }

    public Boolean getAlarm_mode() {
        return alarm_mode;
    }

    public void setAlarm_mode(Boolean alarm_mode) {
        this.alarm_mode = alarm_mode;
    }

    /**
     * With two leading capitals, the JavaBeans property name stays QR_code and matches the field
     * exactly.
     */
    public Boolean getQR_code() {
        return QR_code;
    }

    /**
     * Here the parameter has the same name as the field, so the this qualifier is required;
     * without it the parameter would just be assigned to itself.
     */
    public void setQR_code(Boolean QR_code) {
        this.QR_code = QR_code;
    }

    public Boolean getSupport_multi() {
        return support_multi;
    }

    public void setSupport_multi(Boolean support_multi) {
        this.support_multi = support_multi;
    }

    public Boolean getWeather_type() {
        return weather_type;
    }

    public void setWeather_type(Boolean weather_type) {
        this.weather_type = weather_type;
    }

    /**
     * Returns null when no count has been set, which callers must tell apart from zero.
     */
    public Integer getWeather_days() {
        return weather_days;
    }

    public void setWeather_days(Integer weather_days) {
        this.weather_days = weather_days;
    }
}
