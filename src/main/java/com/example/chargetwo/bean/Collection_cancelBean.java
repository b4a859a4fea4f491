package com.example.chargetwo.bean;

/**
 * 取消收藏的应答（Collections/cancel）。调用方只把应答解析成本类，不读取其中的字段。
 */
public class Collection_cancelBean {

}
