package com.transsion.xuanniao.account.model.data;

/**
 * A verification code read from an incoming SMS, posted on the event bus.
 */
public class SmsCodeEvent {
    public String code;

    public SmsCodeEvent(String code) {
        this.code = code;
    }
}
