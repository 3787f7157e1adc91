/*
 * Wraps a Date that is encoded as an ASN.1 choice between UTCTime (tag 23) and GeneralizedTime
 * (tag 24). Decoding accepts either tag, and encoding picks UTCTime for dates before the end of
 * 2049 GMT unless GeneralizedTime is forced. Dates passed in or returned are copied, so callers
 * cannot change the stored value.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Time
implements ASN1Type
{
	private static Date utcLimit;

	// times before this are encoded as UTCTime
	static {
		// Calendar months are zero-based, so 11 is December; set() does not touch milliseconds,
		// which keep the value read from the clock.
		Calendar currentDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		currentDate.set(2049,11,31,23,59,59);
		utcLimit = currentDate.getTime();
	}

	private Date value;
	/**
	 * Defaults to false, letting the date choose the encoding.
	 */
	private boolean forceGeneralizedTime;
	private static final int[] taglist = {
		23,
		24
	};

	/**
	 * A new Time holds the current instant.
	 */
	public Time() {
		value = new Date();
		}

	public Time(Date d)
	{
		value = new Date(d.getTime());
	}

	public void setTime(Date d)
	{
		value = new Date(d.getTime());
	}

	public Date getTime()
	{
		return new Date(value.getTime());
	}

	public void setForceGeneralizedTime(boolean b)
	{
		forceGeneralizedTime = b;
	}

	public void decode(ASN1Decoder d) throws ASN1Exception
	{

		int tag;

		tag = d.decodeChoice(taglist);
		switch (tag)
		{
			case 23:
				value = d.decodeUTCTime();
				break;
			case 24:
				value = d.decodeGeneralizedTime();
				break;
			default:
				throw new ASN1Exception("Unexpected tag: " +
					ASN1Tag.tagToString(tag));
    		}
	}

    	public void encode(ASN1Encoder e) throws ASN1Exception
    	{

		e.encodeChoice(0, taglist);
		if(forceGeneralizedTime) e.encodeGeneralizedTime(value);
		else
		{
			// For example 2049-12-31 23:59:58 GMT is written as UTCTime, while 2050-01-01 GMT is
			// written as GeneralizedTime.
			if(value.before(utcLimit)) e.encodeUTCTime(value);
			else e.encodeGeneralizedTime(value);
		}
   	}

	public String toString() {
		return value.toString();
	}
}
