package com.lanrato.riversdk.core.constant;

/**
 * Base of the channel URL constant classes.
 */
public class CommonURLConstant {
}
