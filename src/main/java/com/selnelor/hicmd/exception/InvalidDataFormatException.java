package com.selnelor.hicmd.exception;

/**
 * @name InvalidDataFormatException
 * @description exception class used to throw the data format invalid error
 */
public class InvalidDataFormatException extends Exception {
	
	/**
	 * The message is passed unchanged to Exception and comes back from getMessage.
	 */
	public InvalidDataFormatException(String error)
	{
		super(error);
	}
	
}
