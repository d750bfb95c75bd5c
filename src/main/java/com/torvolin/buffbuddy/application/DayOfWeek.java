/*
 * Seven days that key the stored workouts; each constant's lowercased name forms its file name.
 */
package com.torvolin.buffbuddy.application;

public enum DayOfWeek {
	Monday,
	Tuesday,
	Wednesday,
	Thursday,
	Friday,
	Saturday,
	Sunday,
}
