/*
 * Bus event with no data; WorkoutService answers it by posting a SetCompletedEvent for its current
 * position.
 */
package com.torvolin.buffbuddy.persistent;

public class SetCompletedFromWearEvent {
}
