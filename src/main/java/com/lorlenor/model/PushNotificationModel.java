package com.lorlenor.model;

/**
 * A push message's data: its type, its text and, for session pushes, "[session id]".
 */
public class PushNotificationModel {
    public String type;
    public String message;
    public String status;
}
