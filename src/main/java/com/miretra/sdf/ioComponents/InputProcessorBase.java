package com.miretra.sdf.ioComponents;

/**
 * <p>InputProcessorBase provides a basic core of inputprocessor
 * for any inputprocessor class to extend.  An IOMode only accepts
 * instances of this class as its inputprocessor.
 * </p>
 *
 */
public class InputProcessorBase {

	/**
	 * Both getInstance methods reject input processors that do not extend this class.
	 */
	private static final long serialVersionUID = 1L;

}
