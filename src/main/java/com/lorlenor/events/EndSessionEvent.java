/*
 * Empty event posted on EventBus when an end_session message reaches the teacher side.
 */
package com.lorlenor.events;

public class EndSessionEvent {
}
