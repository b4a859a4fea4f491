package com.example.chargetwo.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 接口返回：{"status":1,"message":"...","info":...}，status 为 1 表示成功。
 * info 保存为原始 JSON 文本（对象、数组原样成文本，字符串、数字取其值），
 * 由 get / getList 再解析成所需的对象。
 */
public class ApiResponse implements Serializable {

	/** 状态码 */
	private int status;
	/** 提示信息 */
	private String message;
	/** 数据（JSON 文本） */
	private String info;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getInfo() {
		return info;
	}

	/** fastjson 把 info 的对象或数组按 JSON 文本写入此处 */
	public void setInfo(String info) {
		this.info = info;
	}

	/** 是否成功 */
	@JSONField(serialize = false)
	public boolean isSuc() {
		return status == 1;
	}

	/** 把 info 解析成对象 */
	public <T> T get(Class<T> clazz) {
		return JSON.parseObject(info, clazz);
	}

	/** 把 info 解析成列表 */
	public <T> List<T> getList(Class<T> clazz) {
		return JSON.parseArray(info, clazz);
	}
}
