package com.melvarix.ewc.config;

/**
 * EWC 설정 정보. Apache Commons Configuration 1.x 의 Configuration 을 그대로 쓴다.
 */
public interface Configuration extends org.apache.commons.configuration.Configuration
{
}
