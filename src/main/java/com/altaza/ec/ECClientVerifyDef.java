package com.altaza.ec;

/**
 * EC签名基本信息
 */
public class ECClientVerifyDef extends ECClientVerifyBase {

}
