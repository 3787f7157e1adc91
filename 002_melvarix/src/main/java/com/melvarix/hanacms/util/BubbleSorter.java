/*
 * Sorts String, char and int arrays in place with bubble sort, prints the sorted elements joined
 * with no separator, and returns the same array. main runs Arrays.sort on its arguments and on the
 * characters of a fixed string instead.
 */
package com.melvarix.hanacms.util;

import java.util.Arrays;

public class BubbleSorter {

	/** 
	 * creates instance 
	 */
	public BubbleSorter(){
		
	};

	public String[] bubbleSort ( String[] strarrData ){

		
		
		// Each pass carries the largest remaining element to the end, and all passes run in full,
		// so an array of n elements always costs n*(n-1) comparisons; an empty array is returned
		// unchanged.
		for ( int i  = 0 ; i < strarrData.length ; i ++ ) {
			for ( int j = 0 ; j < strarrData.length - 1 ; j++ ) {

				// compareTo orders by UTF-16 code unit, so {"b","A","a"} becomes {"A","a","b"}.
				if ( strarrData[j].compareTo(strarrData[j+1]) > 0  ) { // 'a' > 'A'
					String temp = "";
					temp = strarrData[j];
					strarrData[j] = strarrData[j+1];
					strarrData[j+1] = temp;
				}
				
			}
		}

		for ( int i  = 0 ; i < strarrData.length ; i ++ ) {
			System.out.print(strarrData[i]);
		}
		
		return strarrData;
	}

	public char[] bubbleSort ( char[] carrData ){

	
		for ( int i  = 0 ; i < carrData.length ; i ++ ) {
			for ( int j = 0 ; j < carrData.length - 1 ; j++ ) {

				// Characters compare by numeric code, so digits sort before capital letters.
				if ( carrData[j] > carrData[j+1] ) {
					char temp = ' ';
					temp = carrData[j];
					carrData[j] = carrData[j+1];
					carrData[j+1] = temp;
				}
				
			}
		}

		for ( int i  = 0 ; i < carrData.length ; i ++ ) {
			System.out.print(carrData[i]);
		}
		
		return carrData;
	}

	public int[] bubbleSort2 ( int[] iarrData ){

		
		// Ends any line still open from earlier output, because the sorted ints below are printed
		// with no newline.
		System.out.println("");
		
		for ( int i  = 0 ; i < iarrData.length ; i ++ ) {
			for ( int j = 0 ; j < iarrData.length - 1 ; j++ ) {

				if ( iarrData[j] > iarrData[j+1] ) {
					int temp =  0 ;
					temp = iarrData[j];
					iarrData[j] = iarrData[j+1];
					iarrData[j+1] = temp;
				}
				
			}
		}

		for ( int i  = 0 ; i < iarrData.length ; i ++ ) {
			System.out.print(iarrData[i]);
		}
		
		return iarrData;
	}

	public static void main(String[] args) {
		
		Arrays.sort(args);

		for ( int i  = 0 ; i < args.length ; i ++ ) {
			System.out.print(args[i]);
		}

		System.out.println("");
		// char sort

		String aaa = "HANAESTFT09853746221";
		// Copies the string's characters into a char array so Arrays.sort can order them in place.
		char[] dst = new char[aaa.length()];
		aaa.getChars(0, aaa.length(), dst, 0);

		
		Arrays.sort(dst);
		
		System.out.println(dst);
		
	}

}
