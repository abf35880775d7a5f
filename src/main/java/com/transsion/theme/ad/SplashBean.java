package com.transsion.theme.ad;

/**
 * The splash placements of the ad-slot config: the app's own ad, a topic and a theme detail, each
 * with its image and target URLs. An entry not set stays null.
 */
public class SplashBean {

 private Entry self;
 private Entry topic;
 private Entry tdetail;

 public Entry getSelf() {
  return this.self;
 }

 public Entry getTopic() {
  return this.topic;
 }

 public Entry getTdetail() {
  return this.tdetail;
 }

 /**
  * One placement: image URL, jump URL, and the HD and full-HD target URLs. Unset URLs are null.
  */
 public static class Entry {
  private String imgUrl;
  private String jumpUrl;
  private String hdUrl;
  private String fhdUrl;

  public String getImgUrl() {
   return this.imgUrl;
  }

  public String getJumpUrl() {
   return this.jumpUrl;
  }

  public String getHdUrl() {
   return this.hdUrl;
  }

  public String getFhdUrl() {
   return this.fhdUrl;
  }
 }
}
