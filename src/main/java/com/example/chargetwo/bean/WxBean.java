/*
 * Serializable holder for six WeChat payment strings: app id, prepay id, nonce, timestamp, partner
 * id and signature. Setters and getters store and return each value unchanged, and the timestamp
 * is kept as a string rather than a number.
 */
package com.example.chargetwo.bean;

import java.io.Serializable;

/**
 * 微信信息对象
 * 
 */
public class WxBean implements Serializable {
	/** 应用的app_id */
	private String appid;
	/** 微信返回的支付交易会话ID */
	private String prepayId;
	/** 随机字符串 */
	private String nonceStr;
	/** 时间戳 */
	private String timeStamp;
	/** 商户号 */
	private String partnerId;
	/** 签名 */
	private String sign;

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppid() {
		return appid;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSign() {
		return sign;
	}

	@Override
	public String toString() {
		// Lists every field, the signature included, in a fixed order that differs from
		// declaration order: appid, nonceStr, partnerId, prepayId, timeStamp, sign.
		return "WxBean [appid=" + appid + ", nonceStr=" + nonceStr + ", partnerId=" + partnerId + ", prepayId=" + prepayId + ", timeStamp=" + timeStamp + ", sign="
				+ sign + "]";
	}
}
