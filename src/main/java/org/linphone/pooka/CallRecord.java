/*
 * Plain holder for one call-history entry, filled field by field by getCallHistory or through the
 * four-argument constructor before saveCall.
 */
package org.linphone.pooka;

public class CallRecord
{
	public String dateTime;
	public String duration;
	public String url;
    public String name;
	public String number;

	public CallRecord() {
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getDuration() {
		return this.duration;
	}

    public String getUrl() {
        return this.url;
    }

    public String getName() {
        return this.name;
    }

    public String getNumber() {
        return this.number;
    }

	/**
	 * Leaves duration null. saveCall never reads it and writes 00:00:00, and getCallHistory sets
	 * it when reading back.
	 */
	public CallRecord(String name,String dateTime, String number, String url)
	{
		this.name	 	= name;
		this.dateTime = dateTime;
		this.number 		= number;
		this.url 		= url;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
		this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

}
