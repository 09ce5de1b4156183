/*
 * Binds a settings row made of a title and a two-option radio group, and passes selection changes
 * to an OnCheckedChange callback. The constructor finds the child views inside the given rootView.
 * The group is shown and its listener attached only when showCheckBtn is true, so without it no
 * callback ever fires. The callback is read on each change, so it may be set at any time, and a
 * null callback is ignored.
 */
package com.pelrinor.fundobracelet.fu.main.widget;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelrinor.fundobracelet.R;
import com.pelrinor.utils.Tools;

public class ItemWithSwitch {
    private TextView titleView;
    private RadioGroup radioGroup;
    private RadioButton leftBtn, rightBtn;
    private View rootView;
    private boolean showCheckBtn;
    private OnCheckedChange onCheckedChange;

    /**
     * rootView must contain views with the ids titleView, checkGroup, leftBtn and rightBtn.
     */
    public ItemWithSwitch(View rootView, boolean showCheckBtn){
        this.rootView = rootView;
        this.showCheckBtn = showCheckBtn;
        initView();
    }

    private void initView(){
        titleView = rootView.findViewById(R.id.titleView);
        // 俄语特殊处理
        if(Tools.getLanguage().equals("ru")) {
            // setTextSize(float) takes sp units.
            titleView.setTextSize(13f);
        }

        radioGroup = rootView.findViewById(R.id.checkGroup);
        leftBtn = rootView.findViewById(R.id.leftBtn);
        rightBtn = rootView.findViewById(R.id.rightBtn);

        if(showCheckBtn){
            radioGroup.setVisibility(View.VISIBLE);
            radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initView attaches it.
     */
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(onCheckedChange==null){
                return;
            }
            // The id is read from the group; after a clearCheck it is -1, which matches neither
            // case.
            switch (group.getCheckedRadioButtonId()){
                case R.id.leftBtn:
                    onCheckedChange.onLeftCheck();
                    break;
                case R.id.rightBtn:
                    onCheckedChange.onRightCheck();
                    break;
            }
        }
    };

    public void setTitleView(int resId){
        titleView.setText(resId);
    }

    public void setTitleView(String text){
        titleView.setText(text);
    }

    public void setBtnText(int left, int right){
        leftBtn.setText(left);
        rightBtn.setText(right);
    }

    public void setBtnText(String left, String right){
        leftBtn.setText(left);
        rightBtn.setText(right);
    }

    /**
     * When the listener is attached, checking a button here also fires the callback if one is set;
     * call this before setOnCheckedChange to avoid that.
     */
    public void setRightChecked(){
        rightBtn.setChecked(true);
    }

    public void setLeftChecked(){
        leftBtn.setChecked(true);
    }

    public void setOnCheckedChange(OnCheckedChange onCheckedChange){
        this.onCheckedChange = onCheckedChange;
    }

    public interface OnCheckedChange{
        public void onLeftCheck();
        public void onRightCheck();
    }

}
