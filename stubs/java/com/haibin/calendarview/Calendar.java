// Stand-in for CalendarView's Calendar: one day (month 1-based) with its scheme marks.
package com.haibin.calendarview;

import java.util.ArrayList;
import java.util.List;

public class Calendar {
    public static class Scheme {
        private Object obj;

        public Object getObj() { return obj; }

        public void setObj(Object obj) { this.obj = obj; }
    }

    private int year, month, day;
    private boolean currentMonth, currentDay;
    private List<Scheme> schemes = new ArrayList<>();

    public int getYear() { return year; }

    public void setYear(int year) { this.year = year; }

    public int getMonth() { return month; }

    public void setMonth(int month) { this.month = month; }

    public int getDay() { return day; }

    public void setDay(int day) { this.day = day; }

    public boolean isCurrentMonth() { return currentMonth; }

    public boolean isCurrentDay() { return currentDay; }

    public List<Scheme> getSchemes() { return schemes; }

    public void addScheme(Scheme scheme) { schemes.add(scheme); }

    static Calendar of(java.util.Calendar c) {
        Calendar d = new Calendar();
        d.year = c.get(java.util.Calendar.YEAR);
        d.month = c.get(java.util.Calendar.MONTH) + 1;
        d.day = c.get(java.util.Calendar.DAY_OF_MONTH);
        java.util.Calendar t = java.util.Calendar.getInstance();
        d.currentDay = d.year == t.get(java.util.Calendar.YEAR) && c.get(java.util.Calendar.DAY_OF_YEAR) == t.get(java.util.Calendar.DAY_OF_YEAR);
        return d;
    }

    java.util.Calendar toJava() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    /**
     * This setter is package-private here and there is no setCurrentDay, while the library's
     * Calendar has public setters for both flags.
     */
    void setCurrentMonth(boolean currentMonth) { this.currentMonth = currentMonth; }

    void setSchemes(List<Scheme> schemes) { this.schemes = schemes; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && ((Calendar) o).year == year && ((Calendar) o).month == month && ((Calendar) o).day == day;
    }

    @Override
    public int hashCode() { return (year * 12 + month) * 31 + day; }

    @Override
    public String toString() { return String.format(java.util.Locale.US, "%d%02d%02d", year, month, day); }
}
