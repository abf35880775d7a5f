package com.transsion.theme.discovery.config;

/**
 * The diy section of the discovery config; nothing reads its values.
 */
public class DiyBean {
}
