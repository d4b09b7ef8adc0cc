package com.lt.bean;

/**
 * A request's reply as a screen receives it in Message.obj; null when the request failed.
 */
public class RequestResult {
}
