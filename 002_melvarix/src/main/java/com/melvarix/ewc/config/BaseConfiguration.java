package com.melvarix.ewc.config;

/**
 * 메모리에만 있는 설정 정보.
 */
public class BaseConfiguration extends org.apache.commons.configuration.BaseConfiguration implements Configuration
{
}
