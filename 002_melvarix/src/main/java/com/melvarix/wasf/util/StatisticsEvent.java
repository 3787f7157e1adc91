/*
 * Holds raw input and output byte arrays and cuts fixed-position fields out of them as strings in
 * the platform default charset.
 */
package com.melvarix.wasf.util;

public class StatisticsEvent {
	private byte[] input;
	private byte[] output;

	public StatisticsEvent(byte input[], byte output[]) {
		this.input = input;
		this.output = output;
	}
	/**
	 * Each key selects a fixed offset and length; for example, key 1 gives the 7 bytes at offsets
	 * 6 to 12. Key 10 returns everything from offset 228 to the end, and any other key returns an
	 * empty string.
	 */
	public String getInput(int key) {
		switch (key) {
			case 0 :
				return new String(input, 0, 6);
			case 1 :
				return new String(input, 6, 7);
			case 2 :
				return new String(input, 13, 12);
			case 3 :
				return new String(input, 25, 1);
			case 4 :
				return new String(input, 35, 32);
			case 5 :
				return new String(input, 67, 61);
			case 6 :
				return new String(input, 132, 7);
			case 10 :
				return new String(input, (228), input.length - (228));
		}
		return "";
	}
	/**
	 * Uses the same scheme on the output array: key 8 reads 12 bytes from offset 152, and key 20
	 * reads from offset 218 to the end. An array too short for the requested slice makes the
	 * String constructor throw IndexOutOfBoundsException.
	 */
	public String getOutput(int key) {
		switch (key) {
			case 7 :
				return new String(output, 150, 2);
			case 8 :
				return new String(output, 152, 12);
			case 9 :
				return new String(output, 164, 7);
			case 11 :
				return new String(output, 177, 7);
			case 20 :
				return new String(output, (218), output.length - (218));
		}
		return "";
	}
}
