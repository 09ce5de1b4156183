/*
 * Shows today's heart rate, its high and low, blood pressure and oxygen on the page at index 2 of
 * the home ViewPager. When that page is current, onResume asks the bracelet for a reading through
 * the Bluetooth service and calls queryHeartData. That method loads today's records for the
 * logged-in mid on a background thread, fills shared fields, and sends WHAT_HEART to the handler,
 * which writes them into the views. The heart, high, low, pressure and oxygen fields are written
 * by that thread and read by the handler after the message is sent. The pressure and oxygen row is
 * visible only when the sync flag allows it.
 */
package com.pelrinor.fundobracelet.app.home.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrinor.BTNotificationApplication;
import com.pelrinor.custom.RoundProgressBar;
import com.pelrinor.fundobracelet.BluetoothUartService;
import com.pelrinor.fundobracelet.R;
import com.pelrinor.utils.ThreadBraceletFunctionSync;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import me.fundo.bean.HeartHistoryBean;
import me.fundo.dao.HeartBeanDao;
import me.fundo.dao.HeartHistoryBeanDao;

public class HomeHeartFragment extends Fragment implements View.OnClickListener  {

    public static final String TAG = HomeHeartFragment.class.getName();

    /**
     * Message code queryHeartData sends once the fields are filled.
     */
    public static final int WHAT_HEART = 3;

    /**
     * 时间格式化
     */
    private SimpleDateFormat sdf;

    private String thisDate;

    private String heartStandard;//当前心率标准
    private int heartHigh;//心率最高值
    private int heartLow;//心率最低值

    private int heartValue;//心率值

    private int bloodPressMax;  //高压
    private int bloodPress;  //低压
    /**
     * Latest non-zero oxygen reading of the day, or 0 when there is none.
     */
    private int bloodOX;

    private int highBp; //blood_pressure 最高血压
    /**
     * 界面操作
     */
    private TextView tvHeartValue;
    private TextView tvHeartStandard;
    private RoundProgressBar roundProBarHeart;
    private TextView tvHeartHigh;
    private TextView tvHeartLow;
    private TextView tvBloodPressure;
    private TextView tvSpo2h;
    private LinearLayout llBloodPressOX;
    private TextView roundProgressBar_title;

    /**
     * 进度条的最小最大值
     */
    public static final int MAX_HEART_CONTENT = 150;

    private View mView;

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds the
     * fragment. queryHeartData's worker sends here, so the views are only touched on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case WHAT_HEART:
                    Log.i(TAG, "__________________查询一次心率数据库！心率值 = " + heartValue);

