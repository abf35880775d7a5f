/*
 * Mutable value holder for an index, an int named s and a slot id string, with plain accessors;
 * slotid stays null until it is set.
 */
package com.transsion.theme.ad;

public class DetailBean {

 private int index;
 private int s;
 private String slotid;

 public int getIndex() {
  return this.index;
 }

 public int getS() {
  return this.s;
 }

 public String getSlotid() {
  return this.slotid;
 }

 public void setIndex(int index) {
  this.index = index;
 }

 public void setS(int s) {
  this.s = s;
 }

 public void setSlotid(String slotid) {
  this.slotid = slotid;
 }
}
