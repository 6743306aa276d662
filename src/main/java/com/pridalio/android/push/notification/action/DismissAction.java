/*
 * Dismiss uses the base handling unchanged: cancel, close dialogs, notify listeners.
 */
package com.pridalio.android.push.notification.action;

public class DismissAction extends NotificationActionHandler {}
