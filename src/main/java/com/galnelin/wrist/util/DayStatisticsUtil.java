/*
 * Mutable holder for five values: an integer time, a step amount kept as a double, and week-day,
 * month-day and maxMonth integers. Each has a plain getter and setter with no range checks, and
 * every field defaults to zero until it is set.
 */
package com.galnelin.wrist.util;

public class DayStatisticsUtil
{
	private int time;
	private double step;
	private int weekDay;
	private int monthDay;
    private int maxMonth;

	public int getMonthDay()
	{
		return monthDay;
	}

	public void setMonthDay(int monthDay)
	{
		this.monthDay = monthDay;
	}

    public int getMaxMonth() {
        return maxMonth;
    }

    public void setMaxMonth(int maxMonth) {
        this.maxMonth = maxMonth;
    }

	public int getTime()
	{
		return time;
	}

	public void setTime(int time)
	{
		this.time = time;
	}

	public double getStep()
	{
		return step;
	}

	public void setStep(double step)
	{
		this.step = step;
	}

	public int getWeekDay()
	{
		return weekDay;
	}

	public void setWeekDay(int weekDay)
	{
		this.weekDay = weekDay;
	}

}
