package com.solvifen.swiss.sdk.core.model;

/**
 * <p>保留扩展参数名</p>
 */
public class ReservedType {
}
