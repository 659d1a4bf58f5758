package com.telrevia.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能说明：月历控件。一行星期标题加 6 行 x 7 列的日期格，每页从周日开始；
 * 当月之前和之后的格子显示上月、下月的日期(灰色)。日期格式为 yyyy-MM-dd。
 */
public class KCalendar extends LinearLayout {

    private static final int ROWS = 6;
    private static final int COLS = 7;
    private static final String[] WEEKS = { "日", "一", "二", "三", "四", "五", "六" };

    /** 当前显示的年份 */
    private int calendarYear;
    /** 当前显示的月份, 1-12 */
    private int calendarMonth;

    private TextView[][] dayViews = new TextView[ROWS][COLS];
    /** 每个格子当前显示的日期, yyyy-MM-dd */
    private String[][] dayDates = new String[ROWS][COLS];

    /** 日期 -> 背景资源 */
    private Map<String, Integer> dayBgColorMap = new HashMap<String, Integer>();
    /** 日期 -> 标记图片资源 */
    private Map<String, Integer> marksMap = new HashMap<String, Integer>();

    private OnCalendarClickListener onCalendarClickListener;
    private OnCalendarDateChangedListener onCalendarDateChangedListener;

    public KCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int cellHeight = (int) (40 * context.getResources().getDisplayMetrics().density);

        LinearLayout weekRow = new LinearLayout(context);
        weekRow.setOrientation(HORIZONTAL);
        for (int col = 0; col < COLS; col++) {
            TextView week = new TextView(context);
            week.setGravity(Gravity.CENTER);
            week.setText(WEEKS[col]);
            weekRow.addView(week, new LayoutParams(0, cellHeight, 1));
        }
        addView(weekRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int row = 0; row < ROWS; row++) {
            LinearLayout dayRow = new LinearLayout(context);
            dayRow.setOrientation(HORIZONTAL);
            for (int col = 0; col < COLS; col++) {
                TextView day = new TextView(context);
                day.setGravity(Gravity.CENTER);
                final int r = row;
                final int c = col;
                day.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCalendarClickListener != null) {
                            onCalendarClickListener.onCalendarClick(r, c, dayDates[r][c]);
                        }
                    }
                });
                dayViews[row][col] = day;
                dayRow.addView(day, new LayoutParams(0, cellHeight, 1));
            }
            addView(dayRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        Calendar today = Calendar.getInstance();
        showCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
    }

    /**
     * Shows the given month (1-12) and tells the date-changed listener.
     */
    public void showCalendar(int year, int month) {
        calendarYear = year;
        calendarMonth = month;
        fillDays();
        if (onCalendarDateChangedListener != null) {
            onCalendarDateChangedListener.onCalendarDateChanged(calendarYear, calendarMonth);
        }
    }

    /**
     * Writes the shown month's dates, colors, backgrounds and marks into the grid.
     */
    private void fillDays() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(calendarYear, calendarMonth - 1, 1);
        // Back up to the Sunday on or before the 1st; e.g. a month starting on a Wednesday shows
        // the last three days of the month before in the first row.
        cal.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                String date = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
                dayDates[row][col] = date;
                TextView day = dayViews[row][col];
                day.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
                day.setTextColor(cal.get(Calendar.MONTH) + 1 == calendarMonth ? Color.BLACK : Color.GRAY);
                Integer bg = dayBgColorMap.get(date);
                day.setBackgroundResource(bg == null ? 0 : bg);
                Integer mark = marksMap.get(date);
                day.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, mark == null ? 0 : mark);
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    public int getCalendarYear() {
        return calendarYear;
    }

    /**
     * 1-12
     */
    public int getCalendarMonth() {
        return calendarMonth;
    }

    /**
     * 上一月; January goes back to December of the year before.
     */
    public void lastMonth() {
        if (calendarMonth == 1) {
            showCalendar(calendarYear - 1, 12);
        } else {
            showCalendar(calendarYear, calendarMonth - 1);
        }
    }

    /**
     * 下一月; December goes on to January of the year after.
     */
    public void nextMonth() {
        if (calendarMonth == 12) {
            showCalendar(calendarYear + 1, 1);
        } else {
            showCalendar(calendarYear, calendarMonth + 1);
        }
    }

    /**
     * Gives the day date ("yyyy-MM-dd") the background resId (a color or a drawable). It is kept,
     * so the day shows it again whenever its page is shown, until removeAllBgColor.
     */
    public void setCalendarDayBgColor(String date, int resId) {
        dayBgColorMap.put(date, resId);
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                if (dayDates[row][col].equals(date)) {
                    dayViews[row][col].setBackgroundResource(resId);
                }
            }
        }
    }

    /**
     * Clears every day background set by setCalendarDayBgColor.
     */
    public void removeAllBgColor() {
        dayBgColorMap.clear();
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                dayViews[row][col].setBackgroundResource(0);
            }
        }
    }

    /**
     * Marks the days ("yyyy-MM-dd") with the drawable id shown under the day number; id 0 marks
     * them with no picture.
     */
    public void addMarks(List<String> dates, int id) {
        for (String date : dates) {
            marksMap.put(date, id);
        }
        fillDays();
    }

    public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
        this.onCalendarClickListener = onCalendarClickListener;
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener onCalendarDateChangedListener) {
        this.onCalendarDateChangedListener = onCalendarDateChangedListener;
    }

    /**
     * 点击日期格; dateFormat is the cell's date as "yyyy-MM-dd", which may fall in the month before
     * or after the one shown.
     */
    public interface OnCalendarClickListener {
        void onCalendarClick(int row, int col, String dateFormat);
    }

    /**
     * 显示的月份改变; month is 1-12.
     */
    public interface OnCalendarDateChangedListener {
        void onCalendarDateChanged(int year, int month);
    }
}
