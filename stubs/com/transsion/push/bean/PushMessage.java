// Stand-in for the maker's push message bean (com.transsion.push.bean.PushMessage), read from and
// written back to JSON.
package com.transsion.push.bean;

public class PushMessage {
    public long messageId;
    public String title;
    public String content;
}
