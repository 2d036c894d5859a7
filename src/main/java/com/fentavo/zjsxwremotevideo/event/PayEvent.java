package com.fentavo.zjsxwremotevideo.event;

/**
 * Posted on the EventBus when the WeChat payment screen has handled a payment result.
 */
public class PayEvent {
}
