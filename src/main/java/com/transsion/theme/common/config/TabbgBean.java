package com.transsion.theme.common.config;

/**
 * The tab background entry of the style section; nothing reads its contents.
 */
public class TabbgBean {
}
