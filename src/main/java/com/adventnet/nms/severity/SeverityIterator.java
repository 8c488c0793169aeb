package com.adventnet.nms.severity;

/**
 * Walks the severities that have criticality, in the order SeverityInfo keeps them: the most
 * critical LEFT severity first, then the clear entries (from clearIndexLeft to clearIndexRight),
 * then the RIGHT severities with the most critical last. The iterator starts at the most critical
 * severity; "previous criticality" means one step nearer to clear.
 */
public class SeverityIterator
{
	private int clearIndexLeft;
	private int clearIndexRight;
	private int direction;
	private int current;

	public SeverityIterator(int clearIndexLeft, int clearIndexRight)
	{
		this.clearIndexLeft = clearIndexLeft;
		this.clearIndexRight = clearIndexRight;
		// A new iterator always starts at the most critical severity.
		moveToHighest();
	}

	/** Moves to the most critical severity, on the side SeverityInfo names as highest. */
	public void moveToHighest()
	{
		moveToHighest(SeverityInfo.getInstance().getDirectionOfHighestSeverity());
	}

	/** Moves to the most critical severity on the given side (SeverityInfo.LEFT or RIGHT). */
	public void moveToHighest(int direction)
	{
		this.direction = direction;
		// On the RIGHT side the most critical severity is the last index among those with
		// criticality.
		if(direction == SeverityInfo.RIGHT)
			current = SeverityInfo.getInstance().getSeverityCount(SeverityInfo.EXCLUDE_NO_CRITICALITY) - 1;
		else
			current = 0;
	}

	/** The severity value at the current position. */
	public int getCurrent()
	{
		return SeverityInfo.getInstance().getSeverity(current);
	}

	/** Steps once towards clear and returns the severity there. */
	public int getPreviousCriticality()
	{
		return getPreviousCriticality(1);
	}

	/**
	 * Steps count times towards clear and returns the severity there; the walk stops at the
	 * first clear entry of this side.
	 */
	public int getPreviousCriticality(int count)
	{
		if(direction == SeverityInfo.RIGHT)
		{
			// RIGHT walks down and stops at clearIndexRight, never below 0: current 9, count 3,
			// clearIndexRight 7 gives 7.
			int limit = Math.max(clearIndexRight, 0);
			current = Math.max(current - count, limit);
		}
		else
		{
			// LEFT walks up and stops at clearIndexLeft, never past the last index: current 0,
			// count 2, clearIndexLeft 4 gives 2.
			int limit = Math.min(clearIndexLeft, SeverityInfo.getInstance().getSeverityCount(SeverityInfo.EXCLUDE_NO_CRITICALITY) - 1);
			current = Math.min(current + count, limit);
		}
		return getCurrent();
	}
}
