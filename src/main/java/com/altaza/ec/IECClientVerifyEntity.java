package com.altaza.ec;

/**
 * 客户端EC签名验证信息接口<br>
 */
public interface IECClientVerifyEntity {

}
