package com.adventnet.awolf.data;

/**
 * Thrown by a DatasetProducer that cannot build its dataset.
 */
public class DatasetProduceException extends Exception
{
	public DatasetProduceException()
	{
		super();
	}

	public DatasetProduceException(String message)
	{
		super(message);
	}

	/**
	 * Keeps the failure that stopped the dataset being built as the cause.
	 */
	public DatasetProduceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
