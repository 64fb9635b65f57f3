package com.raldevan.lapiquera.utils;

/**
 * Only used as the type of MyFirebaseMessagingService.messageUtil, which nothing reads or sets.
 */
public class MessageUtil {
}
