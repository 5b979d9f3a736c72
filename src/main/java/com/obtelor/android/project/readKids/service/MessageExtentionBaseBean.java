package com.obtelor.android.project.readKids.service;

/**
 * Base of the beans that carry a message extension's attributes.
 */
public class MessageExtentionBaseBean {
}
