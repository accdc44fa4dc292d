/*
 * Shows a filterable department list in which tapping a row toggles a per-row selection and
 * reports the change to a DeptSelectListener. The flags in isCheckedConfirm follow positions in
 * the list currently shown, not department identity. setChecked and setAllChecked update those
 * flags and call selectDept or removeDept with the department code and name. filter rebuilds the
 * shown list from a snapshot taken at construction and resets every flag without calling the
 * listener. getView sizes each title to 70% of the screen width.
 */
package com.lorritia.smartnotice.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorritia.smartnotice.R;
import com.lorritia.smartnotice.bean.Dept;
import com.lorritia.smartnotice.interfaces.DeptSelectListener;
import com.lorritia.smartnotice.util.DPUtil;

import java.util.ArrayList;

public class DeptBaseAdapter extends BaseAdapter {
    private ArrayList<Dept> _list;
    /**
     * This is a copy made at construction and is never changed afterwards, so filter can always
     * rebuild the full list from it.
     */
    private ArrayList<Dept> _cloneList;
    private Activity _activity;
    private DeptSelectListener _callBack;
    /**
     * The flag at index i belongs to _list.get(i), so the array must be replaced whenever _list
     * changes size.
     */
    private boolean []isCheckedConfirm;

    /**
     * This leaves every field null, so the adapter works only when built with the four-argument
     * constructor.
     */
    public DeptBaseAdapter() {
        super();
    }

    public DeptBaseAdapter(Activity activity, Context context, ArrayList<Dept> list, DeptSelectListener callBack) {
        super();
        _activity = activity;
        _list = list;
        _cloneList = new ArrayList<Dept>();
        _cloneList.addAll(list);
        _callBack = callBack;
        isCheckedConfirm = new boolean[_list.size()];
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public Object getItem(int position) {
        return _list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setChecked(int position) {

        // The flag flips, and the new value picks the callback: false becomes true and calls
        // selectDept, while true becomes false and calls removeDept.
        isCheckedConfirm[position] = isCheckedConfirm[position] ? false : true;
        boolean selected = isCheckedConfirm[position];
        Dept dept = (Dept) getItem(position);
        if (selected == true) {
            _callBack.selectDept(dept.dept_cd, dept.dept_fnm);
        } else {
            _callBack.removeDept(dept.dept_cd, dept.dept_fnm);
        }
    }

    /**
     * Each visible row gets one callback, even if it already had the requested state, so the
     * listener may see repeated select or remove calls.
     */
    public void setAllChecked(boolean checked){

        int len = isCheckedConfirm.length;
        for (int i = 0; i < len; i++) {
            isCheckedConfirm[i] = checked;
            Dept dept = (Dept) getItem(i);
            if (checked == true) {
                _callBack.selectDept(dept.dept_cd, dept.dept_fnm);
            } else {
                _callBack.removeDept(dept.dept_cd, dept.dept_fnm);
            }
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(_activity).inflate(R.layout.notice_dept_item, parent, false);
            holder = new ViewHolder();

            holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_dept_name); // 부서이름
            holder.togbtn = (ToggleButton)convertView.findViewById(R.id.togbtn_dept_select); // 선택버튼
            //핸드폰 정보를 알수 있는 객체 선언
            DisplayMetrics mDisplay = new DisplayMetrics();

            _activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplay); //정의된 객체에 값을 불러오기
            // For example, a 1080-pixel-wide display gives a title width of 756 pixels.
            int deviceWidth = (int) (mDisplay.widthPixels * 0.7); // 핸드폰 넓이 길이
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(deviceWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.addRule(RelativeLayout.CENTER_VERTICAL);
            param.setMargins((int) DPUtil.getInstance(_activity).dp2px(20), 0, 0, 0);
            holder.tvTitle.setLayoutParams(param);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        Dept dept = (Dept) _list.get(position);
        holder.tvTitle.setText(dept.dept_fnm);
        // The toggle cannot be clicked or focused, so taps reach the row, and the button only
        // mirrors isCheckedConfirm.
        holder.togbtn.setClickable(false);
        holder.togbtn.setFocusable(false);
        holder.togbtn.setChecked(isCheckedConfirm[position]);

        return convertView;
    }

    public void filter(String str) {

        // _list is the caller's list, so clearing it here also empties the caller's copy.
        _list.clear();
        isCheckedConfirm = new boolean[_list.size()];
        // An empty query restores every department; otherwise matching is a case-sensitive
        // substring test on dept_fnm, so "IT" keeps "IT Support" but not "it support".
        if (str.length() == 0) {
            _list.addAll(_cloneList);
        } else {
            for (Dept dept : _cloneList) {
                if (dept.dept_fnm.contains(str)) {
                    _list.add(dept);
                }
            }
        }
        // The new array is all false, so every selection is cleared after filtering, and the
        // listener is not told.
        isCheckedConfirm = new boolean[_list.size()];
        notifyDataSetChanged();
    }

    private class ViewHolder{
        private TextView tvTitle;
        private ToggleButton togbtn;
    }
}
