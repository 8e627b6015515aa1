/*
 * Empty event posted on EventBus when the student side learns a teacher accepted a session.
 */
package com.lorlenor.events;

public class TeacherAcceptEvent {
}
