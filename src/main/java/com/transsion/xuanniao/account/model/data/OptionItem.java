package com.transsion.xuanniao.account.model.data;

/**
 * An entry of the user centre's menu; type 1 signs out.
 */
public class OptionItem {
    public int optionType;
    public String optionName;
}
