/*
 * Splits an epoch-millisecond range into day, week or month pieces in the system time zone, for
 * per-period summaries. The public getTimeSplitData checks the request and picks a unit. Each unit
 * passes two functions to a shared loop: one aligns the start to the beginning of its period, and
 * the other steps to the next period. Each piece is a {start, end} pair that stops one millisecond
 * before the next period begins.
 */
package com.adventnet.appmanager.reportbook.generation.helpers;

import com.adventnet.appmanager.reportbook.model.config.attributesummary.AttributeSummaryCustomConfig;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.UnaryOperator;

public class TimePeriodHelper {

	public static List<long[]> getTimeSplitData(AttributeSummaryCustomConfig.TimeSplit timeSplit, long startTime,
			long endTime) {
		List<long[]> ranges = new ArrayList<>();

		// An empty or reversed range, or a missing or disabled split, returns the whole range as
		// one piece. An unknown unit does the same.
		if (startTime >= endTime || timeSplit == null || !timeSplit.isEnabled()) {
			ranges.add(new long[] { startTime, endTime });

			return ranges;
		}

		switch (timeSplit.getUnit()) {
		case "DAILY":
			ranges.addAll(getDailyTimeSplitData(startTime, endTime));
			break;
		case "WEEKLY":
			ranges.addAll(getWeeklyTimeSplitData(startTime, endTime));
			break;
		case "MONTHLY":
			ranges.addAll(getMonthlyTimeSplitData(startTime, endTime));
			break;
		default:
			ranges.add(new long[] { startTime, endTime });
		}

		return ranges;
	}

	/**
	 * The loop walks period by period until a period starts at or after the end. For example, a
	 * daily split from 10:00 on day 1 to 06:00 on day 3 gives three pieces: 10:00 to 23:59:59.999,
	 * all of day 2, and 00:00 to 06:00.
	 */
	private static List<long[]> getTimeSplitData(long startMs, long endMs,
			Function<ZonedDateTime, ZonedDateTime> periodStartFunc, UnaryOperator<ZonedDateTime> nextPeriodFunc) {
		List<long[]> out = new ArrayList<>();
		ZoneId zone = ZoneId.systemDefault();
		ZonedDateTime start = Instant.ofEpochMilli(startMs).atZone(zone);
		ZonedDateTime end = Instant.ofEpochMilli(endMs).atZone(zone);
		ZonedDateTime periodStart = periodStartFunc.apply(start);
		while (periodStart.isBefore(end)) {
			ZonedDateTime nextPeriod = nextPeriodFunc.apply(periodStart);
			// clip each period to the requested range
			long rangeStart = Math.max(startMs, periodStart.toInstant().toEpochMilli());
			long rangeEnd = Math.min(endMs, nextPeriod.toInstant().toEpochMilli() - 1);
			if (rangeStart <= rangeEnd) {
				out.add(new long[] { rangeStart, rangeEnd });
			}
			periodStart = nextPeriod;
		}
		return out;
	}

	private static List<long[]> getDailyTimeSplitData(long startMs, long endMs) {

		return getTimeSplitData(startMs, endMs,
									s -> s.truncatedTo(ChronoUnit.DAYS),
									p -> p.plusDays(1));
	}

	private static List<long[]> getWeeklyTimeSplitData(long startMs, long endMs) {

		return getTimeSplitData(startMs, endMs,
				s -> {
					// Aligns to Monday midnight of the week containing s, so weeks run Monday to
					// Sunday.
					ZonedDateTime weekStart = s.truncatedTo(ChronoUnit.DAYS).with(DayOfWeek.MONDAY);
					return weekStart.isAfter(s) ? weekStart.minusWeeks(1) : weekStart;
				}, 
				p -> p.plusWeeks(1));
	}

	private static List<long[]> getMonthlyTimeSplitData(long startMs, long endMs) {

		return getTimeSplitData(startMs, endMs,
				s -> s.withDayOfMonth(1).truncatedTo(ChronoUnit.DAYS),
				p -> p.plusMonths(1));
	}

}
