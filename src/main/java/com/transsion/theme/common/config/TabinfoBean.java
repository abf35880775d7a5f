package com.transsion.theme.common.config;

import java.util.List;

/**
 * Holds the strings clr and nclr, six string lists ic1 to ic6, and an int size, with plain getters
 * and setters. Lists are kept and returned by reference, so edits to a returned list change this
 * bean too. Unset strings and lists are null.
 */
public class TabinfoBean {

    private String clr;
    private List<String> ic1;
    private List<String> ic2;
    private List<String> ic3;
    private List<String> ic4;
    private List<String> ic5;
    private List<String> ic6;
    private String nclr;
    /**
     * No unit or range is enforced. The value is 0 until setSize is called.
     */
    private int size;

    public String getClr() {
        return clr;
    }

    public void setClr(String clr) {
        this.clr = clr;
    }

    public List<String> getIc1() {
        return ic1;
    }

    public void setIc1(List<String> ic1) {
        this.ic1 = ic1;
    }

    public List<String> getIc2() {
        return ic2;
    }

    public void setIc2(List<String> ic2) {
        this.ic2 = ic2;
    }

    public List<String> getIc3() {
        return ic3;
    }

    public void setIc3(List<String> ic3) {
        this.ic3 = ic3;
    }

    public List<String> getIc4() {
        return ic4;
    }

    public void setIc4(List<String> ic4) {
        this.ic4 = ic4;
    }

    public List<String> getIc5() {
        return ic5;
    }

    public void setIc5(List<String> ic5) {
        this.ic5 = ic5;
    }

    public List<String> getIc6() {
        return ic6;
    }

    public void setIc6(List<String> ic6) {
        this.ic6 = ic6;
    }

    public String getNclr() {
        return nclr;
    }

    public void setNclr(String nclr) {
        this.nclr = nclr;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
