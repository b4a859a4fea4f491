/*
 * Extracts resultStatus and result from the raw payment text in the constructor. Other keys such
 * as memo are skipped, and a field stays null if the text is null, empty or lacks that key.
 */
package com.example.chargetwo.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付结果，解析形如 resultStatus={9000};memo={...};result={...} 的结果文本。
 * resultStatus 为 9000 表示支付成功，8000 表示结果确认中，其他为失败。
 */
public class PayResult {

	/** key={value}，value 到下一个 ";key={" 或文本结尾为止 */
	private static final Pattern ITEM = Pattern
			.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		Matcher m = ITEM.matcher(rawResult);
		// Example: resultStatus={9000};memo={};result={a;b} yields 9000 and a;b, because a value
		// ends only at a } followed by another key={ or by the end of the text; a repeated key
		// keeps its last value.
		while (m.find()) {
			String key = m.group(1);
			String value = m.group(2);
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("result".equals(key)) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
