package com.telrevia.utils;

/**
 * 页面辅助工具类
 */
public class PostWorkUI {

}