                    try {
                        // Returning here leaves every view unchanged, including high, low,
                        // pressure and oxygen, whenever no non-zero heart value was found.
                        if (heartValue == 0) return; //第一次进入fragment时显示 heartValue==0
                        String hartValueStr = tvHeartValue.getText().toString();


                        // The number is rewritten only when it changes; the standard, high, low,
                        // pressure and oxygen texts always.
                        Log.e("hrj", heartValue + "");
                        if (!hartValueStr.equals(String.valueOf(heartValue))) {
                            tvHeartValue.setText(String.valueOf(heartValue));
                        }


                        // Zero has already returned above, so the first branch only catches
                        // negative values. Otherwise 60 or less is low, 61 to 100 normal and above
                        // 100 high; for example, 72 gives heart_normal.
                        if (heartValue <= 0) {
                            heartStandard = getString(R.string.sleep_no_data_quality);
                        }else if(heartValue<=60){
                            heartStandard = getString(R.string.heart_low);
                        }else if(heartValue>60&&heartValue<=100){
                            heartStandard = getString(R.string.heart_normal);
                        }else if(heartValue>100){
                            heartStandard = getString(R.string.heart_high);
                        }
                        tvHeartStandard.setText(heartStandard);
                        tvHeartHigh.setText(heartHigh + "");
                        tvHeartLow.setText(heartLow + "");

                        if (heartValue >= 0) {
                            // The ring's maximum is 150 unless the value is larger. So 120 fills
                            // 120 of 150, while 180 raises the maximum to 180 and fills the ring.
                            roundProBarHeart.setMax(heartValue > MAX_HEART_CONTENT ? heartValue : MAX_HEART_CONTENT);
                            roundProBarHeart.setProgress(heartValue);
                        } else {
                            roundProBarHeart.setProgress(0);
                            Log.i(TAG, "___________________心率值出现负值！无法显示！");
                        }

                        // Pressure reads "low-high" only when a low value was found; otherwise
                        // just the high one is shown.
                        if (bloodPress > 0) {
                            // The low value comes from the record just before the last non-zero
                            // pressure. For example, pressures ending 80, 120 give bloodPress 80
                            // and bloodPressMax 120, so the text reads 80-120.
                            highBp=bloodPressMax;
                            tvBloodPressure.setText(bloodPress + "-" + highBp);
                        } else {
                            tvBloodPressure.setText(bloodPressMax + "");
                        }
                        tvSpo2h.setText(bloodOX + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "---------心率界面数据显示异常blingblingblingbling：\n tvHeartValue = " + String.valueOf(tvHeartValue) +
                                " \n tvHeartStandard = " + String.valueOf(tvHeartStandard) +
                                " \n tvHeartHigh = " + String.valueOf(tvHeartHigh) +
                                " \n tvHeartLow = " + String.valueOf(tvHeartLow) +
                                " \n roundProBarHeart = " + String.valueOf(roundProBarHeart) +
                                " \n tvBloodPressure = " + String.valueOf(tvBloodPressure) +
                                " \n tvSpo2h = " + String.valueOf(tvSpo2h));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Epoch millisecond time of the previous isFastDoubleClick call.
     */
    private long mLastClickTime = 0;
    private SharedPreferences loginbaseSp;
    private String mid;

    public static HomeHeartFragment newInstance() {
        HomeHeartFragment homeHeartFragment = new HomeHeartFragment();
        return homeHeartFragment;
    }

    /**
     * Fragment 创建并显示在ViewPager上时调用
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.frg_heart_layout, null);
        tvHeartValue = (TextView) mView.findViewById(R.id.roundProgressBar_heartValue);
        tvHeartStandard = (TextView) mView.findViewById(R.id.tv_heart_standard);
        roundProBarHeart = (RoundProgressBar) mView.findViewById(R.id.roundProgressBar_heart);
        tvHeartHigh = (TextView) mView.findViewById(R.id.tv_heartHigh_Value);
        tvHeartLow = (TextView) mView.findViewById(R.id.tv_heartLow_Value);
        tvBloodPressure = (TextView) mView.findViewById(R.id.heart_blood_pressure_value);
        tvSpo2h = (TextView) mView.findViewById(R.id.heart_spo2h_value);
        llBloodPressOX = (LinearLayout) mView.findViewById(R.id.id_layout_blood_press_ox);
        roundProgressBar_title = (TextView) mView.findViewById(R.id.roundProgressBar_heart_title);
        // Titles longer than 15 characters shrink to 60% of their pixel size; for example, 30px
        // becomes 18px.
        if (roundProgressBar_title.getText().toString().length() > 15) {
            roundProgressBar_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (roundProgressBar_title.getTextSize() * 0.6));
        }
        roundProBarHeart.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        Log.e(TAG, "+++++++++++++++++++ onResume ++++++++++++++");

        loginbaseSp = getActivity().getSharedPreferences("loginbase", Context.MODE_PRIVATE);
        mid = loginbaseSp.getString("mid", "");

        sdf = new SimpleDateFormat("yyyy-MM-dd");
        heartStandard = getString(R.string.sleep_no_data_quality);
        // Reads the static ViewPager of HomeViewPagerFragment. The device request and the query
        // run only while index 2 is showing.
        if (HomeViewPagerFragment.mViewPager.getCurrentItem() == 2) {    //根据是否是当前页显示 更新查询
            if (BluetoothUartService.instance != null) {
                byte[] heartValue2 = {3};
                // Sent only when a service instance exists; the query below runs either way.
                BluetoothUartService.instance.uart_data_send((byte) 54, heartValue2, 1);
            }

            // getDateTime builds year-month-day without zero padding. The query compares Bin_time
            // with eq, so only records stored in exactly that form match.
            queryHeartData(getDateTime());
        }
        // The row's visibility follows the static sync flag, which is re-read on every resume.
        if(ThreadBraceletFunctionSync.BLOOD_PRESSURE_OXYGEN){
            llBloodPressOX.setVisibility(View.VISIBLE);
        }else{
            llBloodPressOX.setVisibility(View.GONE);
        }
    }


    /**
     * 查询当天的心率、血压和血氧历史数据
     *
     * @param bin_time
     */
    public void queryHeartData(final String bin_time) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A short pause before reading. The activity is then checked again, since the
                    // fragment may have detached in the meantime.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (getActivity() == null) return;
                loginbaseSp = getActivity().getSharedPreferences("loginbase", Context.MODE_PRIVATE);
                mid = loginbaseSp.getString("mid", "");

                // Reset first, so a missing mid or an empty day reports zeros, and a heartValue of
                // 0 makes the handler skip the update.
                heartValue = 0;
                bloodPress = 0;
                bloodPressMax = 0;
                bloodOX = 0;
                Message msg = new Message();
                msg.what = HomeHeartFragment.WHAT_HEART;
                Log.e(TAG, "_____________________心率页面 mid = " + mid);
                // With no mid the message is still sent, carrying the zeroed values.
                if (mid != null && !mid.equals("")) {
                    List<HeartHistoryBean> heartHisList = getHeartHistoryBeanDao().queryBuilder().where(HeartHistoryBeanDao.Properties.Bin_time.eq(bin_time)).where(HeartHistoryBeanDao.Properties.Mid.eq(mid)).build().list();

                    if (heartHisList != null && heartHisList.size() > 0) {

                        // 取最后一条非零的记录
                        int jInt = 1;

                        // Steps back from the last record while its content is 0, stopping at the
                        // first record. For example, contents 70, 0, 0 give jInt 3 and heartValue
                        // 70, while an all-zero list ends on the first record and yields 0.
                        while (heartHisList.get(heartHisList.size() - jInt).getContent() == 0 && jInt < heartHisList.size()) {
                            jInt++;
                        }
                        heartValue = heartHisList.get(heartHisList.size() - jInt).getContent();

                        int kInt = 1;
                        while (heartHisList.get(heartHisList.size() - kInt).getBlood_pressure() == 0 && kInt < heartHisList.size()) {
                            kInt++;
                        }
                        try {
                            bloodPressMax = heartHisList.get(heartHisList.size() - kInt).getBlood_pressure();
                            // When the last non-zero pressure is in the first record, this index
                            // is -1 and throws. The empty catch then keeps bloodPressMax and
                            // leaves bloodPress at 0, so only the high is shown.
                            bloodPress = heartHisList.get(heartHisList.size() - kInt - 1).getBlood_pressure();
                        }catch (Exception e){
                        }

                        int lInt = 1;
                        while (heartHisList.get(heartHisList.size() - lInt).getBlood_oxygen() == 0 && lInt < heartHisList.size()) {
                            lInt++;
                        }
                        bloodOX = heartHisList.get(heartHisList.size() - lInt).getBlood_oxygen();
                    }

                    // High and low start from the latest value and are then compared against every
                    // record. Zero contents are skipped for the low and can never raise the high;
                    // for example, contents 58, 0, 95, 72 give value 72, high 95 and low 58.
                    heartHigh = heartValue;
                    heartLow = heartValue;

                    if (heartHisList != null && heartHisList.size() > 0) {

                        for (int i = 0; i < heartHisList.size(); i++) {

                            if (heartHisList.get(i).getContent() > heartHigh) {
                                heartHigh = heartHisList.get(i).getContent();
                            }

                            if (heartHisList.get(i).getContent() < heartLow && heartHisList.get(i).getContent() != 0) {
                                heartLow = heartHisList.get(i).getContent();
                            }
                        }
                    }


                    Log.i(TAG, "_____________________心率页面queryHeartData_______heartValue = " + heartValue + " heartHigh = " + heartHigh + " heartLow = " + heartLow);
                }

                Log.i(TAG, "心率历史数据________heartValue = " + heartValue);

                // Sent from the worker thread; the handler reads the shared fields only after this
                // point.
                handler.sendMessage(msg);
            }

        }).start();


    }

    /**
     * Casts the application context to BTNotificationApplication to reach its shared DaoSession,
     * as getHeartBeanDao below also does.
     */
    private HeartHistoryBeanDao getHeartHistoryBeanDao() {
        return ((BTNotificationApplication) getActivity().getApplicationContext()).getDaoSession().getHeartHistoryBeanDao();
    }

    private HeartBeanDao getHeartBeanDao() {
        return ((BTNotificationApplication) getActivity().getApplicationContext()).getDaoSession().getHeartBeanDao();
    }

    /**
     * 获取当前时间
     *
     * @return 当前时间的字符串表示
     */
    private String getDateTime() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added; for example, the value 2 becomes month 3.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return year + "-" + month + "-" + day;
    }


    @Override
    public void onClick(View view) {
        view.getId();
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); //统计页面
    }

    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - mLastClickTime;
        mLastClickTime = time;
        // True only when the previous call was under 1000 ms ago. Every call records its own time,
        // so the first call, compared against 0, returns false.
        if (0 < timeD && timeD < 1 * 1000) {
            return true;
        } else {
            return false;
        }
    }


}
