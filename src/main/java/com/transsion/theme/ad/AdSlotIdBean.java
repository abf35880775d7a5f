/*
 * Mutable holder for four nested bean objects and an int named s, with one getter and one setter
 * per field and no other logic. The object fields stay null and s stays 0 until their setters run,
 * and no value is checked.
 */
package com.transsion.theme.ad;

public class AdSlotIdBean {

 private DetailBean detail;
 private DownloadBean download;
 private int s;
 private SplashBean splash;
 private WeeklyBean weekly;

 public DetailBean getDetail() {
  return this.detail;
 }

 public DownloadBean getDownload() {
  return this.download;
 }

 public int getS() {
  return this.s;
 }

 public SplashBean getSplash() {
  return this.splash;
 }

 public WeeklyBean getWeekly() {
  return this.weekly;
 }

 public void setDetail(DetailBean detail) {
  this.detail = detail;
 }

 public void setDownload(DownloadBean download) {
  this.download = download;
 }

 public void setS(int s) {
  this.s = s;
 }

 public void setSplash(SplashBean splash) {
  this.splash = splash;
 }

 public void setWeekly(WeeklyBean weekly) {
  this.weekly = weekly;
 }
}
