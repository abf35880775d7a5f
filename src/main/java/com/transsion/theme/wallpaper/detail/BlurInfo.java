/*
 * Holds one blur setting under a string id: a switch that starts off and a radius that starts at
 * 30. Implementing Serializable lets Java serialization write the object with all three fields.
 */
package com.transsion.theme.wallpaper.detail;

import java.io.Serializable;

public class BlurInfo implements Serializable {

private String id;
private boolean blurSwitch = false;
private int blurRadius = 30;

public int getBlurRadius() {
        return blurRadius;
        }

public String getId() {
        return id;
        }

public boolean isBlurSwitch() {
        return blurSwitch;
        }

public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
        }

public void setBlurSwitch(boolean blurSwitch) {
        this.blurSwitch = blurSwitch;
        }

public void setId(String id) {
        this.id = id;
        }

@Override
public String toString() {
        // Prints all three fields; an unset id prints as null.
        return "BlurInfo{" +
        "id=" + id +
        ", blurSwitch=" + blurSwitch +
        ", blurRadius=" + blurRadius +
        '}';
        }
        }
