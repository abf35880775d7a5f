package com.transsion.theme.net;

import java.util.List;

/**
 * The weekly feed reply: status, and data with the total count and one page of entries. data
 * stays null when the key is absent.
 */
public class WeeklyDetailsResponse {

    private int status;
    private WeeklyData data;

    public int getStatus() {
        return status;
    }

    public WeeklyData getData() {
        return data;
    }

    public static class WeeklyData {
        private int count;
        private List<WeeklyListBean> weeklyList;

        public int getCount() {
            return count;
        }

        public List<WeeklyListBean> getWeeklyList() {
            return weeklyList;
        }
    }
}
