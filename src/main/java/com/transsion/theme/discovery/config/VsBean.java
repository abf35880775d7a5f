package com.transsion.theme.discovery.config;

/**
 * The video show (vs) section of the discovery config; nothing reads its values.
 */
public class VsBean {
}
