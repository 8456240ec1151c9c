package com.pelvovik.model;

/**
 * 云音乐授权: the credit a cloud music catalogue asks for (none is needed by the stand-in catalogue).
 */
public class CloudAuthorizationInfo {
}
